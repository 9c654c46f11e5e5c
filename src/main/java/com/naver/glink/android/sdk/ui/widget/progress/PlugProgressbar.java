/*
 * ProgressBar subclass that adds no behavior; both constructors pass the context and XML
 * attributes straight through.
 */
package com.naver.glink.android.sdk.ui.widget.progress;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Progress indicator shown during requests.
 */
public class PlugProgressbar extends ProgressBar {

	public PlugProgressbar(Context context) {
		super(context);
	}

	public PlugProgressbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
