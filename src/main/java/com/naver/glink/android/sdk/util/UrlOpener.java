package com.naver.glink.android.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 주소와 Intent 를 다른 앱으로 연다.
 */
public class UrlOpener {

	/** intent 를 받을 앱이 있다. */
	public static boolean canResolve(Context context, Intent intent) {
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	/** 주소를 그것을 받는 앱(브라우저 등)으로 연다. 받을 앱이 없으면 아무것도 하지 않는다. */
	public static void open(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (canResolve(context, intent)) {
			context.startActivity(intent);
		}
	}
}
