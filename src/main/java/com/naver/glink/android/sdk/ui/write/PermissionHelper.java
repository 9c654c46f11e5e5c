/*
 * Checks and requests runtime permissions. hasPermissions() tests each permission against the
 * granted state. requestPermission() shows a rationale toast and starts RequestActivity through
 * ActivityResultLauncher with the permission and request code, and isGranted() reads the returned
 * results.
 */
package com.naver.glink.android.sdk.ui.write;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;
import com.naver.glink.android.sdk.ui.parent.plugfragment.activityresult.ActivityResultLauncher;
import com.naver.glink.android.sdk.ui.parent.plugfragment.activityresult.RequestActivity;

/**
 * Runtime permissions. {@link RequestActivity} requests them; the result comes as {@link ActivityResultLauncher.PermissionResultEvent}.
 */
public class PermissionHelper {

	public static boolean hasPermissions(Context context, String[] permissions) {
		// An empty array passes, since no permission is missing.
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Tells why it is needed (rationale) and requests the permission.
	 */
	public static void requestPermission(Context context, String permission, String rationale, int requestCode) {
		Toast.makeText(context, rationale, Toast.LENGTH_LONG).show();

		Bundle request = new Bundle();
		// Wraps the single permission in an array beside the request code; the bundle is stored
		// under the action string as its extra key.
		request.putStringArray(RequestActivity.BUNDLE_PERMISSIONS_KEY, new String[]{permission});
		request.putInt(RequestActivity.BUNDLE_REQUEST_CODE_KEY, requestCode);
		Intent intent = new Intent(context, RequestActivity.class)
			.setAction(RequestActivity.PERMISSION_REQUEST_ACTION)
			.putExtra(RequestActivity.PERMISSION_REQUEST_ACTION, request);
		ActivityResultLauncher.start(context, intent);
	}

	public static boolean isGranted(int[] grantResults) {
		// Null or empty results count as denied, and any single denial fails the whole request.
		if (grantResults == null || grantResults.length == 0) {
			return false;
		}
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
}
