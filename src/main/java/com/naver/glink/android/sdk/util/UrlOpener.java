package com.naver.glink.android.sdk.util;

import android.content.Context;
import android.content.Intent;

/**
 * 주소와 Intent 를 다른 앱으로 연다.
 */
public class UrlOpener {

	/** intent 를 받을 앱이 있다. */
	public static boolean canResolve(Context context, Intent intent) {
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}
}
