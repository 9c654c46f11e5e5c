package com.naver.glink.android.sdk.api.model;

import com.naver.plug.android.core.api.Response;

/**
 * 게시글 하나와, 보는 회원이 그 글에 할 수 있는 일. 권한이 없을 때의 안내는 *AuthDesc 에 온다.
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
	/** 보는 회원의 카페 등급. */
	public int cafeMemberLevel;
}
