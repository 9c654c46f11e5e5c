/*
 * The two results an activity making a request on a screen's behalf hands on: an activity result
 * and a permission result.
 */
package com.naver.glink.android.sdk.ui.parent.plugfragment.request;

import android.content.Intent;

/**
 * Takes over the result {@code RequestActivity} got.
 */
public interface RequestResultHandler {

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
