package com.naver.glink.android.sdk.util;

import android.view.View;

/**
 * 클릭을 {@link #onClicked(View)} 로 넘기는 리스너.
 */
public abstract class ClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        onClicked(v);
    }

    public abstract void onClicked(View v);
}
