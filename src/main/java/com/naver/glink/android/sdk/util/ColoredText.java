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

	/** 지금까지의 글을 버리고 part 한 조각으로 한다. */
	public ColoredText setText(String part, int color) {
		text.clear();
		return append(part, color);
	}

	public CharSequence build() {
		return text;
	}
}
