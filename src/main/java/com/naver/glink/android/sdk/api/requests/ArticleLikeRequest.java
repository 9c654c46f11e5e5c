/*
 * Reads and toggles an article's like through one endpoint: a GET reads the state and a POST
 * toggles it. Builder holds the article id, and send and like each execute their request with a
 * fresh listener. On success the listener posts a LikeEvent on the event bus; on failure it shows
 * the server's message as a toast. Screens learn the result only through the bus, since neither
 * method returns anything.
 */
package com.naver.glink.android.sdk.api.requests;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.naver.glink.android.sdk.util.bus.EventBus;
import com.naver.plug.android.core.api.PlugError;
import com.naver.plug.android.core.api.Response;
import com.naver.plug.android.core.api.request.Request;
import com.naver.plug.android.core.api.request.RequestListener;
import com.naver.plug.android.core.util.BusEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * An article's likes. Gets the like count and whether I liked it, or toggles it. Results go to the bus as {@link LikeEvent}.
 */
public class ArticleLikeRequest {

	/** Like state and the nicknames of the members who liked. */
	public static Request<LikeResponse> likes(int articleId) {
		return Request.get(ArticleRequests.api("/articles/like"), LikeResponse.class, "articleId", articleId);
	}

	public static class LikeResponse extends Response {
		public int articleId;
		public int count;
		public boolean isReacted;
		public List<String> members = new ArrayList<>();
	}

	public static class LikeEvent extends BusEvent {
		public final int articleId;
		public final int count;
		/** The viewing member liked it. */
		public final boolean isReacted;

		/**
		 * Copies only the id, count and flag; the members list in the reply does not reach
		 * subscribers.
		 */
		LikeEvent(LikeResponse response) {
			this.articleId = response.articleId;
			this.count = response.count;
			this.isReacted = response.isReacted;
		}
	}

	public static class Builder {
		private final int articleId;

		public Builder(int articleId) {
			this.articleId = articleId;
		}

		/** Gets the current like state and posts it. */
		public void send(Context context) {
			likes(articleId).execute(context, listener(context));
		}

		/** Likes, or unlikes if already liked. */
		public void like(Context context) {
			Request.post(ArticleRequests.api("/articles/like"), LikeResponse.class, "articleId", articleId)
				.showProgress(true)
				.checkNetworkConnected(true)
				.execute(context, listener(context));
		}

		private RequestListener<LikeResponse> listener(final Context context) {
			return new RequestListener<LikeResponse>() {
				@Override
				public void onSuccess(@NonNull LikeResponse response) {
					EventBus.post(new LikeEvent(response));
				}

				@Override
				public void onFailure(@NonNull PlugError error) {
					// A failure with no server message is dropped with no feedback to the user.
					if (error.hasErrorMessage()) {
						Toast.makeText(context, error.errorMessage, Toast.LENGTH_SHORT).show();
					}
				}
			};
		}
	}
}
