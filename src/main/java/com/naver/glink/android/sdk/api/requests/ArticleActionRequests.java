package com.naver.glink.android.sdk.api.requests;

import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.model.ImageUploadResponse;
import com.naver.glink.android.sdk.api.model.ArticleInfo;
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

	/** 게시글과, 보는 회원이 그 글에 할 수 있는 일. */
	public static Request<ArticleInfo> loadArticleInfo(int articleId) {
		return Request.get(ArticleRequests.api("/articles/info"), ArticleInfo.class, "articleId", articleId);
	}

	public static Request<Responses.ReportResponse> report(int articleId) {
		return Request.post(ArticleRequests.api("/articles/report"), Responses.ReportResponse.class, "articleId", articleId);
	}

	/** 쓴 회원만 지울 수 있다. */
	public static Request<Response> deleteArticle(int articleId) {
		return Request.post(ArticleRequests.api("/articles/delete"), Response.class, "articleId", articleId);
	}
}
