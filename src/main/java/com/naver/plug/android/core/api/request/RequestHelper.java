package com.naver.plug.android.core.api.request;

/**
 * 요청과 웹뷰가 기본 User-Agent 뒤에 붙이는 SDK 표시.
 */
public class RequestHelper {
	static final String SDK_VERSION = "1.0";

	public static String getUserAgent() {
		return "glink-sdk/" + SDK_VERSION;
	}
}
