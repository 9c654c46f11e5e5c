/*
 * A bus event carrying only an article id. Receivers match their rows by articleId, whether the
 * article was edited or deleted.
 */
package com.naver.glink.android.sdk.ui.article.event;

import com.naver.plug.android.core.util.BusEvent;

/**
 * An article was changed or deleted. The article screen posts it on the bus, and lists drop that article's row.
 */
public class ArticleUpdatedEvent extends BusEvent {
	public final int articleId;

	public ArticleUpdatedEvent(int articleId) {
		this.articleId = articleId;
	}
}
