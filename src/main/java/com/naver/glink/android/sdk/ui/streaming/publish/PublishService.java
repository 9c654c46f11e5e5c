/*
 * Runs screen-capture publishing inside a started service that is driven only by intents. The
 * static helpers each send a startService intent carrying an action and extras, and onStartCommand
 * routes every one through handleIntent. A start action turns the screen-capture permission result
 * into a MediaProjection and hands it, with the configuration, to a new StreamPublisher. The
 * pause, resume and mute actions act on that publisher if one exists. An RTMP listener registered
 * in onCreate calls stopSelf when the stream stops, and onDestroy then releases the publisher and
 * the projection together through stopPublish.
 */
package com.naver.glink.android.sdk.ui.streaming.publish;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.naver.glink.android.sdk.util.Logger;
import com.naver.glink.android.sdk.ui.streaming.publish.publisher.PublisherConfigure;
import com.naver.glink.android.sdk.ui.streaming.publish.publisher.StreamPublisher;
import com.naver.vapp.broadcast.publisher.RTMPListener;

import java.util.Arrays;

@TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
public class PublishService extends Service {

	private static final Logger logger = Logger.getLogger(PublishService.class.getSimpleName());

	/**
	 * Each action string picks a branch in handleIntent; an intent whose action matches none of
	 * them is ignored.
	 */
	private static final String ACTION_START_PUBLISH = "com.naver.glink.action.ACTION_START_PUBLISH";
	private static final String ACTION_STOP_PUBLISH = "com.naver.glink.action.ACTION_STOP_PUBLISH";
	private static final String ACTION_PAUSE_PUBLISH = "com.naver.glink.action.ACTION_PAUSE_PUBLISH";
	private static final String ACTION_RESUME_PUBLISH= "com.naver.glink.action.ACTION_RESUME_PUBLISH";
	private static final String ACTION_AUDIO_MUTE = "com.naver.glink.action.ACTION_AUDIO_MUTE";

	/**
	 * Extra keys shared by the static builders and handleIntent, so the senders and the reader
	 * must use the same names.
	 */
	private static final String EXTRA_PUBLISH_CONFIGURE = "com.naver.glink.extra.PUBLISH_CONFIGURE";
	private static final String EXTRA_SCREEN_DENSITY = "com.naver.glink.extra.SCREEN_DENSITY";
	private static final String EXTRA_RESULT_CODE = "com.naver.glink.extra.RESULT_CODE";
	private static final String EXTRA_RESULT_DATA = "com.naver.glink.extra.RESULT_DATA";
	private static final String EXTRA_AUDIO_MUTE_ON = "com.naver.glink.extra.AUDIO_MUTE_ON";


	/**
	 * resultCode and resultData are the outcome of the screen-capture permission request.
	 * startPublish passes them to MediaProjectionManager.getMediaProjection. If the service is not
	 * running, startService creates it first.
	 */
	public static void start(Context context,
	                         PublisherConfigure publisherConfigure,
	                         int screenDensity,
	                         int resultCode, Intent resultData) {
		Intent intent = new Intent(context, PublishService.class);
		intent.setAction(ACTION_START_PUBLISH);
		intent.putExtra(EXTRA_PUBLISH_CONFIGURE, publisherConfigure);
		intent.putExtra(EXTRA_SCREEN_DENSITY, screenDensity);
		intent.putExtra(EXTRA_RESULT_CODE, resultCode);
		intent.putExtra(EXTRA_RESULT_DATA, resultData);
		context.startService(intent);
	}

	public static void stop(Context context) {
		Intent intent = new Intent(context, PublishService.class);
		intent.setAction(ACTION_STOP_PUBLISH);
		context.startService(intent);
	}

	public static void setAudioMute(Context context, boolean on) {
		Intent intent = new Intent(context, PublishService.class);
		intent.setAction(ACTION_AUDIO_MUTE);
		intent.putExtra(EXTRA_AUDIO_MUTE_ON, on);
		context.startService(intent);
	}

	public static void pause(Context context) {
		Intent intent = new Intent(context, PublishService.class);
		intent.setAction(ACTION_PAUSE_PUBLISH);
		context.startService(intent);
	}

	public static void resume(Context context) {
		Intent intent = new Intent(context, PublishService.class);
		intent.setAction(ACTION_RESUME_PUBLISH);
		context.startService(intent);
	}


