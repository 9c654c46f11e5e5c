/*
 * Logs in through the OAuthLogin library: it initializes the NAVER login type, starts the OAuth
 * activity and hands the reported success flag to LoginFlowBuilder.onLoginFinished.
 */
package com.naver.glink.android.sdk.login;

import android.app.Activity;
import android.content.Context;
import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.login.flow.LoginFlowBuilder;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;

class NaverLoginBuilder extends LoginFlowBuilder {

	NaverLoginBuilder(Glink.OnLoggedInListener onLoggedInListener) {
		super(onLoggedInListener);
	}

	@Override
	protected void login(Context context) {
		LoginHelper.LoginType.NAVER.init(context);
		// The context is cast to Activity; LoginFlowBuilder.start passes the dialog manager's
		// activity here.
		OAuthLogin.getInstance().startOauthLoginActivity((Activity) context, new OAuthLoginHandler() {
			@Override
			public void run(boolean success) {
				onLoginFinished(success);
			}
		});
	}
}
