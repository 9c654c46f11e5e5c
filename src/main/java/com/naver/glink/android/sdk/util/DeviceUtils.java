package com.naver.glink.android.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 기기에 남겨 두는 회원 정보.
 */
public class DeviceUtils {
	private static final String PREFS = "com.naver.glink.device";
	private static final String USER_ID = "userId";
	private static final String USER_PROFILE = "userProfile";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void setUserId(Context context, String userId) {
		prefs(context).edit().putString(USER_ID, userId).apply();
	}

	public static void setUserProfile(Context context, String profile) {
		prefs(context).edit().putString(USER_PROFILE, profile).apply();
	}
}
