package com.naver.glink.android.sdk.util;

import android.content.Context;
import android.text.TextUtils;
import java.util.Locale;

public class LocaleUtils {

	/**
	 * 기기 언어 코드. 중국어는 간체/번체를 나누어 zh_CN, zh_TW로 주고, 언어가 없으면 null.
	 */
	public static String getLanguageCode(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		if (locale == null || TextUtils.isEmpty(locale.getLanguage())) {
			return null;
		}
		String language = locale.getLanguage();
		if ("zh".equals(language)) {
			String country = locale.getCountry();
			return "TW".equals(country) || "HK".equals(country) ? "zh_TW" : "zh_CN";
		}
		return language;
	}
}
