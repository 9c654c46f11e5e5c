package com.naver.glink.android.sdk;

import android.content.Context;

/**
 * 호스트 앱이 SDK를 쓰는 입구.
 */
public class Glink {
	static final String MAIN_TAG = "com.naver.glink.MAIN";

	public interface OnLoggedInListener {
		void onLoggedIn(boolean result);
	}

	/**
	 * start 전에 한 번 부른다.
	 */
	public static void init(Context context, SdkConfigure configure) {
		SdkConfig.init(context, configure);
	}
}
