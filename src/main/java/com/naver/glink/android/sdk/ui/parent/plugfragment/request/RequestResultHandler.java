package com.naver.glink.android.sdk.ui.parent.plugfragment.request;

import android.content.Intent;

/**
 * {@code RequestActivity}가 받은 결과를 넘겨받는다.
 */
public interface RequestResultHandler {

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
