package com.naver.glink.android.sdk.api.requests;

import com.google.gson.JsonArray;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.model.LanguageCode;
import com.naver.plug.android.core.api.Response;
import com.naver.glink.android.sdk.ui.write.model.Attachment;
import com.naver.glink.android.sdk.ui.write.model.Text;
import com.naver.glink.android.sdk.ui.write.model.WritingArticle;
import com.naver.plug.android.core.api.request.Request;
import java.io.File;
import java.util.List;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.model.Comment;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.plug.android.core.api.request.Request;

/**
 * 게시글 목록과 게시글 요청.
 */
public class ArticleListRequest {

	public static Request<Responses.WriteInfo> writeInfo() {
		return Request.get(ArticleRequests.api("/articles/write-info"), Responses.WriteInfo.class);
	}

	public static Request<Responses.WriteInfo> modifyWriteInfo(int articleId) {
		return Request.get(ArticleRequests.api("/articles/modify-info"), Responses.WriteInfo.class, "articleId", articleId);
	}

	public static Request<Responses.UploadPolicy> uploadPolicy() {
		return Request.get(ArticleRequests.api("/upload/policy"), Responses.UploadPolicy.class);
	}

	public static Request<Responses.ImageUploadResult> uploadImage(Responses.UploadPolicy policy, File file) {
		return UploadRequests.upload("/upload/image", policy, file, Responses.ImageUploadResult.class);
	}

	/** 올리자마자 쓸 수 있는 동영상으로 올린다. */
	public static Request<Responses.VideoUploadResult> uploadVideo(Responses.UploadPolicy policy, File file) {
		return UploadRequests.upload("/upload/video", policy, file, Responses.VideoUploadResult.class, "complete", "true");
	}

	/**
	 * 새 글을 쓰거나 고친다. 첨부는 올린 파일의 주소 목록(JSON 배열)으로 보내고, 올리지 못한 첨부는 뺀다.
	 */
	public static Request<Responses.ArticleSaveResponse> saveArticle(WritingArticle article) {
		return Request.post(ArticleRequests.api("/articles/save"), Responses.ArticleSaveResponse.class,
			"articleId", article.isNew() ? null : article.getArticleId(),
			"menuId", article.getMenuId(),
			"subject", article.getSubject(),
			"content", ((Text) article.getContents().get(0)).getText(),
			"images", uploadedUrls(article.getImageAttachments()),
			"videos", uploadedUrls(article.getVideoAttachments()));
	}

	private static String uploadedUrls(List<? extends Attachment> attachments) {
		JsonArray urls = new JsonArray();
		for (Attachment attachment : attachments) {
			if (attachment.uploadResult instanceof Responses.UploadedFile) {
				urls.add(((Responses.UploadedFile) attachment.uploadResult).url);
			}
		}
		return urls.toString();
	}

	/**
	 * 글로벌 모드의 댓글 쓰기/고치기. 새 댓글이면 id 를 보내지 않는다.
	 */
	public static Request<Responses.CommentResponse> create(Comment comment) {
		return Request.post(ArticleRequests.api("/cafe/articles/comments"), Responses.CommentResponse.class,
			"articleId", comment.articleId,
			"commentId", comment.isNewComment() ? null : comment.id,
			"content", comment.content,
			"refCommentId", comment.refCommentId > 0 ? comment.refCommentId : null,
			"targetMemberId", comment.targetUserId);
	}

	/**
	 * 메뉴의 글을 새 글부터 pageSize 개. lastArticleId 는 앞 쪽의 마지막 글 id 이고, 첫 쪽은 -1 이다.
	 * menuId 0 은 모든 메뉴다.
	 */
	public static Request<Responses.ArticleListResponse> listArticles(int menuId, int lastArticleId, int pageSize) {
		return Request.get(ArticleRequests.api("/articles"), Responses.ArticleListResponse.class,
			"menuId", menuId, "lastArticleId", lastArticleId, "pageSize", pageSize);
	}

