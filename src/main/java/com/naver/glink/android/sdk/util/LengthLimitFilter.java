/*
 * An InputFilter that stops input beyond maxLength characters and shortens a paste to the space
 * left.
 */
package com.naver.glink.android.sdk.util;

import android.text.InputFilter;

/**
 * Cuts input to a length in characters.
 */
public class LengthLimitFilter extends InputFilter.LengthFilter {

	public LengthLimitFilter(int maxLength) {
		super(maxLength);
	}
}
