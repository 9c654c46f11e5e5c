/*
 * Drives the nickname and photo part of a profile edit. validateNickname runs on each nickname
 * change and either answers at once or sends one server check at a time. The check still in flight
 * is kept in pendingCheck, so a newer edit cancels it. submitProfile sends the save. Both report
 * through the single callback and call onRequestStart before any server round trip, so the caller
 * can turn the OK button off until an answer arrives.
 */
package com.naver.glink.android.sdk.ui.profile;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.TextUtils;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.requests.ArticleActionRequests;
import com.naver.glink.android.sdk.util.ColoredText;
import com.naver.glink.android.sdk.util.LengthLimitFilter;
import com.naver.plug.android.core.api.PlugError;
import com.naver.plug.android.core.api.Response;
import com.naver.plug.android.core.api.request.Request;
import com.naver.plug.android.core.api.request.RequestListener;

/**
 * Profile edit dialog's nickname check and save. The server decides if a nickname is usable; results go to {@link ProfileModifyCallback}.
 */
public class ProfileModifyController {
	/**
	 * Passed to LengthLimitFilter, which caps the nickname field at 10 by that filter's own way of
	 * counting length.
	 */
	private static final int NICKNAME_MAX_LENGTH = 10;

	public interface ProfileModifyCallback {
		/** A request is sent. The OK button is off until the result comes. */
		void onRequestStart();

		/**
		 * Nickname check result. result is set only when the server checked. message shows in colorResId; enabled is the OK button's state.
		 */
		void onValidated(Responses.ValidationResult result, String message, boolean enabled, int colorResId);

		void onSuccess(Response response);

		void onError(PlugError error);
	}

	private final ProfileModifyCallback callback;
	/**
	 * The nickname check still in flight, or null. It is set only on the path that calls the
	 * server, and cleared on cancel and in onFinally.
	 */
	private Request<Responses.ValidationResult> pendingCheck;

	public ProfileModifyController(ProfileModifyCallback callback) {
		this.callback = callback;
	}

	/** The initial hint under the nickname field. */
	public static CharSequence getValidCheckHint(Context context) {
		return new ColoredText().append(context.getString(R.string.nickname_hint),
			ContextCompat.getColor(context, R.color.nickname_hint)).build();
	}

	public static InputFilter[] getNicknameFilters() {
		return new InputFilter[]{new LengthLimitFilter(NICKNAME_MAX_LENGTH)};
	}

	/**
	 * Only a nickname the user edited (byUserEdit) is checked by the server. The current nickname as is only shows the hint, and the OK
	 * button turns on only when the photo changed (not imageUnchanged). An earlier check in flight is dropped.
	 */
	public void validateNickname(String nickname, boolean imageUnchanged, boolean byUserEdit,
		Responses.ProfileResponse profile, Context context) {
		// Cancelling first means a slow answer for an older nickname cannot overwrite the state
		// shown for the current text.
		if (pendingCheck != null) {
			pendingCheck.cancel();
			pendingCheck = null;
		}
		// Example: with profile.nickname "abc" left unchanged and a new photo picked, enabled is
		// true and the hint colour is used. With no new photo, OK stays off because nothing would
		// change. TextUtils.equals also treats two nulls as equal.
		if (!byUserEdit || TextUtils.equals(nickname, profile.nickname)) {
			callback.onValidated(null, context.getString(R.string.nickname_hint), !imageUnchanged, R.color.nickname_hint);
			return;
		}
		// Sent before the request so the OK button is off while the answer is pending.
		callback.onRequestStart();
		pendingCheck = ArticleActionRequests.checkNickname(nickname);
		pendingCheck.execute(context, new RequestListener<Responses.ValidationResult>() {
			@Override
			public void onSuccess(@NonNull Responses.ValidationResult result) {
				// The server's valid flag decides both the OK button state and the colour of the
				// server's own message.
				callback.onValidated(result, result.message, result.valid,
					result.valid ? R.color.nickname_valid : R.color.nickname_invalid);
			}

			@Override
			public void onFailure(@NonNull PlugError error) {
				// A failed check keeps OK off and shows the error text in the invalid colour.
				// result is null because nothing was checked.
				callback.onValidated(null, error.errorMessage, false, R.color.nickname_invalid);
			}

			@Override
			public void onFinally(Responses.ValidationResult response, PlugError error) {
				// Runs after either outcome, so the next validateNickname call does not cancel a
				// request that has already finished.
				pendingCheck = null;
			}
		});
	}

	/**
	 * Saves the nickname and photo. updateOption "U" sets imageUrl (the uploaded photo), "D" removes the photo, "N" keeps it.
	 */
	public void submitProfile(String nickname, Responses.ProfileResponse profile, String imageUrl, String updateOption,
		Context context) {
		callback.onRequestStart();
		// showProgress(true) asks the request layer to show its progress UI during the save.
		// Nothing tracks this request, so each call sends a separate save.
		ArticleActionRequests.saveProfile(nickname, imageUrl, updateOption).showProgress(true)
			.execute(context, new RequestListener<Response>() {
				@Override
				public void onSuccess(@NonNull Response response) {
					callback.onSuccess(response);
				}

				@Override
				public void onFailure(@NonNull PlugError error) {
					callback.onError(error);
				}
			});
	}
}
