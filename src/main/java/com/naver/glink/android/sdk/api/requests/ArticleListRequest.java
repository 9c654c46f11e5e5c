/*
 * Builds the Request objects for writing, listing, searching and commenting on articles, for
 * likes, member profile lists and the cafe detail screen. Each static method only assembles a GET
 * or POST from alternating name and value pairs; none runs it, so the caller executes the returned
 * Request. Most paths go through ArticleRequests.api, which prefixes the API server URL.
 * getArticle instead targets the cafe web server, and the uploads go to the photo server through
 * UploadRequests. saveArticle reads each attachment's uploadResult, so uploadImage or uploadVideo
 * must have finished for a file to be included.
 */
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
import com.naver.glink.android.sdk.model.Comment;

/**
 * Article list and article requests.
 */
public class ArticleListRequest {

	public static Request<Responses.WriteInfo> writeInfo() {
		return Request.get(ArticleRequests.api("/articles/write-info"), Responses.WriteInfo.class);
	}

	/**
	 * Same response type as writeInfo, but for the existing article given by articleId.
	 */
	public static Request<Responses.WriteInfo> modifyWriteInfo(int articleId) {
		return Request.get(ArticleRequests.api("/articles/modify-info"), Responses.WriteInfo.class, "articleId", articleId);
	}

	/**
	 * The policy's ticket is what uploadImage and uploadVideo put into the upload URL, so this has
	 * to arrive before either upload is built.
	 */
	public static Request<Responses.UploadPolicy> uploadPolicy() {
		return Request.get(ArticleRequests.api("/upload/policy"), Responses.UploadPolicy.class);
	}

	/**
	 * Adds no extra query pairs, unlike uploadVideo below.
	 */
	public static Request<Responses.ImageUploadResult> uploadImage(Responses.UploadPolicy policy, File file) {
		return UploadRequests.upload("/upload/image", policy, file, Responses.ImageUploadResult.class);
	}

	/** Uploads as a video usable right after upload. */
	public static Request<Responses.VideoUploadResult> uploadVideo(Responses.UploadPolicy policy, File file) {
		// complete=true is appended after fileName and ticket. UploadRequests.uploadVideo leaves
		// it out and needs completeVideo afterwards.
		return UploadRequests.upload("/upload/video", policy, file, Responses.VideoUploadResult.class, "complete", "true");
	}

	/**
	 * Writes a new article or edits one. Attachments are sent as a list of uploaded file URLs (JSON array); failed ones are left out.
	 */
	public static Request<Responses.ArticleSaveResponse> saveArticle(WritingArticle article) {
		// A new article sends a null articleId. content is only the text of the first contents
		// item, which is cast to Text. images and videos are JSON array strings built by
		// uploadedUrls.
		return Request.post(ArticleRequests.api("/articles/save"), Responses.ArticleSaveResponse.class,
			"articleId", article.isNew() ? null : article.getArticleId(),
			"menuId", article.getMenuId(),
			"subject", article.getSubject(),
			"content", ((Text) article.getContents().get(0)).getText(),
			"images", uploadedUrls(article.getImageAttachments()),
			"videos", uploadedUrls(article.getVideoAttachments()));
	}

	/**
	 * Keeps attachments in list order and only those whose uploadResult is a
	 * Responses.UploadedFile; a null or other result fails instanceof and is skipped. For three
	 * images where the second failed, the result is a two-element array with the first and third
	 * URLs. An empty list gives "[]".
	 */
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
	 * Writing or editing a comment in global mode. A new comment sends no id.
	 */
	public static Request<Responses.CommentResponse> create(Comment comment) {
		// A refCommentId above 0 marks a reply and is sent; 0 or less sends null. Unlike
		// CommentEditRequest.create, this sends targetMemberId and no member level.
		return Request.post(ArticleRequests.api("/cafe/articles/comments"), Responses.CommentResponse.class,
			"articleId", comment.articleId,
			"commentId", comment.isNewComment() ? null : comment.id,
			"content", comment.content,
			"refCommentId", comment.refCommentId > 0 ? comment.refCommentId : null,
			"targetMemberId", comment.targetUserId);
	}

	/**
	 * pageSize articles of the menu, newest first. lastArticleId is the last article id of the previous page, -1 for the first.
	 * menuId 0 means all menus.
	 */
	public static Request<Responses.ArticleListResponse> listArticles(int menuId, int lastArticleId, int pageSize) {
		// Pages by article id rather than page number: pass the last id of the previous page to
		// continue.
		return Request.get(ArticleRequests.api("/articles"), Responses.ArticleListResponse.class,
			"menuId", menuId, "lastArticleId", lastArticleId, "pageSize", pageSize);
	}

