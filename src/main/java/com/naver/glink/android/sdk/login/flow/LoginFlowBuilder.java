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
 * 로그인 흐름. 메시지가 있고 interactive이면 먼저 묻고, 확인을 누르면 로그인한다.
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
		final Context context = DialogFragmentManager.getInstance().getActivity();
		if (message == null || !interactive) {
			login(context);
			return;
		}
		AlertDialogFragmentView.createMessageDialog(context, message)
			.setListener(new AlertDialogFragmentView.ButtonClickListener(messageListener) {
				@Override
				public void notifyPositive(DialogInterface dialog, int which) {
					super.notifyPositive(dialog, which);
					login(context);
				}
			})
			.show();
	}

	/**
	 * 로그인 백엔드마다 다르다. 끝나면 {@link #onLoginFinished(boolean)}을 부른다.
	 */
	protected void login(Context context) {
	}

	protected void onLoginFinished(boolean success) {
		if (success) {
			// 회원에 따라 다른 응답(라이브 권한 등)을 버린 뒤 알린다. 로그아웃과 같다.
			ArticleRequests.clear();
			EventBus.post(new LoginHelper.LoginResult(true));
		}
		if (onLoggedInListener != null) {
			onLoggedInListener.onLoggedIn(success);
		}
	}
}
