/*
 * Sizes the window's first child from the screen size taken from ScreenInfo.
 */
package com.naver.glink.android.sdk.ui.main;

import android.content.Context;
import android.view.ViewGroup;
import com.naver.glink.android.sdk.SdkConfig;

/**
 * Fits the SDK window's content to the screen size. Like the window's height, it is 1px less than the screen height.
 */
class ScreenController {
	private final MainFragmentView view;

	ScreenController(MainFragmentView view) {
		this.view = view;
	}

	void start(Context context, SdkConfig.ScreenInfo screenInfo) {
		ViewGroup.LayoutParams params = view.getChildAt(0).getLayoutParams();
		params.width = screenInfo.getSize().x;
		// Example: a 1080 × 1920 screen gives the child 1080 × 1919.
		params.height = screenInfo.getSize().y - 1;
	}
}
