/*
 * Runs the steps of a broadcast in order. onViewCreated disables the controls and requests a
 * streaming key. On success, requestScreenCapture adds a hidden CaptureRequest fragment that asks
 * for consent and calls back onScreenCaptureResult. Only then does PublishService start, the
 * controls turn on, and tick begins counting time once a second on the main thread. onDestroy is
 * the one place that stops the service, so every dismiss path ends the broadcast, including errors
 * and the time limit.
 */
package com.naver.glink.android.sdk.ui.streaming.streamer;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.streaming.StreamingKeyResponse;
import com.naver.glink.android.sdk.api.streaming.StreamingRequests;
import com.naver.glink.android.sdk.ui.parent.plugfragment.DialogFragmentManager;
import com.naver.glink.android.sdk.ui.parent.plugfragment.DialogFragmentView;
import com.naver.glink.android.sdk.ui.streaming.publish.PublishService;
import com.naver.glink.android.sdk.ui.streaming.publish.publisher.PublisherConfigure;
import com.naver.glink.android.sdk.util.ClickListener;
import com.naver.plug.android.core.api.PlugError;
import com.naver.plug.android.core.api.request.RequestListener;

/**
 * The on-air window: gets the broadcast key, gets screen capture consent and starts publishing with {@link PublishService},
 * then shows the broadcast time and sends pause/resume, mute and stop. It ends itself when the time reaches the limit.
 */
public class StreamerFragmentView extends DialogFragmentView {
	public static final String TAG = "com.naver.glink.STREAMER";
	private static final String CAPTURE_TAG = "com.naver.glink.SCREEN_CAPTURE";
	/**
	 * CaptureRequest.onActivityResult matches this code, so other results are ignored.
	 */
	private static final int REQUEST_SCREEN_CAPTURE = 1001;
	private static final long TICK_MILLIS = 1000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private StreamerSettings settings;
	private TextView elapsedView;
	private Button pauseButton;
	private Button muteButton;
	/**
	 * Mirrors the state sent to PublishService. tick also reads it to stop counting time.
	 */
	private boolean paused;
	private boolean muted;
	/**
	 * Elapsed-realtime of the previous tick; the gap up to the next tick is what gets added.
	 */
	private long lastTick;

	public static void start(Context context, StreamerSettings settings) {
		StreamerFragmentView view = new StreamerFragmentView(context);
		view.settings = settings;
		view.show(TAG);
	}

	public StreamerFragmentView(Context context) {
		super(context);
	}

	@Override
	protected void configureWindow(WindowManager.LayoutParams params) {
		// Shown as a small window at the top so it does not cover the broadcast screen (the game).
		params.gravity = Gravity.TOP;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// NOT_TOUCH_MODAL lets touches outside this small window reach the app underneath.
		params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
	}

	@Override
	public View onCreateView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_streamer, null, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		elapsedView = (TextView) view.findViewById(R.id.elapsed);
		pauseButton = (Button) view.findViewById(R.id.pause);
		muteButton = (Button) view.findViewById(R.id.mute);
		pauseButton.setOnClickListener(new ClickListener() {
			@Override
			public void onClicked(View v) {
				setPaused(!paused);
			}
		});
		muteButton.setOnClickListener(new ClickListener() {
			@Override
			public void onClicked(View v) {
				// The flag flips before the command is sent, so the label and the service stay in
				// step.
				muted = !muted;
				PublishService.setAudioMute(getContext(), muted);
				muteButton.setText(muted ? R.string.streamer_unmute : R.string.streamer_mute);
			}
		});
		view.findViewById(R.id.stop).setOnClickListener(new ClickListener() {
			@Override
			public void onClicked(View v) {
				dismiss();
			}
		});
		// The controls stay off until publishing starts, so pause and mute cannot reach a service
		// that is not running.
		setControlsEnabled(false);

