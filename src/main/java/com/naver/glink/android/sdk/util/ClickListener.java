/*
 * Adapts View.OnClickListener so subclasses implement onClicked, which onClick calls with the same
 * view and nothing more.
 */
package com.naver.glink.android.sdk.util;

import android.view.View;

/**
 * A listener that passes clicks to {@link #onClicked(View)}.
 */
public abstract class ClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        onClicked(v);
    }

    public abstract void onClicked(View v);
}
