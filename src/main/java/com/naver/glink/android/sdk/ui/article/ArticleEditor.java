/*
 * Offers two static entry points for a writer's own article. openEditor passes the article id to
 * the writing screen in edit mode through TabNavigator. deleteArticle runs in two passes: called
 * unconfirmed, it only shows a dialog whose positive button calls it again with confirmed true.
 * The confirmed pass sends the delete request with a progress indicator and a network check. On
 * success it posts ArticleUpdatedEvent so lists drop the row, then pops the tab to its root. On
 * failure the error goes to the fragment and the screen stays.
 */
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
 * The writer edits or deletes an article. Shared by both article screens (plug mode's list, global mode's web view).
 */
public class ArticleEditor {

	/**
	 * Edits the article on the writing screen.
	 */
	public static void openEditor(Context context, int articleId) {
		TabNavigator.showWrite(WritingArticle.editArticle(articleId));
	}

	/**
	 * When confirmed is false, asks first and is called again with true on confirm. Once deleted, tells the list and leaves the article.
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
			// Returning here keeps the request from being sent before the member confirms.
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
