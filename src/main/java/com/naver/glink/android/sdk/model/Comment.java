/*
 * Holds what a comment write or edit needs. The ids and reply target are final once built, and
 * only content can change afterwards. Every factory funnels into the one private constructor. The
 * four-argument form leaves targetUserName null, and the two-argument form also passes -1 and
 * null, giving a top-level comment. isNewComment checks the same -1 id marker that callers pass
 * for a comment not yet on the server.
 */
package com.naver.glink.android.sdk.model;

/**
 * A comment to write or edit. An id of -1 means a new comment. refCommentId is the comment the reply goes under (-1 for none),
 * target is the member the reply is addressed to.
 */
public class Comment extends BaseModel {
	public final int id;
	public final int articleId;
	public final int refCommentId;
	public final String targetUserId;
	public final String targetUserName;
	public String content;

	private Comment(int id, int articleId, int refCommentId, String targetUserId, String targetUserName) {
		this.id = id;
		this.articleId = articleId;
		this.refCommentId = refCommentId;
		this.targetUserId = targetUserId;
		this.targetUserName = targetUserName;
	}

	public static Comment newComment(int id, int articleId, int refCommentId, String targetUserId) {
		return newComment(id, articleId, refCommentId, targetUserId, null);
	}

	public static Comment newComment(int id, int articleId, int refCommentId, String targetUserId, String targetUserName) {
		return new Comment(id, articleId, refCommentId, targetUserId, targetUserName);
	}

	public boolean isNewComment() {
		return id == -1;
	}

	/** A comment that is not a reply. */
	public static Comment newComment(int id, int articleId) {
		return newComment(id, articleId, -1, null);
	}
}
