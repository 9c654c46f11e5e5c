/*
 * Builds styled text piece by piece; each appended part gets its own foreground color span over
 * exactly the characters it added.
 */
package com.naver.glink.android.sdk.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Text with a color per part.
 */
public class ColoredText {
	private final SpannableStringBuilder text = new SpannableStringBuilder();

	public ColoredText append(String part, int color) {
		int start = text.length();
		text.append(part);
		// EXCLUSIVE_EXCLUSIVE keeps text appended later at this span's end from taking on this
		// color.
		text.setSpan(new ForegroundColorSpan(color), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return this;
	}

	/** Drops the text so far and starts over with part alone. */
	public ColoredText setText(String part, int color) {
		text.clear();
		return append(part, color);
	}

	public CharSequence build() {
		// The live builder itself is returned, so later append or setText calls change text
		// already handed out.
		return text;
	}
}
