/*
 * FrameLayout that sees every touch before its children and, when enabled, slides a pinned top
 * view by the finger's vertical movement. pin() adds the view at the top and remembers it. unpin()
 * removes it and clears its offset, while reset() only clears the offset. Touches still reach the
 * list underneath unchanged.
 */
package com.naver.glink.android.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A frame around a list. Keeps the pinned view on top and, when on, pushes it up with the finger scrolling the list
 * to hide it (dragging up) or brings it back down (dragging down).
 */
public class ScrollListenerLayout extends FrameLayout {
	private View pinnedView;
	private boolean enable;
	private float lastY;

	public ScrollListenerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public boolean isPinned() {
		return pinnedView != null;
	}

	public void pin(View view) {
		pinnedView = view;
		addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
	}

	/**
	 * Does nothing unless it is the pinned view.
	 */
	public void unpin(View view) {
		if (view != null && view == pinnedView) {
			removeView(view);
			view.setTranslationY(0);
			pinnedView = null;
		}
	}

	/**
	 * Puts the pushed-up view back in place.
	 */
	public void reset() {
		if (pinnedView != null) {
			pinnedView.setTranslationY(0);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (enable && pinnedView != null) {
			if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
				// The new offset is the current offset plus the finger delta, clamped between
				// minus the view height and 0. With height 100 and offset -30, moving up 50 gives
				// -80, and a further 40 stops at -100.
				float translation = pinnedView.getTranslationY() + ev.getY() - lastY;
				pinnedView.setTranslationY(Math.max(-pinnedView.getHeight(), Math.min(0, translation)));
			}
			// Updated on every event, including the down, so the first move is measured from where
			// the finger landed.
			lastY = ev.getY();
		}
		return super.dispatchTouchEvent(ev);
	}
}