	private StreamPublisher publisher;
	private MediaProjection mediaProjection;

	@Override
	public void onCreate() {
		super.onCreate();
		// onDestroy registers null in its place.
		RTMPListener.registerListener(rtmpListener);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleIntent(intent);
		// If the process is killed, the system does not recreate the service, so publishing does
		// not restart by itself.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		RTMPListener.registerListener(null);
		// A service destroyed while publishing stops the publisher and releases the projection.
		stopPublish();
		super.onDestroy();
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; clients use only the static start helpers.
		return null;
	}

	private void handleIntent(Intent intent) {
		// Null intents and intents without an action are ignored.
		if (intent == null || TextUtils.isEmpty(intent.getAction())) {
			return;
		}

		switch (intent.getAction()) {
			case ACTION_START_PUBLISH:
				PublisherConfigure configure = intent.getParcelableExtra(EXTRA_PUBLISH_CONFIGURE);
				// Missing extras fall back to -1.
				int screenDensity = intent.getIntExtra(EXTRA_SCREEN_DENSITY, -1);
				int resultCode = intent.getIntExtra(EXTRA_RESULT_CODE, -1);
				Intent resultData = intent.getParcelableExtra(EXTRA_RESULT_DATA);
				startPublish(configure, screenDensity, resultCode, resultData);
				break;

			case ACTION_PAUSE_PUBLISH:
				if (publisher != null) {
					publisher.pause();
				}
				break;

			case ACTION_RESUME_PUBLISH:
				if (publisher != null) {
					publisher.resume();
				}
				break;

			case ACTION_STOP_PUBLISH:
				stopPublish();
				break;

			case ACTION_AUDIO_MUTE:
				boolean on = intent.getBooleanExtra(EXTRA_AUDIO_MUTE_ON, false);
				muteAudio(on);
				break;
		}
	}

	private void startPublish(
			PublisherConfigure configure,
			int screenDensity,
			int resultCode, Intent resultData) {
		// Returns without publishing if the manager or the projection is null, and leaves the
		// existing fields as they were.
		MediaProjectionManager mediaProjectionManager =
				(MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);

		if (mediaProjectionManager == null) {
			return;
		}

		mediaProjection =
				mediaProjectionManager.getMediaProjection(resultCode, resultData);

		if (mediaProjection == null) {
			return;
		}

		// The publisher receives the application context rather than the service itself.
		publisher = new StreamPublisher(getApplicationContext(), configure, mediaProjection, screenDensity);
		publisher.start();
	}

	/**
	 * Stops the publisher before the projection it captures from. Nulling both fields makes a
	 * repeated call, such as a stop action followed by onDestroy, do nothing.
	 */
	private void stopPublish() {
		if (publisher != null) {
			publisher.stop();
			publisher = null;
		}

		if (mediaProjection != null) {
			mediaProjection.stop();
			mediaProjection = null;
		}
	}

	private void muteAudio(boolean on) {
		if (publisher != null) {
			publisher.setAudioMute(on);
		}
	}
	
	private final RTMPListener.RTMPEventListener rtmpListener = new RTMPListener.RTMPEventListener() {
		@Override public void onStart() {
			logger.debug("rtmp publisher start.");
		}
		
		@Override public void onStop() {
			logger.debug("rtmp publisher stop.");
			// stopSelf leads to onDestroy, which calls stopPublish, so a stop reported by the RTMP
			// layer also releases the projection.
			stopSelf();
		}
		
		@Override public void onInfo(int info, int param) {
			// The info code is used as a list index: 0 CONNECTING, 1 CONNECTED, 2 RECONNECTING, 3
			// BUFFER_DURATION. For example, info 2 logs "RECONNECTING".
			final String how = Arrays.asList("CONNECTING", "CONNECTED", "RECONNECTING", "BUFFER_DURATION").get(info);
			logger.debug("rtmp publisher info:"+how+" param:"+param);
		}
		
		@Override public void onError(int error_code) {
			// Errors are only logged, indexed as 0 FAILED_CONNECT, 1 FAILED_SEND_PACKET, 2
			// DISCONNECTED. They do not stop the service.
			final String why = Arrays.asList("FAILED_CONNECT", "FAILED_SEND_PACKET", "DISCONNECTED").get(error_code);
			logger.debug("rtmp publisher error:"+why);
		}
	};

}
