/*
 * Stand-in for the sign-in library's OAuthLogin (outside code that can't be had here). It signs in
 * at once as the stand-in member and hands out that member's token, which the community server
 * stand-in takes as the member. It sends nothing over the network.
 */
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import com.nhn.android.naverlogin.data.OAuthLoginState;

public class OAuthLogin {
	/** The stand-in member's token; the server stand-in's seed maps it to its member. */
	static final String STAND_IN_TOKEN = "naver-stub-token";

	private static final OAuthLogin instance = new OAuthLogin();

	private boolean initialized;
	private String accessToken;

	public static OAuthLogin getInstance() {
		return instance;
	}

	public void init(Context context, String clientId, String clientSecret, String clientName) {
		initialized = true;
	}

	public OAuthLoginState getState(Context context) {
		if (!initialized) {
			return OAuthLoginState.NEED_INIT;
		}
		return accessToken == null ? OAuthLoginState.NEED_LOGIN : OAuthLoginState.OK;
	}

	/**
	 * Calls the handler before returning, on the calling thread; the library opens its sign-in
	 * screen and calls back later.
	 */
	public void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
		accessToken = initialized ? STAND_IN_TOKEN : null;
		handler.run(accessToken != null);
	}

	public String getAccessToken(Context context) {
		return accessToken;
	}

	public void logout(Context context) {
		accessToken = null;
	}
}
