/*
 * Exposes static calls that let any screen drive the SDK window through one held MainFragmentView.
 * MainPresenter.start registers it through setMainView. Every call does nothing while mainView is
 * null, so calls made before registration are dropped, not queued.
 */
package com.naver.glink.android.sdk.ui.main;

import android.view.View;
import android.webkit.WebChromeClient;

/**
 * Where other screens fold and unfold, hide and show the SDK window, and show a web view's full screen view.
 * Works only while the window is showing.
 */
public class MainBarVisibility {
	private static MainFragmentView mainView;

	/**
	 * This is package-private, so only code in this package can register the window.
	 */
	static void setMainView(MainFragmentView view) {
		mainView = view;
	}

	public static void collapse() {
		if (mainView != null) {
			mainView.collapse();
		}
	}

	public static void expand() {
		if (mainView != null) {
			// Expanding means navigating the window with a null target.
			mainView.navigateTo(null);
		}
	}

	public static void hide() {
		if (mainView != null) {
			mainView.setDialogHidden(true);
		}
	}

	public static void show() {
		if (mainView != null) {
			mainView.setDialogHidden(false);
		}
	}

	/**
	 * Grows the window to full screen while the input shows, and restores it when the input closes.
	 */
	public static void setInputShowing(boolean showing) {
		if (mainView != null) {
			mainView.setExpanded(showing);
		}
	}

	public static void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		if (mainView != null) {
			mainView.showCustomView(view, callback);
		}
	}

	public static void hideCustomView() {
		if (mainView != null) {
			mainView.hideCustomView();
		}
	}
}
