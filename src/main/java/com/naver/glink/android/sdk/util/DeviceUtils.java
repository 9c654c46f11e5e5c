/*
 * Keeps per-device member data in one private SharedPreferences file: user id and profile, the
 * last notice check time, hidden notice ids and a short search history. Every write uses apply, so
 * the value is visible in memory at once and reaches disk in the background. The search history is
 * stored as a JSON array string. saveSearchHistory and removeSearchHistory both load the whole
 * list through loadSearchHistory, change it and write it all back through storeSearchHistory.
 */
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
 * Member info kept on the device.
 */
public class DeviceUtils {
	private static final String PREFS = "com.naver.glink.device";
	private static final String USER_ID = "userId";
	private static final String USER_PROFILE = "userProfile";
	private static final String LAST_NOTICE_CHECK_TIME = "lastNoticeCheckTime";
	private static final String HIDDEN_NOTICE_IDS = "hiddenNoticeIds";
	private static final String SEARCH_HISTORY = "searchHistory";
	/**
	 * Cap on stored search words; older ones fall off the end.
	 */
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
	 * When the notice tab was last opened. Newer notices or events put a new mark on the tab.
	 */
	public static long getLastNoticeCheckTime(Context context) {
		// 0 when nothing has been stored yet.
		return prefs(context).getLong(LAST_NOTICE_CHECK_TIME, 0);
	}

	public static void setLastNoticeCheckTime(Context context, long time) {
		prefs(context).edit().putLong(LAST_NOTICE_CHECK_TIME, time).apply();
	}

	/**
	 * The SDK has changed the host Activity's orientation from the initial one ({@link SdkConfig#getInitialOrientation()}).
	 */
	public static boolean isOrientationChanged(Context context) {
		// A Context that is not an Activity never counts as changed.
		return context instanceof Activity
			&& ((Activity) context).getRequestedOrientation() != SdkConfig.getInitialOrientation();
	}

	/**
	 * Ids of the notices hidden on this device.
	 */
	public static List<Integer> getHiddenNoticeIds(Context context) {
		List<Integer> ids = new ArrayList<>();
		// SharedPreferences stores only string sets, so ids are kept as strings and parsed back
		// here. A missing set gives an empty list, and a non-numeric entry throws
		// NumberFormatException.
		for (String id : prefs(context).getStringSet(HIDDEN_NOTICE_IDS, Collections.<String>emptySet())) {
			ids.add(Integer.valueOf(id));
		}
		return ids;
	}

	/**
	 * Recent search words. Newest first, each word once, at most SEARCH_HISTORY_SIZE of them.
	 */
	public static void saveSearchHistory(Context context, String query) {
		List<String> history = loadSearchHistory(context);
		// Removing first and then inserting at 0 moves a repeated query to the front instead of
		// listing it twice. List.remove(Object) drops the first equal entry.
		history.remove(query);
		history.add(0, query);
		// Example: 10 stored words plus a new one make 11, and subList keeps the first 10, so the
		// oldest is dropped.
		storeSearchHistory(context, history.subList(0, Math.min(history.size(), SEARCH_HISTORY_SIZE)));
	}

	public static List<String> loadSearchHistory(Context context) {
		List<String> history = new ArrayList<>();
		try {
			// A missing key reads as the empty array "[]", so the first load gives an empty list.
			JSONArray saved = new JSONArray(prefs(context).getString(SEARCH_HISTORY, "[]"));
			for (int i = 0; i < saved.length(); i++) {
				history.add(saved.getString(i));
			}
		} catch (JSONException e) {
			// An unreadable history is dropped.
		}
		return history;
	}

	public static void removeSearchHistory(Context context, String query) {
		List<String> history = loadSearchHistory(context);
		history.remove(query);
		// Removing a query that is not stored still writes the same list back.
		storeSearchHistory(context, history);
	}

	private static void storeSearchHistory(Context context, List<String> history) {
		// Writes the list as a JSON array string such as ["a","b"], newest first.
		prefs(context).edit().putString(SEARCH_HISTORY, new JSONArray(history).toString()).apply();
	}
}
