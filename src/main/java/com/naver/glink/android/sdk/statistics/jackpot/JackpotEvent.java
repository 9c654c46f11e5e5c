/*
 * Groups statistics events as two enums, screen entries and taps. name() has the same signature as
 * Enum.name(), so each enum constant satisfies the interface without extra code and reports its
 * constant name.
 */
package com.naver.glink.android.sdk.statistics.jackpot;

/**
 * A usage record sent for statistics: screen entries and taps.
 */
public interface JackpotEvent {

	String name();

	enum SCENE_ENTER implements JackpotEvent {
		ARTICLE_DETAIL,
		ARTICLE_LIST_ALL,
		ARTICLE_LIST_NOTICE,
		ARTICLE_LIST_EVENT,
		ARTICLE_LIST_TIP,
		HOME_LAND_TYPE1,
		HOME_LAND_TYPE2,
		HOME_PORTRAIT_TYPE1,
		HOME_PORTRAIT_TYPE2,
		HOME_PORTRAIT_TYPE3,
		PROFILE_LOGIN,
		PROFILE_USER,
		SEARCH,
		STREAMING_LIST
	}

	enum CLICK implements JackpotEvent {
		ARTICLE_LIST_ALL_POST,
		ARTICLE_LIST_NOTICE_POST,
		ARTICLE_LIST_EVENT_POST,
		ARTICLE_LIST_TIP_POST,
		STREAMING_LIST_LIVE_START
	}
}
