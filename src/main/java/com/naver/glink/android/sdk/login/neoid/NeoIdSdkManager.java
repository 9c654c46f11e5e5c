/*
 * Keeps the NEO ID login state in static fields. init marks the manager initialized, login stores
 * the token that NeoIdSignIn hands back, and logout clears it. getTokenState reads both fields, so
 * it only reports OK after init and then a successful login.
 */
package com.naver.glink.android.sdk.login.neoid;

import android.content.Context;
import com.naver.glink.android.sdk.login.LoginHelper;

/**
 * Holds the NEO ID login state and token.
 */
public class NeoIdSdkManager {

	public enum NeoIdTokenState {
		NEED_INIT,
		NEED_LOGIN,
		OK
	}

	public interface OnLoginListener {
		void onLogin(boolean success);
	}

	private static boolean initialized;
	private static String accessToken;

	public static void init(Context context) {
		// The context is unused; only the flag is set.
		initialized = true;
	}

	public static NeoIdTokenState getTokenState() {
		if (!initialized) {
			return NeoIdTokenState.NEED_INIT;
		}
		// After init, a null token means NEED_LOGIN. logout leads back here, never back to
		// NEED_INIT.
		return accessToken == null ? NeoIdTokenState.NEED_LOGIN : NeoIdTokenState.OK;
	}

	public static void login(Context context, final OnLoginListener listener) {
		NeoIdSignIn.signIn(context, LoginHelper.getNeoIdServiceId(), LoginHelper.getNeoIdServiceKey(),
			new NeoIdSignIn.Callback() {
				@Override
				public void onResult(String token) {
					// A failed sign-in stores null as well, replacing any earlier token, and
					// reports false.
					accessToken = token;
					listener.onLogin(token != null);
				}
			});
	}

	public static void logout() {
		accessToken = null;
	}

	public static String getAccessToken() {
		return accessToken;
	}
}
