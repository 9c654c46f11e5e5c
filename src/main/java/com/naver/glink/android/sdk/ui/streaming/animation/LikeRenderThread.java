package com.naver.glink.android.sdk.ui.streaming.animation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.util.Iterator;

/**
 * 좋아요 하트를 LikeSurfaceView 에 그리는 스레드. 그릴 하트가 없으면 자기 모니터에서 기다리고
 * (addLike 가 깨운다), 있으면 한 프레임씩 그린다. 다 떠오른 하트는 목록에서 빼고, 다른 사람의 하트면
 * 대기 수(pendingCount)를 줄인다.
 */
class LikeRenderThread extends Thread {
	private static final long FRAME_MILLIS = 16;
	/** 깨우는 알림을 놓쳐도 이만큼 뒤에는 다시 본다. */
	private static final long IDLE_WAIT_MILLIS = 500;

	private final LikeSurfaceView view;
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
				synchronized (view.likes) {
					idle = view.likes.isEmpty();
				}
				if (idle) {
					synchronized (this) {
						if (rendering) {
							wait(IDLE_WAIT_MILLIS);
						}
					}
					continue;
				}
				drawFrame();
				sleep(FRAME_MILLIS);
			}
		} catch (InterruptedException e) {
			// 멈춤
		}
	}

	private void drawFrame() {
		SurfaceHolder holder = view.getHolder();
		Canvas canvas = holder.lockCanvas();
		if (canvas == null) {
			return;
		}
		try {
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			long now = SystemClock.uptimeMillis();
			synchronized (view.likes) {
				Iterator<LikeParticle> iterator = view.likes.iterator();
				while (iterator.hasNext()) {
					LikeParticle particle = iterator.next();
					if (!particle.draw(canvas, now)) {
						iterator.remove();
						if (!particle.like) {
							view.pendingCount--;
						}
					}
				}
			}
		} finally {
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
