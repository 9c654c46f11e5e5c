package com.naver.glink.android.sdk.ui.article;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.requests.ArticleActionRequests;
import com.naver.glink.android.sdk.ui.AlertDialogFragmentView;
import com.naver.glink.android.sdk.ui.article.event.ArticleUpdatedEvent;
import com.naver.glink.android.sdk.ui.parent.PlugFragmentView;
import com.naver.glink.android.sdk.ui.tabs.TabNavigator;
import com.naver.glink.android.sdk.ui.write.model.WritingArticle;
import com.naver.glink.android.sdk.util.bus.EventBus;
import com.naver.plug.android.core.api.PlugError;
import com.naver.plug.android.core.api.Response;
import com.naver.plug.android.core.api.request.RequestListener;

/**
 * 쓴 회원이 게시글을 고치거나 지운다. 두 게시글 화면(plug 모드의 목록, 글로벌 모드의 웹뷰)이 함께 쓴다.
 */
public class ArticleEditor {

	/**
	 * 글쓰기 화면에서 게시글을 고친다.
	 */
	public static void openEditor(Context context, int articleId) {
		TabNavigator.showWrite(WritingArticle.editArticle(articleId));
	}

	/**
	 * confirmed 가 false 이면 먼저 묻고, 확인하면 true 로 다시 불린다. 지워지면 목록에 알리고 게시글을 떠난다.
	 */
	public static void deleteArticle(final Context context, final PlugFragmentView fragment, final int articleId, boolean confirmed) {
		if (!confirmed) {
			AlertDialogFragmentView.createMessageDialog(context, context.getString(R.string.delete_confirm_message))
				.setListener(new AlertDialogFragmentView.ButtonClickListener() {
					@Override
					public void notifyPositive(DialogInterface dialog, int which) {
						deleteArticle(context, fragment, articleId, true);
					}
				}).show();
			return;
		}
		ArticleActionRequests.deleteArticle(articleId)
			.showProgress(true)
			.checkNetworkConnected(true)
			.execute(context, new RequestListener<Response>() {
				@Override
				public void onSuccess(@NonNull Response response) {
					EventBus.post(new ArticleUpdatedEvent(articleId));
					TabNavigator.popToRoot();
				}

				@Override
				public void onFailure(@NonNull PlugError error) {
					fragment.showError(error);
				}
			});
	}
}
