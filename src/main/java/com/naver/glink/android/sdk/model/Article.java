package com.naver.glink.android.sdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 게시글 목록의 한 글. 좋아요와 댓글 수는 다른 화면의 알림을 받아 목록에서 고친다.
 */
public class Article extends BaseModel {
	public int articleId;
	public int menuId;
	public String subject;
	public String writerNickname;
	/** 쓴 때(ms) */
	public long writeDate;
	public int readCount;
	public int commentCount;
	public int likeCount;
	public boolean likeIt;
	/** 회원의 좋아요 목록에서, 그 회원이 좋아요한 때. 다음 쪽의 기준이 된다. */
	public String likedItDateTime;
	/** Urls of the article's images and videos. */
	public List<String> images = new ArrayList<>();
	public List<String> videos = new ArrayList<>();
}
