package com.naver.glink.android.sdk.api.requests;

import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.model.Comment;
import com.naver.plug.android.core.api.request.Request;

/**
 * 게시글 목록과 게시글 요청.
 */
public class ArticleListRequest {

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
}
