/*
 * VideoView that swaps its layout params for match-parent ones when entering full screen and
 * restores the saved ones when leaving.
 */
package com.naver.glink.android.sdk.ui.widget.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.VideoView;

/**
 * A video view that can grow to full screen.
 */
public class PlugVideoView extends VideoView {
	private ViewGroup.LayoutParams normalParams;

	public PlugVideoView(Context context) {
		super(context);
	}

	public PlugVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFullscreen(boolean fullscreen) {
		// A non-null saved value marks full screen, so repeated calls with the same flag change
		// nothing.
		if (fullscreen && normalParams == null) {
			normalParams = getLayoutParams();
			setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		} else if (!fullscreen && normalParams != null) {
			setLayoutParams(normalParams);
			normalParams = null;
		}
	}
}
