/*
 * Draws one dot per adapter page in a centered row and fills the dot of the selected page.
 * setViewPager() registers the view as the pager's page-change listener and takes the current
 * item. onPageSelected() then updates that item and redraws, so the fill jumps on selection
 * instead of following the scroll.
 */
package com.naver.glink.android.sdk.ui.widget.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.naver.glink.android.sdk.util.DensityUtils;

/**
 * Draws a circle per page below a pager, and paints the current page's circle in the fill color.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int radius = DensityUtils.dpToPx(3.0F);
	private ViewPager viewPager;
	private int currentPage;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		pagePaint.setColor(Color.LTGRAY);
		fillPaint.setColor(Color.WHITE);
	}

	public void setFillColor(int fillColor) {
		fillPaint.setColor(fillColor);
		invalidate();
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		viewPager.addOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is the vertical padding plus one dot diameter; the width follows the parent's
		// spec.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
			getPaddingTop() + 2 * radius + getPaddingBottom());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Without a pager the count is 0 and nothing is drawn.
		int count = viewPager == null ? 0 : viewPager.getAdapter().getCount();
		// Circles are one diameter apart, and the whole row is centered.
		float step = 4 * radius;
		// This is the center of the first dot. With radius 6, step 24, width 200 and 3 pages, the
		// dots sit at 76, 100 and 124.
		float x = (getWidth() - (count - 1) * step) / 2;
		float y = getPaddingTop() + radius;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(x + i * step, y, radius, i == currentPage ? fillPaint : pagePaint);
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
