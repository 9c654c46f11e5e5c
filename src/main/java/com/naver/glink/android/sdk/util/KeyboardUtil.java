/*
 * Shows, toggles or hides the soft keyboard through the system InputMethodManager.
 */
package com.naver.glink.android.sdk.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {

	public static void toggleSoftInput(Context context, View view) {
		manager(context).toggleSoftInput(0, 0);
	}

	public static void hideSoftInput(Context context, View view) {
		// The window token ties the hide request to the window that holds view.
		manager(context).hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	private static InputMethodManager manager(Context context) {
		return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
