/*
 * Horizontal AdapterView that builds one child per adapter position on the first measure after a
 * data change, lays them out in a row, and scrolls by changing scrollX. Adapter changes go through
 * dataObserver, which removes all children so the next measure rebuilds them. Every touch is
 * intercepted and fed to a GestureDetector: drags scroll between 0 and contentWidth minus width,
 * taps are mapped to a child and reported with performItemClick, and up or cancel returns the
 * scroll state to idle. contentWidth comes from onLayout, so scroll limits use the last layout's
 * value.
 */
package com.naver.glink.android.sdk.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A horizontal list. Makes all the adapter's cells, lays them out from the left dividerWidth apart, and moves sideways on drag.
 * Tapped cells are reported to OnItemClickListener, drag start and end to OnScrollStateChangedListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	public interface OnScrollStateChangedListener {
		enum ScrollState {
			SCROLL_STATE_IDLE,
			SCROLL_STATE_TOUCH_SCROLL
		}

		void onScrollStateChanged(ScrollState scrollState);
	}

	/**
	 * Called each time a finger touches the list.
	 */
	public interface TouchEventListener {
		void onTouch();
	}

	private ListAdapter adapter;
	private int dividerWidth;
	/**
	 * Holds the total width of children, dividers and padding from the last layout. It is 0 until
	 * then, which clamps drags to 0.
	 */
	private int contentWidth;
	/**
	 * The last state reported; setScrollState compares against it so listeners hear each change
	 * only once.
	 */
	private OnScrollStateChangedListener.ScrollState scrollState = OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE;
	private OnScrollStateChangedListener scrollStateListener;
	private TouchEventListener touchEventListener;
	private final GestureDetector gestureDetector;

	/**
	 * Clearing the children makes onMeasure rebuild every cell, since it makes cells only when
	 * there are none.
	 */
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			removeAllViewsInLayout();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down lets the detector go on to report scrolls and taps.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
				// distanceX is the old minus the new position, so dragging left gives a positive
				// value and scrolls right. Example: width 300, contentWidth 800, scrollX 450 and
				// distanceX 80 clamp to 500. Content narrower than the view gives a negative
				// maximum, which Math.max pins at 0.
				scrollTo(Math.max(0, Math.min(getScrollX() + (int) distanceX, contentWidth - getWidth())), 0);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// The touch is converted to content coordinates, because children are laid out in
				// unscrolled positions.
				int x = (int) e.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						// Child index equals adapter position, because every position has exactly
						// one child, in order.
						performItemClick(child, i, adapter.getItemId(i));
						break;
					}
				}
				return true;
			}
		});
	}

	public void setDividerWidth(int dividerWidth) {
		this.dividerWidth = dividerWidth;
		requestLayout();
	}

	public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
		this.scrollStateListener = listener;
	}

	public void setOnCustomTouchEvent(TouchEventListener listener) {
		this.touchEventListener = listener;
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Detaching from the old adapter stops its changes from rebuilding this list.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		// Called directly so old cells are cleared and layout is requested even when the new
		// adapter is null.
		dataObserver.onChanged();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * Keeps no selected cell.
	 */
	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Cells are made only when none exist, so the measure pass after a data change builds
		// every position at once with no recycling, and later passes reuse them.
		if (adapter != null && getChildCount() == 0) {
			for (int i = 0; i < adapter.getCount(); i++) {
				View child = adapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				// Cells without layout params get wrap-content width and match-parent height.
				// preventRequestLayout set to true keeps each add from requesting another layout.
				addViewInLayout(child, -1, params == null ? new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT) : params, true);
			}
		}
		boolean exactHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY;
		// With an exact height, children are forced to the inner height; otherwise they choose
		// their own.
		int childHeightSpec = exactHeight
			? MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY)
			: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Width is unspecified so each cell takes its natural width, which is what lets the
			// row grow wider than the view.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		if (!exactHeight) {
			// For a wrap height, the view is as tall as the tallest child plus vertical padding:
			// cells of 40 and 56 with 8 top and 8 bottom give 72.
			setMeasuredDimension(getMeasuredWidth(), maxHeight + getPaddingTop() + getPaddingBottom());
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Each child is placed at its measured size, starting from the left padding, whatever
			// the layout bounds are.
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + dividerWidth;
		}
		// The divider added after the last child is taken back. Example: left padding 10, cells
		// 100 and 120, divider 5 and right padding 10 leave x at 240 after the loop, so
		// contentWidth is 240 - 5 + 10 = 245.
		contentWidth = x - (getChildCount() > 0 ? dividerWidth : 0) + getPaddingRight();
		// The current scroll is clamped to the new content, so shrinking data does not leave the
		// view scrolled past the end.
		scrollTo(Math.max(0, Math.min(getScrollX(), contentWidth - getWidth())), 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Fired on ACTION_DOWN in dispatch, ahead of interception, so the listener hears every
		// touch even though children never get one.
		if (touchEventListener != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			touchEventListener.onTouch();
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Cells take no touches themselves: the list takes drags and taps.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true sends every touch, from the first down on, to onTouchEvent.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// Idle is set on up or cancel, since scrolling only follows the finger and never continues
		// as a fling.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
		}
		return handled;
	}

	private void setScrollState(OnScrollStateChangedListener.ScrollState state) {
		if (state != scrollState) {
			scrollState = state;
			if (scrollStateListener != null) {
				scrollStateListener.onScrollStateChanged(state);
			}
		}
	}
}
