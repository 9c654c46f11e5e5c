/*
 * Maps the device locale to the language code the SDK uses.
 */
package com.naver.glink.android.sdk.util;

import android.content.Context;
import android.text.TextUtils;
import java.util.Locale;

public class LocaleUtils {

	/**
	 * The device's language code. Chinese is split into simplified and traditional as zh_CN and zh_TW; null without a language.
	 */
	public static String getLanguageCode(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		if (locale == null || TextUtils.isEmpty(locale.getLanguage())) {
			return null;
		}
		String language = locale.getLanguage();
		if ("zh".equals(language)) {
			String country = locale.getCountry();
			// Chinese from Taiwan or Hong Kong gives zh_TW, and every other Chinese country, or
			// none, gives zh_CN. Example: zh with HK gives zh_TW, zh with SG gives zh_CN.
			return "TW".equals(country) || "HK".equals(country) ? "zh_TW" : "zh_CN";
		}
		// Other languages return the bare code, e.g. en for en_US.
		return language;
	}
}
