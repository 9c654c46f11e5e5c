/*
 * Stand-in for the sign-in library's login states.
 */
package com.nhn.android.naverlogin.data;

public enum OAuthLoginState {
	NEED_INIT,
	NEED_LOGIN,
	NEED_REFRESH_TOKEN,
	OK
}
