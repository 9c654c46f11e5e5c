/*
 * Converts image address strings to a Uri; null or empty input gives null instead of being parsed.
 */
package com.naver.glink.android.sdk.util;

import android.net.Uri;
import android.text.TextUtils;

public class ImageUrls {

	/**
	 * An image URL as a Uri. null when empty.
	 */
	public static Uri toUri(String url) {
		return TextUtils.isEmpty(url) ? null : Uri.parse(url);
	}
}
