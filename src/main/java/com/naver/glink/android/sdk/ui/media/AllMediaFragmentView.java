package com.naver.glink.android.sdk.ui.media;

import com.naver.glink.android.sdk.api.response.ArticleMedia;

/**
 * 모든 미디어 화면. 지금은 뷰어가 돌려주는 이벤트만 있다.
 */
public class AllMediaFragmentView {

	/**
	 * 뷰어가 닫히거나 끌릴 때 보고 있던 미디어. 목록이 그 자리로 간다.
	 */
	public static class AllMediaSelectedEvent {
		public final ArticleMedia media;

		public AllMediaSelectedEvent(ArticleMedia media) {
			this.media = media;
		}
	}
}
