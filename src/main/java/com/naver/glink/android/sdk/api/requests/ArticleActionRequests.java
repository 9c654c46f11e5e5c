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

	/** 회원(memberId)의 프로필 (쓴 글 목록에 함께 온다). */
	public static Request<Responses.ProfileResponse> ofMember(String memberId) {
		return Request.get(ArticleRequests.api("/members/articles"), Responses.ProfileResponse.class, "memberId", memberId);
	}

	public static Request<Responses.ProfileResponse> ofMine() {
		return ofMember(null);
	}

	/** 회원의 글 목록 한 쪽. {@link ArticleListRequest#getProfileArticles}와 같고, 좋아요한 글은 offset 으로 넘긴다. */
	public static Request<Responses.ArticleListResponse> getProfileArticles(String typeName, String pageValue, String pageParamName,
		String memberId) {
		return ArticleListRequest.getProfileArticles(typeName, pageValue, pageParamName, memberId);
	}

	/** 이 닉네임을 쓸 수 있는지 서버가 본다. */
	public static Request<Responses.ValidationResult> checkNickname(String nickname) {
		return Request.get(ArticleRequests.api("/members/nickname/check"), Responses.ValidationResult.class, "nickname", nickname);
	}

	/**
	 * 닉네임과 프로필 사진을 고친다. updateOption "U" 는 올린 사진(imageUrl)으로 바꾸고, "D" 는 지우고, "N" 은 그대로 둔다.
	 */
	public static Request<Response> saveProfile(String nickname, String imageUrl, String updateOption) {
		return Request.post(ArticleRequests.api("/members/profile"), Response.class,
			"nickname", nickname, "profileImage", imageUrl, "updateOption", updateOption);
	}

	/** 로그인한 회원이 카페에 가입한다 (약관에도 동의한다). */
	public static Request<Response> joinCafe() {
		return Request.post(ArticleRequests.api("/cafe/join"), Response.class);
	}
}
