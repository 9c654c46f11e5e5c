/*
 * Sets a view's background drawable and replaces any current one.
 */
package com.naver.glink.android.sdk.util;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewBackgrounds {

	public static void setBackground(View view, Drawable background) {
		view.setBackground(background);
	}
}
