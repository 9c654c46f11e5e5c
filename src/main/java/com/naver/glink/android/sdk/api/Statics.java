/*
 * Sends a statistics request of the given type through Requests or GRequests, chosen by two checks
 * on c.
 */
package com.naver.glink.android.sdk.api;

import android.app.Activity;

import com.naver.glink.android.sdk.api.request.GRequests;
import com.naver.glink.android.sdk.api.request.Requests;
import com.naver.glink.android.sdk.c;

public class Statics {
	
	/**
	 * Static 정보를 서버로 전송한다.
	 * @param type statics request type
	 */
	public static void sendRequest(String type) { //NOSONAR
		Activity activity = c.j();
		
		// With no activity from c.j(), nothing is sent.
		if (activity == null)
			return;
		
		if (c.e()) {
			Requests.executeStaticsRequest(activity, type);
		} else if (c.f()) {
			GRequests.executeStaticsRequest(activity, type);
		}
	}
}
