package com.naver.glink.android.sdk.util;

import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.android.core.api.Response;
import com.naver.plug.android.core.api.request.Request;

/**
 * 사용 기록을 통계 서버로 보낸다. 결과는 보지 않는다.
 */
public class JackpotLogger {

	public static void log(JackpotEvent event) {
		log(event, null);
	}

	/**
	 * value는 게시글 id처럼 기록에 덧붙는 값이다.
	 */
	public static void log(JackpotEvent event, Object value) {
		Request.post(SdkConfig.getServerUrls().apiUrl + "/stats/jackpot", Response.class,
			"type", event.getClass().getSimpleName(), "event", event.name(), "value", value)
			.execute(SdkConfig.getContext(), null);
	}
}
