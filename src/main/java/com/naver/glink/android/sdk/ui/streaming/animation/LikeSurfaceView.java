/*
 * Shows a transparent surface above the window and queues like particles for a render thread to
 * draw. addLike builds each particle at a start point offset from the surface's bottom-right
 * corner, appends it to the shared likes list under that list's lock, and wakes the render thread.
 * The thread is created and started when the surface is created, and hide stops it when the
 * surface is destroyed. pendingCount caps how many particles from others can be queued, while the
 * viewer's own likes always get through.
 */
package com.naver.glink.android.sdk.ui.streaming.animation;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.naver.glink.android.sdk.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class LikeSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	private LikeRenderThread renderThread;

	/**
	 * Shared with the render thread, which is given this view; addLike changes it only while
	 * holding the list's own monitor.
	 */
	List<LikeParticle> likes = new ArrayList<>();

	static private final int MAX_PENDING_LIKES = 30;
	int pendingCount;
	/**
	 * Static, so every instance shares the size most recently reported by any surfaceChanged.
	 */
	static int surfaceWidth;
	static int surfaceHeight;
	private boolean compact;

	public LikeSurfaceView(Context context) {
		super(context);
		init();
	}


	public LikeSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}


	public LikeSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}


	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public LikeSurfaceView(Context context, AttributeSet attrs,
	                       int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}


	private void init() {
		getHolder().addCallback(this);

		// Puts the surface above the window and makes its pixels transparent, so only the drawn
		// particles cover the content below.
		setZOrderOnTop(true);
		this.getHolder().setFormat(PixelFormat.TRANSPARENT);

		compact = false;
	}

	public void show() {
		setVisibility(VISIBLE);
	}


	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			renderThread = new LikeRenderThread(this);

			renderThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		surfaceWidth = width;
		surfaceHeight = height;

		Log.d("jdoe", "jdoe surfaceChanged width "+ width +" height "+ height);
	}


	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hide();
	}


	public void addLike(boolean mine) {
		synchronized (likes) {
			// Only others' likes are counted and capped; my likes are always queued. The check
			// is strict, so up to 31 of others' particles can be queued.
			if (!mine && pendingCount > MAX_PENDING_LIKES) {
				return;
			}

			// Resets a negative count to zero before adding this like.
			pendingCount = pendingCount < 0 ? 0 : pendingCount;
			pendingCount += mine ? 0 : 1;

			// The start point sits 50 dp left of and 80 dp above the bottom-right corner, or 5 dp
			// and 8 dp in compact mode, each converted by DensityUtils.dpToPx.
			likes.add(new LikeParticle(getResources(),
					surfaceWidth - DensityUtils.dpToPx(compact ? 5.0F : 50.0F),
					surfaceHeight - DensityUtils.dpToPx(compact ? 8.0F : 80.0F),
					mine, compact));

			// Called while still holding the likes lock.
			notifyRenderThread();
		}
	}

	private void notifyRenderThread() {
		try {
			if (renderThread != null) {
				// notify needs the thread's monitor. Before surfaceCreated the thread is null, so
				// the particle only waits in the list.
				synchronized (renderThread) {
					renderThread.notify();
				}
			}
		} catch (Exception e) {
		}
	}


	/**
	 * Also runs from surfaceDestroyed, so losing the surface stops rendering.
	 */
	public void hide() {
		setVisibility(GONE);
		if (renderThread != null) {
			renderThread.stopRendering();
		}
	}

	/**
	 * Affects only particles added after the call, since the offsets are read in addLike.
	 */
	public void setCompact(boolean compact) {
		this.compact = compact;
	}

}
