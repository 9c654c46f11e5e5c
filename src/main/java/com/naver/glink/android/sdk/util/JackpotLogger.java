/*
 * Posts usage events to the stats path under the configured API host and never looks at the
 * result.
 */
package com.naver.glink.android.sdk.util;

import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.android.core.api.Response;
import com.naver.plug.android.core.api.request.Request;

/**
 * Sends usage records to the statistics server. The result is not checked.
 */
public class JackpotLogger {

	public static void log(JackpotEvent event) {
		log(event, null);
	}

	/**
	 * value is a value added to the record, such as an article id.
	 */
	public static void log(JackpotEvent event, Object value) {
		// The record sends the event's class simple name as type and its name() as event. A null
		// value is dropped because Request leaves out null parameters, and the null listener means
		// no callback runs.
		Request.post(SdkConfig.getServerUrls().apiUrl + "/stats/jackpot", Response.class,
			"type", event.getClass().getSimpleName(), "event", event.name(), "value", value)
			.execute(SdkConfig.getContext(), null);
	}
}