	/**
	 * Articles with keyword in the title or body. page starts at 1; sortType 0 is newest first, 1 is by views.
	 */
	public static Request<Responses.ArticleListResponse> searchArticles(int menuId, String keyword, int page, int pageSize,
		int sortType) {
		// Unlike listArticles, this pages by number, so later pages repeat the same keyword and
		// sortType with page 2, 3 and so on.
		return Request.get(ArticleRequests.api("/articles/search"), Responses.ArticleListResponse.class,
			"menuId", menuId, "keyword", keyword, "page", page, "pageSize", pageSize, "sort", sortType);
	}

	/**
	 * One page of articles under a fixed condition (query "A": popular articles of all menus). There is no next page.
	 */
	public static Request<Responses.ArticleListResponse> queryArticles(String query) {
		return Request.get(ArticleRequests.api("/articles/query"), Responses.ArticleListResponse.class, "query", query);
	}

	/**
	 * Global mode's article web page. The web view opens this URL with the request's headers. language is the page language.
	 */
	public static Request<Response> getArticle(int articleId, LanguageCode language) {
		// Built on cafeUrl rather than apiUrl because a web view loads this page, and the body is
		// read as the base Response type. lang is the LanguageCode's getCode() value.
		return Request.get(SdkConfig.getServerUrls().cafeUrl + "/cafe/articles/page", Response.class,
			"articleId", articleId, "lang", language.getCode());
	}

	/** Global mode: whether the member may comment on this article, and whether they are a cafe member. */
	public static Request<Responses.ArticleInfoResponse> getArticleInfo(int articleId) {
		return Request.get(ArticleRequests.api("/cafe/articles/info"), Responses.ArticleInfoResponse.class, "articleId", articleId);
	}

	/** Global mode: turns the member's like on, or off if it is on. */
	public static Request<Responses.LikeResponse> like(int articleId) {
		// Sends only articleId; the resulting like state is read from LikeResponse.
		return Request.post(ArticleRequests.api("/cafe/articles/like"), Responses.LikeResponse.class, "articleId", articleId);
	}

	/** Global mode: one page of comments (replies included, oldest first). page starts at 1; 0 is the last page. */
	public static Request<Responses.CommentsResponse> getComments(int articleId, int page) {
		// Same path as create's POST above, but as a GET with a page number.
		return Request.get(ArticleRequests.api("/cafe/articles/comments"), Responses.CommentsResponse.class,
			"articleId", articleId, "page", page);
	}

	/** Global mode: the writer deletes a comment with its replies. */
	public static Request<Responses.DeleteCommentResponse> deleteComment(Comment comment) {
		return Request.post(ArticleRequests.api("/cafe/articles/comments/delete"), Responses.DeleteCommentResponse.class,
			"articleId", comment.articleId, "commentId", comment.id);
	}

	/**
	 * Profile of a member (memberId) that comes with the first page of that member's typeName list.
	 */
	public static Request<Responses.ProfileResponse> ofMember(String typeName, String memberId) {
		// A null memberId is how ofMine asks for the logged-in member.
		return Request.get(ArticleRequests.api("/members/articles"), Responses.ProfileResponse.class, "type", typeName, "memberId", memberId);
	}

	/** The logged-in member's own profile. */
	public static Request<Responses.ProfileResponse> ofMine(String typeName) {
		return ofMember(typeName, null);
	}

	/**
	 * One page of a member's articles (written, commented, liked). The next page comes with pageValue in pageParamName.
	 */
	public static Request<Responses.ArticleListResponse> getProfileArticles(String typeName, String pageValue, String pageParamName,
		String memberId) {
		// pageParamName is itself the parameter name, so each list can page by its own key. Pass
		// the name and value the previous page gave. Same path as ofMember, but the response is
		// read as an article list.
		return Request.get(ArticleRequests.api("/members/articles"), Responses.ArticleListResponse.class,
			"type", typeName, pageParamName, pageValue, "memberId", memberId);
	}

	/** Content of the cafe info screen. */
	public static Request<Responses.CafeDetail> cafeInfo() {
		return Request.get(ArticleRequests.api("/cafe/detail"), Responses.CafeDetail.class);
	}
}
