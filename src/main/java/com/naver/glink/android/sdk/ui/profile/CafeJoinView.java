/*
 * Builds its content on construction and wires two buttons. Join sends a cafe join request with a
 * progress indicator and reports the outcome to the listener; logout only tells the listener.
 * setError fills in the reason text and the button label, and setup fills in the cafe name.
 */
package com.naver.glink.android.sdk.ui.profile;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.requests.ArticleActionRequests;
import com.naver.glink.android.sdk.util.ClickListener;
import com.naver.plug.android.core.api.PlugError;
import com.naver.plug.android.core.api.Response;
import com.naver.plug.android.core.api.request.RequestListener;

/**
 * Join notice laid over the profile of a member who has not joined the cafe (or not agreed to the terms): join and logout buttons.
 */
public class CafeJoinView extends FrameLayout {

	public interface CafeJoinListener {
		void onJoined(Response response);

		void onJoinFailed(PlugError error);

		void onLogoutClicked();
	}

	/**
	 * May stay null; join results and logout taps are then dropped.
	 */
	private CafeJoinListener cafeJoinListener;

	public CafeJoinView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_cafe_join, this, true);
		findViewById(R.id.join).setOnClickListener(new ClickListener() {
			@Override
			public void onClicked(View v) {
				join();
			}
		});
		findViewById(R.id.logout).setOnClickListener(new ClickListener() {
			@Override
			public void onClicked(View v) {
				if (cafeJoinListener != null) {
					cafeJoinListener.onLogoutClicked();
				}
			}
		});
	}

	/**
	 * Shows why joining is needed. If agreeing to the terms is needed, the button changes to match.
	 */
	public void setError(Context context, PlugError error) {
		((TextView) findViewById(R.id.join_message)).setText(error.errorMessage);
		((Button) findViewById(R.id.join)).setText(error.isAgreeTermsError() ? R.string.agree_terms : R.string.join_cafe);
	}

	/**
	 * Shows the cafe name in view. Does nothing when not attached to the window.
	 */
	public void setup(Context context, CafeJoinView view, Responses.CafeInfoResponse cafeInfo, boolean attached) {
		// The name goes into the view passed in, not into this one; a null cafeInfo is skipped, as
		// is a detached view.
		if (!attached || cafeInfo == null) {
			return;
		}
		((TextView) view.findViewById(R.id.cafe_name)).setText(cafeInfo.cafeName);
	}

	public void setCafeJoinListener(CafeJoinListener cafeJoinListener) {
		this.cafeJoinListener = cafeJoinListener;
	}

	private void join() {
		// The same join request is sent whether the button reads join or agree to terms; setError
		// changes only the label.
		ArticleActionRequests.joinCafe().showProgress(true).execute(getContext(), new RequestListener<Response>() {
			@Override
			public void onSuccess(@NonNull Response response) {
				if (cafeJoinListener != null) {
					cafeJoinListener.onJoined(response);
				}
			}

			@Override
			public void onFailure(@NonNull PlugError error) {
				if (cafeJoinListener != null) {
					cafeJoinListener.onJoinFailed(error);
				}
			}
		});
	}
}
