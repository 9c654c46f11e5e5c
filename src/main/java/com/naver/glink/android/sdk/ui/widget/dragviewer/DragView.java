/*
 * Tracks vertical drags over its children. Once the finger moves vertically past the touch slop,
 * and further than it moves sideways, the view takes over the gesture, shifts every child by the
 * drag distance and posts DragEvents on the EventBus. The same tracker runs from both the
 * intercept and the touch callbacks, so its state carries over when the gesture passes from a
 * child to this view.
 */
package com.naver.glink.android.sdk.ui.widget.dragviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.naver.glink.android.sdk.util.bus.EventBus;

/**
 * A frame whose content drags up and down. A drag start sends DRAGGING; release past 1/4 of the height sends END (dismiss); release
 * short of it puts the content back and sends NONE, all on the bus. Sideways swipes go to the pager inside.
 */
public class DragView extends FrameLayout {

	public static class DragEvent {
		public enum State {
			NONE, DRAGGING, END
		}

		public final State state;

		DragEvent(State state) {
			this.state = state;
		}
	}

	private float downX;
	private float downY;
	private boolean dragging;

	public DragView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning true once dragging starts takes the rest of the gesture away from the child.
		return track(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		track(event);
		return true;
	}

	/**
	 * true while dragging.
	 */
	private boolean track(MotionEvent event) {
		float dx = event.getX() - downX;
		float dy = event.getY() - downY;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
				if (!dragging && Math.abs(dy) > slop && Math.abs(dy) > Math.abs(dx)) {
					dragging = true;
					EventBus.post(new DragEvent(DragEvent.State.DRAGGING));
				}
				if (dragging) {
					moveContent(dy);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					dragging = false;
					// The threshold is a quarter of the height: on an 800 px tall view, a release
					// 250 px away ends the drag, while 150 px springs back.
					boolean away = Math.abs(dy) > getHeight() / 4f;
					if (!away) {
						moveContent(0);
					}
					EventBus.post(new DragEvent(away ? DragEvent.State.END : DragEvent.State.NONE));
				}
				break;
		}
		return dragging;
	}

	private void moveContent(float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.setTranslationY(y);
		}
	}
}
