/*
 * Menu tab radio button that shows or clears a new-article mark as its right-side compound
 * drawable.
 */
package com.naver.glink.android.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.naver.glink.android.sdk.R;

/**
 * A menu tab button. Shows a new mark right of the name when there are new articles.
 */
public class MenuRadioButton extends RadioButton {

	public MenuRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNewVisible(boolean visible) {
		// Zero for the left, top and bottom slots also clears any drawables set there, such as
		// ones from XML.
		setCompoundDrawablesWithIntrinsicBounds(0, 0, visible ? R.drawable.cf_blt_tag_new : 0, 0);
	}
}
