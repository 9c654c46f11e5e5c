/*
 * Factories that only build Request objects for member actions on paths under ArticleRequests.api;
 * nothing is sent until the caller executes the returned request. Parameters go in as alternating
 * name and value arguments. Uploading an image takes two steps in order: fetch an UploadPolicy,
 * then pass it with the file to uploadImage.
 */
package com.naver.glink.android.sdk.api.requests;

import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.model.ImageUploadResponse;
import com.naver.glink.android.sdk.api.model.ArticleInfo;
import com.naver.plug.android.core.api.Response;
import com.naver.plug.android.core.api.request.Request;
import java.io.File;

/**
 * Requests for what members do.
 */
public class ArticleActionRequests {

	public static Request<Response> logoutRequest() {
		return Request.post(ArticleRequests.api("/logout"), Response.class);
	}

	public static Request<Responses.UploadPolicy> uploadPolicy() {
		return Request.get(ArticleRequests.api("/upload/policy"), Responses.UploadPolicy.class);
	}

	public static Request<ImageUploadResponse> uploadImage(Responses.UploadPolicy policy, File file) {
		// The policy comes from uploadPolicy and is handed on, with the file and reply type, to
		// UploadRequests.upload.
		return UploadRequests.upload("/upload/image", policy, file, ImageUploadResponse.class);
	}

	/** An article and what the viewing member may do with it. */
	public static Request<ArticleInfo> loadArticleInfo(int articleId) {
		return Request.get(ArticleRequests.api("/articles/info"), ArticleInfo.class, "articleId", articleId);
	}

	public static Request<Responses.ReportResponse> report(int articleId) {
		return Request.post(ArticleRequests.api("/articles/report"), Responses.ReportResponse.class, "articleId", articleId);
	}

	/** Only the writer may delete. */
	public static Request<Response> deleteArticle(int articleId) {
		return Request.post(ArticleRequests.api("/articles/delete"), Response.class, "articleId", articleId);
	}

	/** Profile of a member (memberId) (comes with the list of written articles). */
	public static Request<Responses.ProfileResponse> ofMember(String memberId) {
		return Request.get(ArticleRequests.api("/members/articles"), Responses.ProfileResponse.class, "memberId", memberId);
	}

	public static Request<Responses.ProfileResponse> ofMine() {
		// Asks for the caller's own profile by giving ofMember a null memberId.
		return ofMember(null);
	}

	/** One page of a member's articles. Same as {@link ArticleListRequest#getProfileArticles}; liked articles page by offset. */
	public static Request<Responses.ArticleListResponse> getProfileArticles(String typeName, String pageValue, String pageParamName,
		String memberId) {
		// Only forwards. pageParamName picks the paging parameter and pageValue is its value as a
		// string, so one call serves both the key-paged and the offset-paged lists.
		return ArticleListRequest.getProfileArticles(typeName, pageValue, pageParamName, memberId);
	}

	/** The server checks whether this nickname may be used. */
	public static Request<Responses.ValidationResult> checkNickname(String nickname) {
		return Request.get(ArticleRequests.api("/members/nickname/check"), Responses.ValidationResult.class, "nickname", nickname);
	}

	/**
	 * Changes the nickname and profile photo. updateOption "U" sets the uploaded photo (imageUrl), "D" removes it, "N" keeps it.
	 */
	public static Request<Response> saveProfile(String nickname, String imageUrl, String updateOption) {
		// All three parameters are always sent; imageUrl matters only with option "U".
		return Request.post(ArticleRequests.api("/members/profile"), Response.class,
			"nickname", nickname, "profileImage", imageUrl, "updateOption", updateOption);
	}

	/** The logged-in member joins the cafe (and agrees to the terms). */
	public static Request<Response> joinCafe() {
		return Request.post(ArticleRequests.api("/cafe/join"), Response.class);
	}
}
