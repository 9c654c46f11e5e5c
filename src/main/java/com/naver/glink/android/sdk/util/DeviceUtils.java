package com.naver.glink.android.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import com.naver.glink.android.sdk.SdkConfig;

/**
 * 기기에 남겨 두는 회원 정보.
 */
public class DeviceUtils {
	private static final String PREFS = "com.naver.glink.device";
	private static final String USER_ID = "userId";
	private static final String USER_PROFILE = "userProfile";
	private static final String LAST_NOTICE_CHECK_TIME = "lastNoticeCheckTime";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void setUserId(Context context, String userId) {
		prefs(context).edit().putString(USER_ID, userId).apply();
	}

	public static void setUserProfile(Context context, String profile) {
		prefs(context).edit().putString(USER_PROFILE, profile).apply();
	}

	/**
	 * 공지 탭을 마지막으로 연 때. 이보다 새 공지나 이벤트가 있으면 탭에 new 표시를 한다.
	 */
	public static long getLastNoticeCheckTime(Context context) {
		return prefs(context).getLong(LAST_NOTICE_CHECK_TIME, 0);
	}

	public static void setLastNoticeCheckTime(Context context, long time) {
		prefs(context).edit().putLong(LAST_NOTICE_CHECK_TIME, time).apply();
	}

	/**
	 * SDK가 호스트 Activity 의 방향을 처음 방향({@link SdkConfig#getInitialOrientation()})에서 바꾸어 두었다.
	 */
	public static boolean isOrientationChanged(Context context) {
		return context instanceof Activity
			&& ((Activity) context).getRequestedOrientation() != SdkConfig.getInitialOrientation();
	}
}
