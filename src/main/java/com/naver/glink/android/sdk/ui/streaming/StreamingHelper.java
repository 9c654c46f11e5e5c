/*
 * Static checks plus the entry point into broadcasting. isStreamingEnabled and canBroadcast test
 * the Android version, and isReady reads SdkConfig's live flag. startBroadcast asks the server for
 * broadcast authorization, then opens StreamerFragmentView with settings built from that answer. A
 * failure shows the server's message as a toast when there is one.
 */
package com.naver.glink.android.sdk.ui.streaming;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.api.streaming.AuthorizeResponse;
import com.naver.glink.android.sdk.api.streaming.StreamingRequests;
import com.naver.glink.android.sdk.ui.streaming.streamer.StreamerFragmentView;
import com.naver.glink.android.sdk.ui.streaming.streamer.StreamerSettings;
import com.naver.plug.android.core.api.PlugError;
import com.naver.plug.android.core.api.request.RequestListener;

/**
 * Live streaming settings.
 */
public class StreamingHelper {

	/**
	 * Base setting: whether the device can stream. Checked together with the cafe's live state (dynamic setting).
	 */
	public static boolean isStreamingEnabled() {
		// JELLY_BEAN_MR2 is API level 18; older devices get false.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	/**
	 * Whether live is on, after the cafe info arrived (base and dynamic settings together).
	 */
	public static boolean isReady() {
		return SdkConfig.isLiveEnabled();
	}

	/**
	 * Whether the device can broadcast: screen capture (MediaProjection) exists from LOLLIPOP.
	 */
	public static boolean canBroadcast() {
		// LOLLIPOP is API level 21, the level StreamPublisher targets.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	/**
	 * Checks the broadcast permission and shows the broadcast screen. landscape goes into the broadcast settings.
	 */
	public static void startBroadcast(final Context context, final boolean landscape) {
		StreamingRequests.authorize().showProgress(true).execute(context, new RequestListener<AuthorizeResponse>() {
			@Override
			public void onSuccess(@NonNull AuthorizeResponse response) {
				// Settings come from the authorization answer, and then the caller's orientation
				// is added. Orientation is the only value the caller chooses.
				StreamerSettings settings = new StreamerSettings(response);
				settings.landscape = landscape;
				StreamerFragmentView.start(context, settings);
			}

			@Override
			public void onFailure(@NonNull PlugError error) {
				// An error without a message shows nothing.
				if (error.hasErrorMessage()) {
					Toast.makeText(context, error.errorMessage, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
