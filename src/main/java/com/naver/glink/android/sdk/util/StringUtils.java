/*
 * Emptiness checks on text that accept null.
 */
package com.naver.glink.android.sdk.util;

public class StringUtils {

	public static boolean isEmpty(CharSequence text) {
		return text == null || text.length() == 0;
	}

	/**
	 * Empty or only whitespace.
	 */
	public static boolean isBlank(CharSequence text) {
		// trim removes spaces and control characters, so " \n" counts as blank.
		return text == null || text.toString().trim().isEmpty();
	}
}
