package com.naver.glink.android.sdk.api.requests;

import com.google.gson.Gson;
import com.naver.glink.android.sdk.model.Comment;
import com.naver.plug.android.core.api.Response;
import com.naver.plug.android.core.api.request.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * 게시글의 댓글과 답글: 목록, 쓰기, 고치기, 지우기. 목록은 쪽마다 {@link #PAGE_SIZE}개씩, 오래된 것이 1쪽이다.
 * 쪽 번호를 0 이하로 주면 가장 새 쪽이 온다.
 */
public class CommentEditRequest {
	public static final int PAGE_SIZE = 20;

	public static Request<CommentListRequest> listComments(int articleId, int page) {
		return Request.get(ArticleRequests.api("/articles/comments"), CommentListRequest.class,
			"articleId", articleId, "page", page);
	}

	public static Request<CommentListRequest> listReplies(int articleId, int parentCommentNo, int page) {
		return Request.get(ArticleRequests.api("/articles/comments/replies"), CommentListRequest.class,
			"articleId", articleId, "commentNo", parentCommentNo, "page", page);
	}

	/**
	 * 새 댓글이면 쓰고, 아니면 그 댓글의 내용을 고친다. memberLevel 은 쓰는 회원의 등급으로, 댓글에 함께 남는다.
	 */
	public static Request<CommentEditResponse> create(Comment comment, int memberLevel) {
		return Request.post(ArticleRequests.api("/articles/comments"), CommentEditResponse.class,
			"articleId", comment.articleId,
			"commentNo", comment.isNewComment() ? null : comment.id,
			"content", comment.content,
			"refCommentNo", comment.refCommentId > 0 ? comment.refCommentId : null,
			"targetUserId", comment.targetUserId,
			"targetUserName", comment.targetUserName,
			"memberLevel", memberLevel);
	}

	public static Request<CommentEditResponse> delete(int articleId, CommentListRequest.CommentItem comment) {
		return Request.post(ArticleRequests.api("/articles/comments/delete"), CommentEditResponse.class,
			"articleId", articleId, "commentNo", comment.commentNo);
	}

	/** 댓글 한 쪽. */
	public static class CommentListRequest extends Response {
		public boolean success;
		public CommentListResult result;

		public static class CommentListResult {
			public List<CommentItem> commentList = new ArrayList<>();
			public PageModel pageModel;

			/**
			 * 새 쪽에서 오래된 쪽으로 거슬러 갈 때 마지막 쪽, 곧 더 오래된 쪽이 없는 쪽이다.
			 */
			public boolean isLastPage() {
				return pageModel.prevPage <= 0;
			}
		}

		/** 이 쪽과 앞뒤 쪽 번호. 없는 쪽은 0. */
		public static class PageModel {
			public int page;
			public int prevPage;
			public int nextPage;
		}

		/** 게시글의 댓글 수 (답글 포함). */
		public static class CommentPageInfo {
			public int total;
		}

		public static class CommentItem {
			public int commentNo;
			public int parentCommentNo;
			public String content;
			public String userIdNo;
			public String userName;
			public int memberLevel;
			public long writeDate;
			public int replyCount;
			public String targetUserName;
			/** 보는 회원이 쓴 댓글이다. */
			public boolean isWriter;
			/** 지워진 댓글이다. */
			public boolean deleted;

			public String getUserId() {
				return userIdNo;
			}

			public String getUserName() {
				return userName;
			}

			public String getContent() {
				return content;
			}

			public boolean isValid() {
				return !deleted;
			}

			/** 답글의 가장 새 쪽. */
			public int getReplyPage() {
				return (replyCount + PAGE_SIZE - 1) / PAGE_SIZE;
			}

			public String toJsonString() {
				return new Gson().toJson(this);
			}
		}
	}

	/** 쓰기, 고치기, 지우기의 결과. */
	public static class CommentEditResponse extends Response {
		public boolean success;
		public CommentWriteData result;

		public String getErrorMessage() {
			return getError() == null ? null : getError().errorMessage;
		}

		/**
		 * comment 는 쓰거나 고치거나 지운 댓글, parent 는 답글일 때 그 원 댓글(답글 수가 바뀐 채), count 는
		 * 게시글의 댓글 수다.
		 */
		public static class CommentWriteData {
			public CommentListRequest.CommentItem comment;
			public CommentListRequest.CommentItem parent;
			public CommentListRequest.CommentPageInfo count;
		}
	}
}
