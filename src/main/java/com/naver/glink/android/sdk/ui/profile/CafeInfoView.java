/*
 * Builds its content on construction. It asks for the cafe info and writes the name when it
 * arrives, opens the cafe info screen from one button, and starts the configured login flow from
 * the other. The listener hears only of a successful login.
 */
package com.naver.glink.android.sdk.ui.profile;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.requests.ArticleRequests;
import com.naver.glink.android.sdk.login.LoginHelper;
import com.naver.glink.android.sdk.ui.tabs.TabNavigator;
import com.naver.glink.android.sdk.util.ClickListener;
import com.naver.plug.android.core.api.request.RequestListener;

/**
 * Cafe intro laid over the profile of a member not logged in: cafe name, a button to the cafe info screen, a login button.
 */
public class CafeInfoView extends FrameLayout {

	public interface OnCafeInfoListener {
		/** Logged in from this view. */
		void onLoginCompleted();
	}

	private OnCafeInfoListener onCafeInfoListener;

	public CafeInfoView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_cafe_info, this, true);
		final TextView cafeName = (TextView) findViewById(R.id.cafe_name);
		// Only success is handled, so on failure the name view keeps the layout's text; the
		// request starts as soon as the view is built.
		ArticleRequests.requestCafeInfo(context, new RequestListener<Responses.CafeInfoResponse>() {
			@Override
			public void onSuccess(@NonNull Responses.CafeInfoResponse response) {
				cafeName.setText(response.cafeName);
			}
		});
		findViewById(R.id.cafe_info).setOnClickListener(new ClickListener() {
			@Override
			public void onClicked(View v) {
				TabNavigator.showCafeInfo();
			}
		});
		findViewById(R.id.login).setOnClickListener(new ClickListener() {
			@Override
			public void onClicked(View v) {
				LoginHelper.getLoginType().builder(getContext(), new Glink.OnLoggedInListener() {
					@Override
					public void onLoggedIn(boolean loggedIn) {
						// The field is read when login ends, so a listener set after the click
						// still gets the call; a result of false calls nothing.
						if (loggedIn && onCafeInfoListener != null) {
							onCafeInfoListener.onLoginCompleted();
						}
					}
				}).start();
			}
		});
	}

	public void setOnCafeInfoListener(OnCafeInfoListener onCafeInfoListener) {
		this.onCafeInfoListener = onCafeInfoListener;
	}
}
