package com.naver.glink.android.sdk.util;

import android.view.KeyEvent;

public class BackKeyChecker {

	/**
	 * 뒤로 키를 뗄 때만 참이다. 누를 때와 뗄 때 두 번 처리하지 않도록.
	 */
	public static boolean isBackKey(KeyEvent event) {
		return event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP;
	}
}
