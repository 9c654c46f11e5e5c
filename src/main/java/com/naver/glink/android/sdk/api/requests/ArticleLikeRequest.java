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
 * 게시글의 좋아요. 좋아요 수와 내가 눌렀는지를 받거나, 눌러서 켜고 끈다. 결과는 {@link LikeEvent}로 버스에 간다.
 */
public class ArticleLikeRequest {

	/** 좋아요 상태와 누른 회원들의 별명. */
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
		/** 보는 회원이 좋아요를 눌렀다. */
		public final boolean isReacted;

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

		/** 지금 좋아요 상태를 받아 알린다. */
		public void send(Context context) {
			likes(articleId).execute(context, listener(context));
		}

		/** 좋아요를 켜거나, 이미 눌렀으면 끈다. */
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
					if (error.hasErrorMessage()) {
						Toast.makeText(context, error.errorMessage, Toast.LENGTH_SHORT).show();
					}
				}
			};
		}
	}
}