		StreamingRequests.streamingKey().execute(getContext(), new RequestListener<StreamingKeyResponse>() {
			@Override
			public void onSuccess(@NonNull StreamingKeyResponse response) {
				// The key is stored in settings before consent, so the PublisherConfigure built
				// later includes it.
				settings.applyStreamingKey(response);
				requestScreenCapture();
			}

			@Override
			public void onFailure(@NonNull PlugError error) {
				showError(error);
				dismiss();
			}
		});
	}

	private void requestScreenCapture() {
		// The consent screen must be started for result from an Activity, so the fragment is
		// attached to the SDK's current host Activity.
		Activity activity = DialogFragmentManager.getInstance().getActivity();
		CaptureRequest request = new CaptureRequest();
		request.streamer = this;
		// commitAllowingStateLoss lets the add go through even after the Activity has saved its
		// state.
		activity.getFragmentManager().beginTransaction().add(request, CAPTURE_TAG).commitAllowingStateLoss();
	}

	/**
	 * Result of the screen capture consent. On consent, publishing starts with the current screen and settings.
	 */
	void onScreenCaptureResult(int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			Toast.makeText(getContext(), R.string.streamer_capture_denied, Toast.LENGTH_SHORT).show();
			dismiss();
			return;
		}
		// densityDpi is passed so the virtual display renders at the screen's density.
		int screenDensity = getResources().getDisplayMetrics().densityDpi;
		PublishService.start(getContext(), new PublisherConfigure(settings), screenDensity, resultCode, data);
		// Marks the broadcast as running so onDestroy knows to stop the service.
		settings.setRunning(true);
		setControlsEnabled(true);
		// Starting point for tick. The first tick, about 1000 ms later, adds about 1000 ms unless
		// paused.
		lastTick = SystemClock.elapsedRealtime();
		elapsedView.setText(settings.formatElapsed());
		handler.postDelayed(tick, TICK_MILLIS);
	}

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			long now = SystemClock.elapsedRealtime();
			// lastTick still moves forward while paused, so the paused time is never added.
			// Example: paused from the 5th to the 8th tick adds nothing for those 3 s.
			if (!paused) {
				settings.addElapsed(now - lastTick);
			}
			lastTick = now;
			elapsedView.setText(settings.formatElapsed());
			// Reaching the limit dismisses the window, which goes through onDestroy and stops the
			// service.
			if (settings.hasReachedTimeLimit()) {
				dismiss();
				return;
			}
			// Reposts itself each second; removeCallbacks in onDestroy ends the chain.
			handler.postDelayed(this, TICK_MILLIS);
		}
	};

	private void setPaused(boolean paused) {
		this.paused = paused;
		if (paused) {
			PublishService.pause(getContext());
		} else {
			PublishService.resume(getContext());
		}
		pauseButton.setText(paused ? R.string.streamer_resume : R.string.streamer_pause);
	}

	private void setControlsEnabled(boolean enabled) {
		pauseButton.setEnabled(enabled);
		muteButton.setEnabled(enabled);
	}

	/**
	 * Closing the window also ends the broadcast.
	 */
	@Override
	public void onDestroy() {
		// Removing tick first keeps it from running after the view is gone.
		handler.removeCallbacks(tick);
		// settings is null when the view was built without start. getRunning is true only after
		// consent started the service.
		if (settings != null && settings.getRunning()) {
			settings.setRunning(false);
			PublishService.stop(getContext());
		}
		super.onDestroy();
	}

	/**
	 * Invisible fragment on the host Activity: shows the screen capture consent and passes the result to the broadcast window.
	 */
	public static class CaptureRequest extends Fragment {
		/**
		 * Set by requestScreenCapture. If the system recreates the fragment, this is null and the
		 * result is ignored.
		 */
		StreamerFragmentView streamer;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			MediaProjectionManager manager =
					(MediaProjectionManager) getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
			// Started in onCreate, so the consent screen appears as soon as the fragment is added.
			startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// The fragment removes itself first, since it serves only one request.
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			if (requestCode == REQUEST_SCREEN_CAPTURE && streamer != null) {
				streamer.onScreenCaptureResult(resultCode, data);
			}
		}
	}
}
