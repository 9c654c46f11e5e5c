package com.naver.glink.android.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 목록을 감싸는 틀. pin 한 뷰를 맨 위에 띄워 두고, 켜져 있으면 목록을 끄는 손가락을 따라 그 뷰를 위로 밀어
 * 감추거나(위로 끌 때) 다시 내린다(아래로 끌 때).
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
	 * pin 한 뷰가 아니면 아무것도 하지 않는다.
	 */
	public void unpin(View view) {
		if (view != null && view == pinnedView) {
			removeView(view);
			view.setTranslationY(0);
			pinnedView = null;
		}
	}

	/**
	 * 밀어 올린 뷰를 제자리로 되돌린다.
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
				float translation = pinnedView.getTranslationY() + ev.getY() - lastY;
				pinnedView.setTranslationY(Math.max(-pinnedView.getHeight(), Math.min(0, translation)));
			}
			lastY = ev.getY();
		}
		return super.dispatchTouchEvent(ev);
	}
}
