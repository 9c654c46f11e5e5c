/*
 * Marks every non-overlapping case-insensitive match of query in text with a colored span. Both
 * strings are lowercased with the root locale before searching. When text or query is empty, text
 * is returned as it was, with no spans.
 */
package com.naver.glink.android.sdk.ui.articles;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

/**
 * Colors the search words in a text. Case is ignored.
 */
public class QueryHighlighter {

	public static CharSequence highlight(String text, String query, int color) {
		if (TextUtils.isEmpty(text) || TextUtils.isEmpty(query)) {
			return text;
		}
		SpannableString highlighted = new SpannableString(text);
		String lowerText = text.toLowerCase(Locale.ROOT);
		String lowerQuery = query.toLowerCase(Locale.ROOT);
		// Each search starts after the previous match. Example: in "aaa" with the query "aa", one
		// span covers 0 to 2, and the search from 2 finds nothing more.
		for (int at = lowerText.indexOf(lowerQuery); at >= 0; at = lowerText.indexOf(lowerQuery, at + lowerQuery.length())) {
			// Each match needs its own span object, because setting the same span again would move
			// it.
			highlighted.setSpan(new ForegroundColorSpan(color), at, at + lowerQuery.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return highlighted;
	}
}
