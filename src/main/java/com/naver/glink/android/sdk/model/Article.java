/*
 * Plain data for one row of an article list, filled from server results. Counts and likeIt are
 * public mutable fields, so other screens' notices can update a row in place. images and videos
 * start as empty lists.
 */
package com.naver.glink.android.sdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One article of an article list. Like and comment counts are updated in the list from other screens' notices.
 */
public class Article extends BaseModel {
	public int articleId;
	public int menuId;
	public String subject;
	public String writerNickname;
	/** Time written (ms) */
	public long writeDate;
	public int readCount;
	public int commentCount;
	public int likeCount;
	public boolean likeIt;
	/** In a member's liked list, when that member liked it. It is the key of the next page. */
	public String likedItDateTime;
	/** Urls of the article's images and videos. */
	public List<String> images = new ArrayList<>();
	public List<String> videos = new ArrayList<>();
}
