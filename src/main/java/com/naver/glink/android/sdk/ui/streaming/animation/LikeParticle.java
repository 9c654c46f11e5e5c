/*
 * Animates one heart. The constructor fixes its bitmap, start point, rise height and a random
 * sway. draw works out the position and alpha from the fraction of DURATION_MILLIS since the first
 * draw. The caller draws it on each frame until draw returns false, then drops it.
 */
package com.naver.glink.android.sdk.ui.streaming.animation;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.util.DensityUtils;

import java.util.Random;

/**
 * One rising heart. From its first draw it rises for DURATION_MILLIS, swaying side to side and fading.
 * My likes (mine) and others' likes differ in color; compact ones are smaller and rise less.
 */
class LikeParticle {
	private static final long DURATION_MILLIS = 2000;
	private static final Random random = new Random();

	final boolean mine;
	private final Bitmap bitmap;
	private final float startX;
	private final float startY;
	private final float rise;
	private final float sway;
	private final Paint paint = new Paint();
	/**
	 * -1 means not yet drawn, so timing starts at the first frame rather than at construction.
	 */
	private long startTime = -1;

	LikeParticle(Resources resources, int x, int y, boolean mine, boolean compact) {
		this.mine = mine;
		Bitmap heart = BitmapFactory.decodeResource(resources, mine ? R.drawable.like_heart_mine : R.drawable.like_heart_other);
		// The heart bitmap is 12 dp across when compact and 24 dp otherwise, converted to pixels.
		int size = DensityUtils.dpToPx(compact ? 12 : 24);
		this.bitmap = Bitmap.createScaledBitmap(heart, size, size, true);
		this.startX = x;
		this.startY = y;
		this.rise = DensityUtils.dpToPx(compact ? 60 : 200);
		// nextFloat()*2-1 lies in [-1, 1), so the sway is up to 20 dp (4 dp compact) to either
		// side. Its sign sets which way the heart leans first.
		this.sway = DensityUtils.dpToPx(compact ? 4 : 20) * (random.nextFloat() * 2 - 1);
	}

	/**
	 * Draws its look at now. Returns false without drawing once it has fully risen.
	 */
	boolean draw(Canvas canvas, long now) {
		if (startTime < 0) {
			startTime = now;
		}
		// Example: 500 ms after the first draw, t is 0.25.
		float t = (now - startTime) / (float) DURATION_MILLIS;
		if (t >= 1) {
			return false;
		}
		// One full sine period over the lifetime: at t=0.25 the heart is at startX+sway, and it is
		// back at startX at t=0.5.
		float x = startX + sway * (float) Math.sin(t * 2 * Math.PI);
		float y = startY - rise * t;
		// At t=0.25 the heart has risen a quarter of rise, and its alpha is 191.
		paint.setAlpha((int) (255 * (1 - t)));
		// Offsetting by half the bitmap makes (x, y) the heart's centre.
		canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2f, y - bitmap.getHeight() / 2f, paint);
		return true;
	}
}
