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
 * 로그인하지 않은 회원의 프로필 자리에 덮는 카페 소개: 카페 이름, 카페 정보 화면으로 가는 버튼, 로그인 버튼.
 */
public class CafeInfoView extends FrameLayout {

	public interface OnCafeInfoListener {
		/** 이 화면에서 로그인했다. */
		void onLoginCompleted();
	}

	private OnCafeInfoListener onCafeInfoListener;

	public CafeInfoView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_cafe_info, this, true);
		final TextView cafeName = (TextView) findViewById(R.id.cafe_name);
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
