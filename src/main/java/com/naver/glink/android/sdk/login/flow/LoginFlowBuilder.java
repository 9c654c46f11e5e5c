/*
 * Drives a login. setMessage and setInteractive configure it, and start either logs in at once or
 * first shows a confirm dialog. A subclass's login override performs the backend login and reports
 * through onLoginFinished. On success, per-member cached responses are cleared and a LoginResult
 * event is posted before the optional OnLoggedInListener hears the outcome.
 */
package com.naver.glink.android.sdk.login.flow;

import android.content.Context;
import android.content.DialogInterface;
import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.api.requests.ArticleRequests;
import com.naver.glink.android.sdk.login.LoginHelper;
import com.naver.glink.android.sdk.ui.AlertDialogFragmentView;
import com.naver.glink.android.sdk.ui.parent.plugfragment.DialogFragmentManager;
import com.naver.glink.android.sdk.util.bus.EventBus;

/**
 * The login flow. With a message and interactive, it asks first and logs in when confirmed.
 */
public abstract class LoginFlowBuilder {
	private final Glink.OnLoggedInListener onLoggedInListener;
	private String message;
	private AlertDialogFragmentView.ButtonClickListener messageListener;
	private boolean interactive = true;

	protected LoginFlowBuilder() {
		this(null);
	}

	protected LoginFlowBuilder(Glink.OnLoggedInListener onLoggedInListener) {
		this.onLoggedInListener = onLoggedInListener;
	}

	public LoginFlowBuilder setMessage(String message, AlertDialogFragmentView.ButtonClickListener listener) {
		this.message = message;
		this.messageListener = listener;
		return this;
	}

	public LoginFlowBuilder setInteractive(boolean interactive) {
		this.interactive = interactive;
		return this;
	}

	public void start() {
		// The activity from the dialog manager, kept final so the dialog callback can reuse it.
		final Context context = DialogFragmentManager.getInstance().getActivity();
		// With no message, or when not interactive, the dialog is skipped even if a message was
		// set.
		if (message == null || !interactive) {
			login(context);
			return;
		}
		AlertDialogFragmentView.createMessageDialog(context, message)
			.setListener(new AlertDialogFragmentView.ButtonClickListener(messageListener) {
				// Only the positive button starts the login; other buttons end the flow without
				// onLoginFinished being called.
				@Override
				public void notifyPositive(DialogInterface dialog, int which) {
					super.notifyPositive(dialog, which);
					login(context);
				}
			})
			.show();
	}

	/**
	 * Differs per login backend. Calls {@link #onLoginFinished(boolean)} when done.
	 */
	protected void login(Context context) {
	}

	protected void onLoginFinished(boolean success) {
		// A failed login posts nothing and keeps the cached responses, but the listener still
		// hears false.
		if (success) {
			// Drops the responses that differ per member (live authority and so on), then notifies. Same as logout.
			ArticleRequests.clear();
			EventBus.post(new LoginHelper.LoginResult(true));
		}
		if (onLoggedInListener != null) {
			onLoggedInListener.onLoggedIn(success);
		}
	}
}
