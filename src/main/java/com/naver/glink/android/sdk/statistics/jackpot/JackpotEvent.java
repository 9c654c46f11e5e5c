package com.naver.glink.android.sdk.statistics.jackpot;

/**
 * 통계로 보내는 사용 기록: 화면 진입과 누름.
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
