package com.naver.glink.android.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import com.naver.glink.android.sdk.ui.parent.plugfragment.activityresult.ActivityResultLauncher;

/**
 * 주소와 Intent 를 다른 앱으로 연다.
 */
public class UrlOpener {

	/** intent 를 받을 앱이 있다. */
	public static boolean canResolve(Context context, Intent intent) {
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	/**
	 * 주소를 받을 앱(브라우저)으로 연다. requestCode 가 0 이상이면 그 결과가 ActivityResultEvent 로 온다.
	 */
	public static void open(Context context, String url, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (requestCode < 0) {
			ActivityResultLauncher.start(context, intent);
		} else {
			ActivityResultLauncher.startActivityForResult(context, intent, requestCode);
		}
	}
}
