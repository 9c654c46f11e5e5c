/*
 * EditText that offers every key to an optional listener before the input method handles it, and
 * falls back to the default behavior when the listener declines.
 */
package com.naver.glink.android.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

/**
 * An EditText that passes keys to a listener before the keyboard (IME). Keys the listener returns true for do not reach the keyboard.
 */
public class PreImeKeyListeningEditText extends EditText {
	private View.OnKeyListener onKeyPreImeListener;

	public PreImeKeyListeningEditText(Context context) {
		super(context);
	}

	public PreImeKeyListeningEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Replaces any earlier listener; null turns the interception off.
	 */
	public void setOnKeyPreImeListener(View.OnKeyListener listener) {
		this.onKeyPreImeListener = listener;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// With no listener, or one that returns false, the default pre-IME handling runs.
		if (onKeyPreImeListener != null && onKeyPreImeListener.onKey(this, keyCode, event)) {
			return true;
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
