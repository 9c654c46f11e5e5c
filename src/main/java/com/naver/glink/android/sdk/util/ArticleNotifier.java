package com.naver.glink.android.sdk.util;

import com.naver.glink.android.sdk.util.bus.EventBus;
import com.naver.plug.android.core.util.BusEvent;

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

	/** 게시글에 새 댓글이 달렸다. */
	public static void notifyChanged(int articleId) {
		EventBus.post(new ArticleChangedEvent(articleId));
	}

	public static class ArticleChangedEvent extends BusEvent {
		public final int articleId;

		ArticleChangedEvent(int articleId) {
			this.articleId = articleId;
		}
	}
}
