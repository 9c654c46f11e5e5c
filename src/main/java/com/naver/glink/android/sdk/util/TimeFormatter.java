/*
 * Formats a millisecond duration as a clock-style string.
 */
package com.naver.glink.android.sdk.util;

import java.util.Locale;

/**
 * Display of play time and broadcast time.
 */
public class TimeFormatter {

	/**
	 * "m:ss" under an hour, "h:mm:ss" from an hour on. 95000 is "1:35".
	 */
	public static String formatMillis(int millis) {
		int seconds = millis / 1000;
		int hours = seconds / 3600;
		// Example 3725000: 3725 seconds is 1 hour, and 3725 / 60 = 62, 62 % 60 = 2 minutes, with 5
		// seconds left, giving 1:02:05. Leftover milliseconds are dropped.
		int minutes = seconds / 60 % 60;
		return hours > 0
			? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60)
			: String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
	}
}
