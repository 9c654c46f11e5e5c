package com.naver.glink.android.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 키보드(IME)보다 먼저 키를 받아 리스너에 넘기는 EditText. 리스너가 true 를 주면 키보드에 가지 않는다.
 */
public class PreImeKeyListeningEditText extends EditText {
	private View.OnKeyListener onKeyPreImeListener;

	public PreImeKeyListeningEditText(Context context) {
		super(context);
	}

	public PreImeKeyListeningEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyPreImeListener(View.OnKeyListener listener) {
		this.onKeyPreImeListener = listener;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (onKeyPreImeListener != null && onKeyPreImeListener.onKey(this, keyCode, event)) {
			return true;
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
