/*
 * Turns the results the requesting activity receives into bus events, so the screen that asked
 * gets them as ActivityResultEvent or PermissionResultEvent.
 */
package com.naver.glink.android.sdk.ui.parent.plugfragment.request;

import android.app.Activity;
import android.content.Intent;
import com.naver.glink.android.sdk.ui.parent.plugfragment.activityresult.ActivityResultLauncher;
import com.naver.glink.android.sdk.util.bus.EventBus;

/**
 * Sends the result on the event bus, so the requesting screen gets it.
 */
public class ActivityRequestHandler implements RequestResultHandler {
	/** activity is the RequestActivity getting the result. It closes itself after passing the result on. */
	public ActivityRequestHandler(Activity activity) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		EventBus.post(new ActivityResultLauncher.ActivityResultEvent(requestCode, resultCode, data));
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The permissions array is dropped, so subscribers have only the requestCode to know which
		// permissions the grantResults belong to.
		EventBus.post(new ActivityResultLauncher.PermissionResultEvent(requestCode, grantResults));
	}
}
