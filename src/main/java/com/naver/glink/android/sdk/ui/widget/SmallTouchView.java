/*
 * FrameLayout that records where a touch went down and, on release, fires a click only if the
 * finger ended within the touch slop. The click runs the normal view click first and then the
 * small-click listener.
 */
package com.naver.glink.android.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A view that takes only taps that barely moved as clicks. A finger moving past the touch slop (scrolling a list or pager) is no click.
 */
public class SmallTouchView extends FrameLayout {

	public interface OnSmallClickListener {
		void onSmallClick();
	}

	private OnSmallClickListener smallClickListener;
	private float downX;
	private float downY;

	public SmallTouchView(Context context) {
		super(context);
	}

	public SmallTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmallTouchView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setSmallClickListener(OnSmallClickListener listener) {
		smallClickListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
				// Straight-line distance: with a slop of 16 px, a movement of 9 and 12 px gives
				// 15, which is still a click.
				if (Math.hypot(event.getX() - downX, event.getY() - downY) < slop) {
					performClick();
				}
				break;
		}
		// Consuming every event, including the down, is what makes the up event arrive here.
		return true;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		if (smallClickListener != null) {
			smallClickListener.onSmallClick();
		}
		return true;
	}
}
