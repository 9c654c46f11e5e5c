package com.naver.glink.android.sdk.ui.main;

import android.view.View;
import android.webkit.WebChromeClient;

/**
 * 다른 화면이 SDK 창을 접고 펴고, 감추고 보이고, 웹뷰의 전체 화면 뷰를 띄우는 곳.
 * 창이 떠 있을 때만 동작한다.
 */
public class MainBarVisibility {
	private static MainFragmentView mainView;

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
			mainView.navigateTo(null);
		}
	}

	public static void hide() {
		if (mainView != null) {
			mainView.setDialogVisible(true);
		}
	}

	public static void show() {
		if (mainView != null) {
			mainView.setDialogVisible(false);
		}
	}

	/**
	 * 입력창이 뜨면 창을 화면 전체로 키우고, 닫히면 되돌린다.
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
