package com.naver.glink.android.sdk;

import com.naver.glink.android.sdk.util.bus.EventBus;
import com.naver.plug.android.core.util.BusEvent;
import android.content.Intent;
import android.net.Uri;

/**
 * 게시글에 생긴 일을 호스트와 다른 화면에 알린다.
 */
public class ArticleNotifier {

	/** 호스트가 받는 알림. */
	public interface OnArticleWrittenListener {
		void onArticleWritten(int menuId, int imageCount, int videoCount);
	}

	private static OnArticleWrittenListener onArticleWrittenListener;

	public static void setOnArticleWrittenListener(OnArticleWrittenListener listener) {
		onArticleWrittenListener = listener;
	}

	/** 새 글을 썼다. 붙인 사진과 동영상 수를 함께 알린다. */
	public static void notifyArticleWritten(int menuId, int imageCount, int videoCount) {
		if (onArticleWrittenListener != null) {
			onArticleWrittenListener.onArticleWritten(menuId, imageCount, videoCount);
		}
	}

	/** 게시글이 바뀌었다: 새 댓글이 달렸거나 투표를 했다. */
	public static void notifyChanged(int articleId) {
		EventBus.post(new ArticleChangedEvent(articleId));
	}

	public static class ArticleChangedEvent extends BusEvent {
		public final int articleId;

		ArticleChangedEvent(int articleId) {
			this.articleId = articleId;
		}
	}

	/**
	 * 배너에 걸린 앱 스킴을 호스트에 넘긴다. 그 스킴의 intent filter 를 가진 호스트(또는 다른 앱)의 화면이 받는다.
	 */
	public static void launchAppScheme(String appScheme) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appScheme));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		SdkConfig.getContext().startActivity(intent);
	}

	/** 게시글 목록이 통째로 바뀌었을 수 있다 (카페에 가입해 볼 수 있는 글이 달라지는 때). */
	public static void notifyArticlesChanged() {
		EventBus.post(new ArticlesChangedEvent());
	}

	public static class ArticlesChangedEvent extends BusEvent {
	}
}
