package com.naver.glink.android.sdk.ui.streaming;

import android.os.Build;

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
}
