/*
 * Draws LikeSurfaceView's hearts off the UI thread. The loop waits on its own monitor while
 * view.likes is empty and otherwise draws a frame every FRAME_MILLIS. Every access to view.likes
 * and pendingCount here happens under the likes lock, so code that adds hearts must use the same
 * lock. stopRendering ends the loop.
 */
package com.naver.glink.android.sdk.ui.streaming.animation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.util.Iterator;

/**
 * Thread drawing like hearts on LikeSurfaceView. With no hearts to draw it waits on its own monitor
 * (addLike wakes it), otherwise it draws frame by frame. Fully risen hearts leave the list, and for others' hearts
 * the pending count (pendingCount) goes down.
 */
class LikeRenderThread extends Thread {
	private static final long FRAME_MILLIS = 16;
	/** Even if a wake-up is missed, it checks again after this long. */
	private static final long IDLE_WAIT_MILLIS = 500;

	private final LikeSurfaceView view;
	/**
	 * volatile, so stopRendering's write from another thread is seen by the loop without a lock.
	 */
	private volatile boolean rendering = true;

	LikeRenderThread(LikeSurfaceView view) {
		super("like-render");
		this.view = view;
	}

	@Override
	public void run() {
		try {
			while (rendering) {
				boolean idle;
				// The lock is held only for the check, not during the wait, so callers adding
				// hearts are not blocked.
				synchronized (view.likes) {
					idle = view.likes.isEmpty();
				}
				if (idle) {
					synchronized (this) {
						// Checked again under the monitor: if stopRendering has already sent its
						// notify, waiting would otherwise last the full timeout.
						if (rendering) {
							wait(IDLE_WAIT_MILLIS);
						}
					}
					continue;
				}
				drawFrame();
				// An interrupt during sleep or wait throws InterruptedException, which ends the
				// loop through the catch.
				sleep(FRAME_MILLIS);
			}
		} catch (InterruptedException e) {
			// Stopped
		}
	}

	private void drawFrame() {
		SurfaceHolder holder = view.getHolder();
		// lockCanvas returns null while the surface is unavailable. The frame is skipped and tried
		// again on the next pass.
		Canvas canvas = holder.lockCanvas();
		if (canvas == null) {
			return;
		}
		try {
			// CLEAR wipes the previous frame to transparent, so only the hearts show over what
			// lies beneath.
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			// One timestamp for every particle in the frame, so they all advance together.
			long now = SystemClock.uptimeMillis();
			synchronized (view.likes) {
				Iterator<LikeParticle> iterator = view.likes.iterator();
				while (iterator.hasNext()) {
					LikeParticle particle = iterator.next();
					if (!particle.draw(canvas, now)) {
						iterator.remove();
						// Only others' hearts are counted in pendingCount, so your own are not
						// subtracted.
						if (!particle.mine) {
							view.pendingCount--;
						}
					}
				}
			}
		} finally {
			// In finally, so the canvas is posted and unlocked even if a draw throws.
			holder.unlockCanvasAndPost(canvas);
		}
	}

	void stopRendering() {
		rendering = false;
		synchronized (this) {
			notify();
		}
	}
}