	/**
	 * 제목이나 본문에 keyword 가 든 글. page 는 1부터, sortType 0 은 새 글 순, 1 은 조회수 순이다.
	 */
	public static Request<Responses.ArticleListResponse> searchArticles(int menuId, String keyword, int page, int pageSize,
		int sortType) {
		return Request.get(ArticleRequests.api("/articles/search"), Responses.ArticleListResponse.class,
			"menuId", menuId, "keyword", keyword, "page", page, "pageSize", pageSize, "sort", sortType);
	}

	/**
	 * 정해진 조건의 글 한 쪽 (query "A": 모든 메뉴의 인기글). 다음 쪽은 없다.
	 */
	public static Request<Responses.ArticleListResponse> queryArticles(String query) {
		return Request.get(ArticleRequests.api("/articles/query"), Responses.ArticleListResponse.class, "query", query);
	}

	/**
	 * 글로벌 모드의 게시글 웹 페이지. 웹뷰가 이 주소를 요청의 헤더와 함께 연다. language 는 페이지의 언어다.
	 */
	public static Request<Response> getArticle(int articleId, LanguageCode language) {
		return Request.get(SdkConfig.getServerUrls().cafeUrl + "/cafe/articles/page", Response.class,
			"articleId", articleId, "lang", language.getCode());
	}

	/** 글로벌 모드: 회원이 이 글에 댓글을 쓸 수 있는지, 카페 회원인지. */
	public static Request<Responses.ArticleInfoResponse> getArticleInfo(int articleId) {
		return Request.get(ArticleRequests.api("/cafe/articles/info"), Responses.ArticleInfoResponse.class, "articleId", articleId);
	}

	/** 글로벌 모드: 회원의 좋아요를 켜거나, 켜져 있으면 끈다. */
	public static Request<Responses.LikeResponse> like(int articleId) {
		return Request.post(ArticleRequests.api("/cafe/articles/like"), Responses.LikeResponse.class, "articleId", articleId);
	}

	/** 글로벌 모드: 댓글 한 쪽 (답글 포함, 오래된 순). page 는 1부터이고, 0 이면 마지막 쪽이다. */
	public static Request<Responses.CommentsResponse> getComments(int articleId, int page) {
		return Request.get(ArticleRequests.api("/cafe/articles/comments"), Responses.CommentsResponse.class,
			"articleId", articleId, "page", page);
	}

	/** 글로벌 모드: 쓴 회원이 댓글을 그 답글과 함께 지운다. */
	public static Request<Responses.DeleteCommentResponse> deleteComment(Comment comment) {
		return Request.post(ArticleRequests.api("/cafe/articles/comments/delete"), Responses.DeleteCommentResponse.class,
			"articleId", comment.articleId, "commentId", comment.id);
	}

	/**
	 * 회원(memberId)의 typeName 목록 첫 쪽에 함께 오는 그 회원의 프로필.
	 */
	public static Request<Responses.ProfileResponse> ofMember(String typeName, String memberId) {
		return Request.get(ArticleRequests.api("/members/articles"), Responses.ProfileResponse.class, "type", typeName, "memberId", memberId);
	}

	/** 로그인한 회원 자신의 프로필. */
	public static Request<Responses.ProfileResponse> ofMine(String typeName) {
		return ofMember(typeName, null);
	}

	/**
	 * 회원의 글 목록 한 쪽 (쓴 글, 댓글 단 글, 좋아요한 글). 다음 쪽은 pageParamName 에 pageValue 를 실어 받는다.
	 */
	public static Request<Responses.ArticleListResponse> getProfileArticles(String typeName, String pageValue, String pageParamName,
		String memberId) {
		return Request.get(ArticleRequests.api("/members/articles"), Responses.ArticleListResponse.class,
			"type", typeName, pageParamName, pageValue, "memberId", memberId);
	}

	/** 카페 정보 화면의 내용. */
	public static Request<Responses.CafeDetail> cafeInfo() {
		return Request.get(ArticleRequests.api("/cafe/detail"), Responses.CafeDetail.class);
	}
}
