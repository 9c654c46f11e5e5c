package com.naver.glink.android.sdk.ui.parent.plugfragment.activityresult;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import com.naver.plug.android.core.util.BusEvent;

/**
 * 화면(View)에서 다른 Activity 의 결과를 받는다. {@link RequestActivity}가 대신 띄우고, 결과는 이벤트 버스로 온다.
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
		public final int[] grantResults;

		public PermissionResultEvent(int requestCode, int[] grantResults) {
			this.requestCode = requestCode;
			this.grantResults = grantResults;
		}
	}

	/**
	 * intent 를 띄우고, 그 결과를 requestCode 와 함께 {@link ActivityResultEvent}로 보낸다.
	 */
	public static void startActivityForResult(Context context, Intent intent, int requestCode) {
		start(context, new Intent(context, RequestActivity.class)
			.setAction(Intent.ACTION_PICK)
			.putExtra(RequestActivity.BUNDLE_INTENT_KEY, intent)
			.putExtra(RequestActivity.BUNDLE_REQUEST_CODE_KEY, requestCode));
	}

	/** Activity 가 아닌 Context 에서는 새 태스크로 띄운다. */
	public static void start(Context context, Intent requestIntent) {
		if (!(context instanceof Activity)) {
			requestIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(requestIntent);
	}
}
