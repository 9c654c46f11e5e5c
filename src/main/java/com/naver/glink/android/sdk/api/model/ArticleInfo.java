/*
 * Reply of the article-info request, read as public fields. It holds the article's text and
 * counts, its writer, and the viewer's permissions. isLikeable and isCommentWritable are paired
 * with likeAuthDesc and commentAuthDesc notes that explain a refusal.
 */
package com.naver.glink.android.sdk.api.model;

import com.naver.plug.android.core.api.Response;

/**
 * One article and what the viewing member may do with it. Notes for missing permissions come in *AuthDesc.
 */
public class ArticleInfo extends Response {
	public int articleId;
	public String subject;
	public String content;
	public String writerId;
	public String writerName;
	public int writerLevel;
	public long writeDate;
	public int likeCount;
	public int commentCount;
	public boolean isWriter;
	public boolean isLikeable;
	public boolean isCommentWritable;
	public String likeAuthDesc;
	public String commentAuthDesc;
	/** The viewing member's cafe level. */
	public int cafeMemberLevel;
}
