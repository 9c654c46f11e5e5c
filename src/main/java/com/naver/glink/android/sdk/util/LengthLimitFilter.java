package com.naver.glink.android.sdk.util;

import android.text.InputFilter;

/**
 * 입력 길이를 글자 수로 자른다.
 */
public class LengthLimitFilter extends InputFilter.LengthFilter {

	public LengthLimitFilter(int maxLength) {
		super(maxLength);
	}
}
