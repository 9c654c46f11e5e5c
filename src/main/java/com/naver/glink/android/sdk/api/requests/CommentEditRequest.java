/*
 * Builds the article comment requests and defines the JSON shapes they return. listComments and
 * listReplies return CommentListResponse pages. create and delete return a CommentEditResponse
 * whose result carries the changed comment, its parent for a reply and the new total, so a screen
 * can update without reloading. Paths are prefixed by ArticleRequests.api. PAGE_SIZE is also used
 * by CommentItem.getReplyPage to work out the newest reply page.
 */
package com.naver.glink.android.sdk.api.requests;

import com.google.gson.Gson;
import com.naver.glink.android.sdk.model.Comment;
import com.naver.plug.android.core.api.Response;
import com.naver.plug.android.core.api.request.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * An article's comments and replies: list, write, edit, delete. Lists come {@link #PAGE_SIZE} per page, the oldest on page 1.
 * A page number of 0 or less gets the newest page.
 */
public class CommentEditRequest {
	public static final int PAGE_SIZE = 20;

	public static Request<CommentListResponse> listComments(int articleId, int page) {
		return Request.get(ArticleRequests.api("/articles/comments"), CommentListResponse.class,
			"articleId", articleId, "page", page);
	}

	/**
	 * parentCommentNo picks the comment whose replies are listed; page uses the same numbering as
	 * listComments.
	 */
	public static Request<CommentListResponse> listReplies(int articleId, int parentCommentNo, int page) {
		return Request.get(ArticleRequests.api("/articles/comments/replies"), CommentListResponse.class,
			"articleId", articleId, "commentNo", parentCommentNo, "page", page);
	}

	/**
	 * Writes a new comment, or else edits that comment's content. memberLevel is the writer's level, kept with the comment.
	 */
	public static Request<CommentEditResponse> create(Comment comment, int memberLevel) {
		// A new comment sends a null commentNo. A refCommentId above 0 makes it a reply; otherwise
		// refCommentNo is null.
		return Request.post(ArticleRequests.api("/articles/comments"), CommentEditResponse.class,
			"articleId", comment.articleId,
			"commentNo", comment.isNewComment() ? null : comment.id,
			"content", comment.content,
			"refCommentNo", comment.refCommentId > 0 ? comment.refCommentId : null,
			"targetUserId", comment.targetUserId,
			"targetUserName", comment.targetUserName,
			"memberLevel", memberLevel);
	}

	/**
	 * Only commentNo is taken from the item; articleId comes from the caller.
	 */
	public static Request<CommentEditResponse> delete(int articleId, CommentListResponse.CommentItem comment) {
		return Request.post(ArticleRequests.api("/articles/comments/delete"), CommentEditResponse.class,
			"articleId", articleId, "commentNo", comment.commentNo);
	}

	/** One page of comments. */
	public static class CommentListResponse extends Response {
		public boolean success;
		public CommentListResult result;

		public static class CommentListResult {
			public List<CommentItem> commentList = new ArrayList<>();
			public PageModel pageModel;

			/**
			 * The last page when going back from newer to older pages, i.e. the page with no older page.
			 */
			public boolean isLastPage() {
				// prevPage is 0 when no older page exists, so page 1 reports last; a negative
				// value also counts as last.
				return pageModel.prevPage <= 0;
			}
		}

		/** This page and the previous and next page numbers. 0 for a missing page. */
		public static class PageModel {
			public int page;
			public int prevPage;
			public int nextPage;
		}

		/** The article's comment count (replies included). */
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
			/** The viewing member wrote this comment. */
			public boolean isWriter;
			/** The comment is deleted. */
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

			/**
			 * Only the deleted flag is checked.
			 */
			public boolean isValid() {
				return !deleted;
			}

			/** The newest page of the replies. */
			public int getReplyPage() {
				// Ceiling division of replyCount by PAGE_SIZE. 41 replies give (41 + 19) / 20 = 3
				// and 40 give 2. 0 replies give 0, which the class rule treats as the newest page.
				return (replyCount + PAGE_SIZE - 1) / PAGE_SIZE;
			}

			public String toJsonString() {
				// Serializes every field of this item with a new default Gson each call.
				return new Gson().toJson(this);
			}
		}
	}

	/** Result of write, edit and delete. */
	public static class CommentEditResponse extends Response {
		public boolean success;
		public CommentWriteData result;

		public String getErrorMessage() {
			// null when the response carries no error.
			return getError() == null ? null : getError().errorMessage;
		}

		/**
		 * comment is the written, edited or deleted comment, parent is the original comment for a reply (with its reply count
		 * changed), count is the article's comment count.
		 */
		public static class CommentWriteData {
			public CommentListResponse.CommentItem comment;
			public CommentListResponse.CommentItem parent;
			public CommentListResponse.CommentPageInfo count;
		}
	}
}
