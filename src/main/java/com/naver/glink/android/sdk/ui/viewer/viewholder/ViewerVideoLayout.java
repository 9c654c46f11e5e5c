package com.naver.glink.android.sdk.ui.viewer.viewholder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.rtoshiro.view.video.FullscreenVideoLayout;
import com.naver.glink.android.sdk.event.EventBus;
import com.naver.glink.android.sdk.ui.viewer.MediaViewerDialog;

public class ViewerVideoLayout extends FullscreenVideoLayout {
    public ViewerVideoLayout(Context context) {
        super(context);
    }

    public ViewerVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewerVideoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void b() {
        super.b();
        // Runs after super.b() so this visibility change applies last; a null d is skipped.
        if (d != null) {
            d.setVisibility(GONE);
        }
    }

    @Override
    public void h() {
        super.h();
        // Posted only after super.h() returns, sending subscribers a VisibilityEvent with
        // View.GONE.
        EventBus.post(new MediaViewerDialog.VisibilityEvent(View.GONE));
    }
}
