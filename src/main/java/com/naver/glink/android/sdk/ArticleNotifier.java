/*
 * Sends article news two ways. New-article notices go straight to one static host listener.
 * Changes to one article, or to the whole list, are posted on the event bus for subscribed
 * screens. launchAppScheme instead hands a URI to the system as a view intent. The listener is
 * shared static state, so setting a new one replaces the old, and setting null stops write
 * notices.
 */
package com.naver.glink.android.sdk;

import com.naver.glink.android.sdk.util.bus.EventBus;
import com.naver.plug.android.core.util.BusEvent;
import android.content.Intent;
import android.net.Uri;

/**
 * Tells the host and other screens what happened to an article.
 */
public class ArticleNotifier {

	/** Notices the host gets. */
	public interface OnArticleWrittenListener {
		void onArticleWritten(int menuId, int imageCount, int videoCount);
	}

	private static OnArticleWrittenListener onArticleWrittenListener;

	public static void setOnArticleWrittenListener(OnArticleWrittenListener listener) {
		onArticleWrittenListener = listener;
	}

	/** A new article was written. Also tells the number of attached photos and videos. */
	public static void notifyArticleWritten(int menuId, int imageCount, int videoCount) {
		// With no listener set, the notice is dropped; nothing is kept for a listener set later.
		if (onArticleWrittenListener != null) {
			onArticleWrittenListener.onArticleWritten(menuId, imageCount, videoCount);
		}
	}

	/** An article changed: a new comment was added or a vote was cast. */
	public static void notifyChanged(int articleId) {
		// Each call posts a new event carrying only the id, so subscribers must reload the article
		// to see what changed.
		EventBus.post(new ArticleChangedEvent(articleId));
	}

	public static class ArticleChangedEvent extends BusEvent {
		public final int articleId;

		ArticleChangedEvent(int articleId) {
			this.articleId = articleId;
		}
	}

	/**
	 * Passes an app scheme set on a banner to the host. The screen of the host (or another app) with that scheme's intent filter gets it.
	 */
	public static void launchAppScheme(String appScheme) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appScheme));
		// The stored context is the application context from SdkConfig.init, not an Activity, so
		// starting an activity from it needs a new task; before init it is null.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		SdkConfig.getContext().startActivity(intent);
	}

	/** The article list may have changed as a whole (when joining the cafe changes which articles can be seen). */
	public static void notifyArticlesChanged() {
		EventBus.post(new ArticlesChangedEvent());
	}

	public static class ArticlesChangedEvent extends BusEvent {
	}
}
