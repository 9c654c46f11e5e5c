/*
 * Lets a screen, which is a View and not an Activity, start another activity for a result. The
 * target intent rides inside an intent for RequestActivity, and the outcome comes back as an event
 * on the bus. Both events carry the request code, so subscribers can tell their own results apart.
 */
package com.naver.glink.android.sdk.ui.parent.plugfragment.activityresult;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import com.naver.plug.android.core.util.BusEvent;

/**
 * Gets another Activity's result in a screen (View). {@link RequestActivity} launches it, and the result comes on the event bus.
 */
public class ActivityResultLauncher {

	public static class ActivityResultEvent extends BusEvent {
		public final int requestCode;
		public final int resultCode;
		public final Intent data;

		public ActivityResultEvent(int requestCode, int resultCode, Intent data) {
			this.requestCode = requestCode;
			this.resultCode = resultCode;
			this.data = data;
		}
	}

	public static class PermissionResultEvent extends BusEvent {
		public final int requestCode;
		/**
		 * Only the grant results travel; the permission names are not included.
		 */
		public final int[] grantResults;

		public PermissionResultEvent(int requestCode, int[] grantResults) {
			this.requestCode = requestCode;
			this.grantResults = grantResults;
		}
	}

	/**
	 * Launches intent and sends its result with requestCode as an {@link ActivityResultEvent}.
	 */
	public static void startActivityForResult(Context context, Intent intent, int requestCode) {
		start(context, new Intent(context, RequestActivity.class)
			.setAction(Intent.ACTION_PICK)
			.putExtra(RequestActivity.BUNDLE_INTENT_KEY, intent)
			.putExtra(RequestActivity.BUNDLE_REQUEST_CODE_KEY, requestCode));
	}

	/** From a Context that is not an Activity, launches in a new task. */
	public static void start(Context context, Intent requestIntent) {
		if (!(context instanceof Activity)) {
			// Android requires this flag when an activity is started from a context that is not an
			// activity.
			requestIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(requestIntent);
	}
}
