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
 * 라이브 스트리밍 설정.
 */
public class StreamingHelper {

	/**
	 * 기본 세팅: 기기가 스트리밍을 할 수 있는가. 카페의 라이브 여부(동적 세팅)와 함께 본다.
	 */
	public static boolean isStreamingEnabled() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	/**
	 * 카페 정보를 받아 라이브가 켜진 뒤인가 (기본 세팅과 동적 세팅을 함께 본 값).
	 */
	public static boolean isReady() {
		return SdkConfig.isLiveEnabled();
	}

	/**
	 * 기기가 방송을 할 수 있는가: 화면 캡처(MediaProjection)는 LOLLIPOP 부터다.
	 */
	public static boolean canBroadcast() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	/**
	 * 방송 권한을 확인하고 방송 화면을 띄운다. landscape 는 방송 설정에 담긴다.
	 */
	public static void startBroadcast(final Context context, final boolean landscape) {
		StreamingRequests.authorize().showProgress(true).execute(context, new RequestListener<AuthorizeResponse>() {
			@Override
			public void onSuccess(@NonNull AuthorizeResponse response) {
				StreamerSettings settings = new StreamerSettings(response);
				settings.landscape = landscape;
				StreamerFragmentView.start(context, settings);
			}

			@Override
			public void onFailure(@NonNull PlugError error) {
				if (error.hasErrorMessage()) {
					Toast.makeText(context, error.errorMessage, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
