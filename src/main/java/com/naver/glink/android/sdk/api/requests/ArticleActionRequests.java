package com.naver.glink.android.sdk.api.requests;

import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.model.ImageUploadResponse;
import com.naver.plug.android.core.api.Response;
import com.naver.plug.android.core.api.request.Request;
import java.io.File;

/**
 * 회원이 하는 일에 대한 요청.
 */
public class ArticleActionRequests {

	public static Request<Response> logoutRequest() {
		return Request.post(ArticleRequests.api("/logout"), Response.class);
	}

	public static Request<Responses.UploadPolicy> uploadPolicy() {
		return Request.get(ArticleRequests.api("/upload/policy"), Responses.UploadPolicy.class);
	}

	public static Request<ImageUploadResponse> uploadImage(Responses.UploadPolicy policy, File file) {
		return UploadRequests.upload("/upload/image", policy, file, ImageUploadResponse.class);
	}
}
