/*
 * Logs in through NeoIdSdkManager after initializing the NEO_ID login type, and hands the success
 * flag to LoginFlowBuilder.onLoginFinished.
 */
package com.naver.glink.android.sdk.login;

import android.content.Context;
import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.login.flow.LoginFlowBuilder;
import com.naver.glink.android.sdk.login.neoid.NeoIdSdkManager;

class NeoIdLoginBuilder extends LoginFlowBuilder {

	NeoIdLoginBuilder(Glink.OnLoggedInListener onLoggedInListener) {
		super(onLoggedInListener);
	}

	@Override
	protected void login(Context context) {
		LoginHelper.LoginType.NEO_ID.init(context);
		NeoIdSdkManager.login(context, new NeoIdSdkManager.OnLoginListener() {
			@Override
			public void onLogin(boolean success) {
				// false when no token came back from the sign-in.
				onLoginFinished(success);
			}
		});
	}
}
