package com.naver.glink.android.sdk.util;

import android.net.Uri;
import android.text.TextUtils;

public class ImageUrls {

	/**
	 * 이미지 주소를 Uri로. 비어 있으면 null.
	 */
	public static Uri toUri(String url) {
		return TextUtils.isEmpty(url) ? null : Uri.parse(url);
	}
}
