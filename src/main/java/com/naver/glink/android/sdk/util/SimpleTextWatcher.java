package com.naver.glink.android.sdk.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 필요한 메서드만 재정의하는 TextWatcher.
 */
public abstract class SimpleTextWatcher implements TextWatcher {

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
