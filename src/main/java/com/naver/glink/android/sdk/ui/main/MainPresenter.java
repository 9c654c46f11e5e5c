package com.naver.glink.android.sdk.ui.main;

import android.content.Context;
import com.naver.glink.android.sdk.SdkConfig;

/**
 * 다른 화면의 요청(접기, 감추기, 전체 화면 뷰)을 SDK 창에 잇는다.
 */
class MainPresenter {
	private final MainFragmentView view;

	MainPresenter(MainFragmentView view) {
		this.view = view;
	}

	void start(Context context, SdkConfig.ScreenInfo screenInfo) {
		MainBarVisibility.setMainView(view);
	}
}
