/*
 * Gives the host its entry point. init stores settings in SdkConfig, start shows one main window
 * through the shared DialogFragmentManager under MAIN_TAG, and stop removes every window. The tag
 * is how start and SdkConfig.isShowing find the existing window, so at most one main window is
 * added at a time.
 */
package com.naver.glink.android.sdk;

import android.app.Activity;
import android.content.Context;
import com.naver.glink.android.sdk.ui.main.MainFragmentView;
import com.naver.glink.android.sdk.ui.parent.plugfragment.DialogFragmentManager;

/**
 * The host app's entry to the SDK: configure it, show the community window over an Activity, close it.
 */
public class Glink {
	static final String MAIN_TAG = "com.naver.glink.MAIN";

	public interface OnLoggedInListener {
		void onLoggedIn(boolean result);
	}

	/**
	 * Call once before start.
	 */
	public static void init(Context context, SdkConfigure configure) {
		SdkConfig.init(context, configure);
	}

	public static void start(Activity activity) {
		start(activity, StartTo.home());
	}

	/**
	 * Does not show a new window if one is already up. A folded window is unfolded and goes to startTo.
	 */
	public static void start(Activity activity, StartTo startTo) {
		MainFragmentView mainView = DialogFragmentManager.getInstance().findFragment(MAIN_TAG);
		if (mainView != null) {
			// When a window exists but is not collapsed, startTo is ignored entirely and the open
			// window stays where it is.
			if (mainView.getCollapsed()) {
				mainView.navigateTo(startTo);
			}
			return;
		}
		// The Activity is stored on the manager first; SdkConfig's orientation and rotation
		// methods read it back from there later.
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
