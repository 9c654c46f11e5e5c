package com.naver.glink.android.sdk;

/**
 * 호스트 앱이 SDK를 쓰는 입구.
 */
public class Glink {

	public interface OnLoggedInListener {
		void onLoggedIn(boolean result);
	}
}
