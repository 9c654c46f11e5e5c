/*
 * Builds image URIs by appending a relative image path and a size-type query to the configured
 * image base URL; an empty path yields null.
 */
package com.naver.glink.android.sdk.model;

import android.net.Uri;
import android.text.TextUtils;

import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.util.ImageUrls;

/**
 * 글 이미지 요청 규격
 * 글 : w968, 뷰어 : wa1280
 */
public class ThumbnailUri {

    public static final String ARTICLE = "w968";
    public static final String VIEWER = "wa1280";

    public static Uri getArticle(String url) {
        return get(ARTICLE, url);
    }

    public static Uri getViewer(String url) {
        return get(VIEWER, url);
    }

    private static final Uri get(String type, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        // E.g. url "/a.jpg" with ARTICLE gives the base URL followed by "/a.jpg?type=w968"; an
        // empty type adds no query.
        String typeStr = TextUtils.isEmpty(type) ? "" : "?type=" + type;

        return ImageUrls.toUri(SdkConfig.getAppConfig().urls.imageBaseUrl + url + typeStr);
    }

}
