package com.naver.glink.android.sdk;

import android.content.Context;

/**
 * SDK 설정 모음. 호스트가 준 {@link SdkConfigure}와 Context를 가진다.
 */
public class SdkConfig {
	private static Context context;
	private static SdkConfigure configure = SdkConfigure.createDefault();

	static void init(Context context, SdkConfigure configure) {
		SdkConfig.context = context.getApplicationContext();
		SdkConfig.configure = configure;
	}

	public static Context getContext() {
		return context;
	}

	public static boolean isGlobal() {
		return configure.isGlobal();
	}
}
