package com.naver.glink.android.sdk;

import android.app.Activity;
import android.content.Context;
import com.naver.glink.android.sdk.ui.main.MainFragmentView;
import com.naver.glink.android.sdk.ui.parent.plugfragment.DialogFragmentManager;

/**
 * 호스트 앱이 SDK를 쓰는 입구: 설정하고, Activity 위에 커뮤니티 창을 띄우고, 닫는다.
 */
public class Glink {
	static final String MAIN_TAG = "com.naver.glink.MAIN";

	public interface OnLoggedInListener {
		void onLoggedIn(boolean result);
	}

	/**
	 * start 전에 한 번 부른다.
	 */
	public static void init(Context context, SdkConfigure configure) {
		SdkConfig.init(context, configure);
	}

	public static void start(Activity activity) {
		start(activity, StartTo.home());
	}

	/**
	 * 창이 떠 있으면 새로 띄우지 않는다. 접혀 있으면 펼쳐서 startTo로 간다.
	 */
	public static void start(Activity activity, StartTo startTo) {
		MainFragmentView mainView = DialogFragmentManager.getInstance().findFragment(MAIN_TAG);
		if (mainView != null) {
			if (mainView.getCollapsed()) {
				mainView.navigateTo(startTo);
			}
			return;
		}
		DialogFragmentManager.getInstance().setActivity(activity);
		DialogFragmentManager.getInstance().beginTransaction()
			.add(MainFragmentView.newInstance(activity, startTo), MAIN_TAG)
			.addToBackStack(null)
			.commit();
	}

	public static void stop(Activity activity) {
		SdkConfig.finish(activity);
	}
}
