package com.naver.glink.android.sdk;

import android.app.Activity;

import com.naver.glink.android.sdk.ui.parent.plugfragment.DialogFragmentManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * 테스트의 호스트: 기본 설정으로 SDK 를 채우고, 대화창을 띄울 Activity 를 준다.
 */
public class TestHost {

	public static Activity start() {
		SdkConfig.init(RuntimeEnvironment.getApplication(), SdkConfigure.createDefault());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DialogFragmentManager.getInstance().setActivity(activity);
		return activity;
	}
}
