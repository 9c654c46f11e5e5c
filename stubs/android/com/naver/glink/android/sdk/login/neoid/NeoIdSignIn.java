/*
 * Stand-in for the sign-in service behind NeoIdSdkManager (outside code that can't be had here).
 * Only the sign-in call is stood in: it completes at once for the stand-in member and hands out that
 * member's token, which the community server stand-in takes as the member.
 */
package com.naver.glink.android.sdk.login.neoid;

import android.content.Context;

class NeoIdSignIn {
	/** The stand-in member's token; the server stand-in's seed maps it to its member. */
	static final String STAND_IN_TOKEN = "neoid-stub-token";

	interface Callback {
		void onResult(String accessToken);
	}

	static void signIn(Context context, String serviceId, String serviceKey, Callback callback) {
		callback.onResult(STAND_IN_TOKEN);
	}
}
