package com.naver.glink.android.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import com.naver.glink.android.sdk.SdkConfig;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 기기에 남겨 두는 회원 정보.
 */
public class DeviceUtils {
	private static final String PREFS = "com.naver.glink.device";
	private static final String USER_ID = "userId";
	private static final String USER_PROFILE = "userProfile";
	private static final String LAST_NOTICE_CHECK_TIME = "lastNoticeCheckTime";
	private static final String HIDDEN_NOTICE_IDS = "hiddenNoticeIds";
	private static final String SEARCH_HISTORY = "searchHistory";
	private static final int SEARCH_HISTORY_SIZE = 10;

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

	/**
	 * 이 기기에서 감춘 공지의 id들.
	 */
	public static List<Integer> getHiddenNoticeIds(Context context) {
		List<Integer> ids = new ArrayList<>();
		for (String id : prefs(context).getStringSet(HIDDEN_NOTICE_IDS, Collections.<String>emptySet())) {
			ids.add(Integer.valueOf(id));
		}
		return ids;
	}

	/**
	 * 최근 검색어. 새것이 앞에 오고, 같은 검색어는 한 번만, 많아야 SEARCH_HISTORY_SIZE 개를 둔다.
	 */
	public static void saveSearchHistory(Context context, String query) {
		List<String> history = loadSearchHistory(context);
		history.remove(query);
		history.add(0, query);
		storeSearchHistory(context, history.subList(0, Math.min(history.size(), SEARCH_HISTORY_SIZE)));
	}

	public static List<String> loadSearchHistory(Context context) {
		List<String> history = new ArrayList<>();
		try {
			JSONArray saved = new JSONArray(prefs(context).getString(SEARCH_HISTORY, "[]"));
			for (int i = 0; i < saved.length(); i++) {
				history.add(saved.getString(i));
			}
		} catch (JSONException e) {
			// 읽을 수 없는 기록은 버린다.
		}
		return history;
	}

	public static void removeSearchHistory(Context context, String query) {
		List<String> history = loadSearchHistory(context);
		history.remove(query);
		storeSearchHistory(context, history);
	}

	private static void storeSearchHistory(Context context, List<String> history) {
		prefs(context).edit().putString(SEARCH_HISTORY, new JSONArray(history).toString()).apply();
	}
}
