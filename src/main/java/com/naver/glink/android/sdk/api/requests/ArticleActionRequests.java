package com.naver.glink.android.sdk.api.requests;

import com.naver.plug.android.core.api.Response;
import com.naver.plug.android.core.api.request.Request;

/**
 * 회원이 하는 일에 대한 요청.
 */
public class ArticleActionRequests {

	public static Request<Response> logoutRequest() {
		return Request.post(ArticleRequests.api("/logout"), Response.class);
	}
}
