package com.naver.glink.android.sdk.ui.profile.articles;

/**
 * 프로필의 목록 종류: 쓴 글, 쓴 댓글, 좋아요한 글, 라이브.
 */
public class ProfileTab {

	public enum Type {
		WRITE, COMMENT, LIKE, STREAMING
	}
}
