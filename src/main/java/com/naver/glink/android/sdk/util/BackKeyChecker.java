/*
 * Recognizes a back key release so callers act once per press and ignore the matching key-down
 * event.
 */
package com.naver.glink.android.sdk.util;

import android.view.KeyEvent;

public class BackKeyChecker {

	/**
	 * True only when the back key is released, so a press and release are not handled twice.
	 */
	public static boolean isBackKey(KeyEvent event) {
		return event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP;
	}
}
