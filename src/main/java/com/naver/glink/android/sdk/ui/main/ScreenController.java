package com.naver.glink.android.sdk.ui.main;

import android.content.Context;
import android.view.ViewGroup;
import com.naver.glink.android.sdk.SdkConfig;

/**
 * SDK 창의 내용을 화면 크기에 맞춘다. 창의 높이와 같이 화면 높이보다 1px 작다.
 */
class ScreenController {
	private final MainFragmentView view;

	ScreenController(MainFragmentView view) {
		this.view = view;
	}

	void start(Context context, SdkConfig.ScreenInfo screenInfo) {
		ViewGroup.LayoutParams params = view.getChildAt(0).getLayoutParams();
		params.width = screenInfo.getSize().x;
		params.height = screenInfo.getSize().y - 1;
	}
}
