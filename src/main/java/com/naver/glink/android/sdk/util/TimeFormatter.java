package com.naver.glink.android.sdk.util;

import java.util.Locale;

/**
 * 재생 시간과 방송 시간 표시.
 */
public class TimeFormatter {

	/**
	 * 한 시간 미만은 "m:ss", 그 이상은 "h:mm:ss". 95000 은 "1:35".
	 */
	public static String formatMillis(int millis) {
		int seconds = millis / 1000;
		int hours = seconds / 3600;
		int minutes = seconds / 60 % 60;
		return hours > 0
			? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60)
			: String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
	}
}
