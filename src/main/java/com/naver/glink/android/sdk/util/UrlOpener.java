/*
 * Hands URLs to other apps with an ACTION_VIEW intent. It first checks that some activity can take
 * the intent, so startActivity runs only when a receiver exists.
 */
package com.naver.glink.android.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens URLs and Intents in other apps.
 */
public class UrlOpener {

	/** An app exists to take intent. */
	public static boolean canResolve(Context context, Intent intent) {
		// Flags 0 lists every matching activity.
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	/** Opens the URL in an app that takes it (a browser and so on). Does nothing if no app takes it. */
	public static void open(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK lets this start from a Context that is not an Activity, such as the
		// application.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (canResolve(context, intent)) {
			context.startActivity(intent);
		}
	}
}
