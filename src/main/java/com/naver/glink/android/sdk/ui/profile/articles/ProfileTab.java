package com.naver.glink.android.sdk.ui.profile.articles;

/**
 * 프로필의 목록 종류: 쓴 글, 쓴 댓글, 좋아요한 글, 라이브.
 */
public class ProfileTab {

	public enum Type {
		WRITE("write"), COMMENT("comment"), LIKE("like"), STREAMING("live");

		private final String typeName;

		Type(String typeName) {
			this.typeName = typeName;
		}

		/** 회원의 글 목록을 요청할 때 보내는 type 값. */
		public String getTypeName() {
			return typeName;
		}
	}
}
