package com.naver.glink.android.sdk.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * 조각마다 색이 다른 글.
 */
public class ColoredText {
	private final SpannableStringBuilder text = new SpannableStringBuilder();

	public ColoredText append(String part, int color) {
		int start = text.length();
		text.append(part);
		text.setSpan(new ForegroundColorSpan(color), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return this;
	}

	public CharSequence build() {
		return text;
	}
}
