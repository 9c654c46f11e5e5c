package com.naver.glink.android.sdk.model;

/**
 * 쓰거나 고칠 댓글. id 가 -1 이면 새 댓글이다. refCommentId 는 답글이 달릴 댓글(-1 이면 없음),
 * target 은 답글이 가리키는 회원이다.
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

	/** 답글이 아닌 댓글. */
	public static Comment newComment(int id, int articleId) {
		return newComment(id, articleId, -1, null);
	}
}
