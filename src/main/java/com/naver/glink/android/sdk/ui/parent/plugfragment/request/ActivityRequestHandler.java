package com.naver.glink.android.sdk.ui.parent.plugfragment.request;

import android.app.Activity;
import android.content.Intent;
import com.naver.glink.android.sdk.ui.parent.plugfragment.activityresult.ActivityResultLauncher;
import com.naver.glink.android.sdk.util.bus.EventBus;

/**
 * 결과를 이벤트 버스로 보내, 요청한 화면이 받게 한다.
 */
public class ActivityRequestHandler implements RequestResultHandler {
	/** activity 는 결과를 받는 RequestActivity. 결과를 넘긴 뒤 스스로 닫힌다. */
	public ActivityRequestHandler(Activity activity) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		EventBus.post(new ActivityResultLauncher.ActivityResultEvent(requestCode, resultCode, data));
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		EventBus.post(new ActivityResultLauncher.PermissionResultEvent(requestCode, grantResults));
	}
}
