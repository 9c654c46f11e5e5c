package com.naver.glink.android.sdk.ui.article.event;

import com.naver.plug.android.core.util.BusEvent;

/**
 * 게시글이 바뀌거나 지워졌다. 게시글 화면이 버스로 보내고, 목록은 그 글의 행을 뺀다.
 */
public class ArticleUpdatedEvent extends BusEvent {
	public final int articleId;

	public ArticleUpdatedEvent(int articleId) {
		this.articleId = articleId;
	}
}
