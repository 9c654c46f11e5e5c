package com.naver.glink.android.sdk.ui.viewer.viewholder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.rtoshiro.view.video.FullscreenVideoLayout;
import com.naver.glink.android.sdk.util.bus.EventBus;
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
    protected void initObjects() {
        super.initObjects();
        // Runs after super.initObjects() so this visibility change applies last; a null imgfullscreen is skipped.
        if (imgfullscreen != null) {
            imgfullscreen.setVisibility(GONE);
        }
    }

    @Override
    public void hideControls() {
        super.hideControls();
        // Posted only after super.hideControls() returns, sending subscribers an OverlayToggleEvent with
        // View.GONE.
        EventBus.post(new MediaViewerDialog.OverlayToggleEvent(View.GONE));
    }
}
