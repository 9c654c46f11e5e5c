/*
 * Gives screens access to the window: start registers the window's view with MainBarVisibility,
 * and until that call, MainBarVisibility's requests do nothing.
 */
package com.naver.glink.android.sdk.ui.main;

import android.content.Context;
import com.naver.glink.android.sdk.SdkConfig;

/**
 * Passes other screens' requests (fold, hide, full screen view) to the SDK window.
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
