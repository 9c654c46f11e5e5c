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
 * 프로필 수정 창의 닉네임 확인과 저장. 닉네임을 쓸 수 있는지는 서버가 정하고, 결과는 {@link ProfileModifyCallback}으로 온다.
 */
public class ProfileModifyController {
	private static final int NICKNAME_MAX_LENGTH = 10;

	public interface ProfileModifyCallback {
		/** 요청을 보낸다. 결과가 올 때까지 확인 버튼을 끈다. */
		void onRequestStart();

		/**
		 * 닉네임 확인 결과. result 는 서버가 확인했을 때만 있다. message 는 colorResId 색으로 보이고, enabled 는 확인 버튼의 상태다.
		 */
		void onValidated(Responses.ValidationResult result, String message, boolean enabled, int colorResId);

		void onSuccess(Response response);

		void onError(PlugError error);
	}

	private final ProfileModifyCallback callback;
	private Request<Responses.ValidationResult> pendingCheck;

	public ProfileModifyController(ProfileModifyCallback callback) {
		this.callback = callback;
	}

	/** 닉네임 입력란 아래의 처음 안내. */
	public static CharSequence getValidCheckHint(Context context) {
		return new ColoredText().append(context.getString(R.string.nickname_hint),
			ContextCompat.getColor(context, R.color.nickname_hint)).build();
	}

	public static InputFilter[] getNicknameFilters() {
		return new InputFilter[]{new LengthLimitFilter(NICKNAME_MAX_LENGTH)};
	}

	/**
	 * 사용자가 고친 닉네임(byUserEdit)만 서버가 확인한다. 지금 닉네임 그대로면 안내만 보이고, 사진을 바꿨을 때만(imageUnchanged 가
	 * 아닐 때) 확인 버튼이 켜진다. 앞서 보낸 확인은 버린다.
	 */
	public void validateNickname(String nickname, boolean imageUnchanged, boolean byUserEdit,
		Responses.ProfileResponse profile, Context context) {
		if (pendingCheck != null) {
			pendingCheck.cancel();
			pendingCheck = null;
		}
		if (!byUserEdit || TextUtils.equals(nickname, profile.nickname)) {
			callback.onValidated(null, context.getString(R.string.nickname_hint), !imageUnchanged, R.color.nickname_hint);
			return;
		}
		callback.onRequestStart();
		pendingCheck = ArticleActionRequests.checkNickname(nickname);
		pendingCheck.execute(context, new RequestListener<Responses.ValidationResult>() {
			@Override
			public void onSuccess(@NonNull Responses.ValidationResult result) {
				callback.onValidated(result, result.message, result.valid,
					result.valid ? R.color.nickname_valid : R.color.nickname_invalid);
			}

			@Override
			public void onFailure(@NonNull PlugError error) {
				callback.onValidated(null, error.errorMessage, false, R.color.nickname_invalid);
			}

			@Override
			public void onFinally(Responses.ValidationResult response, PlugError error) {
				pendingCheck = null;
			}
		});
	}

	/**
	 * 닉네임과 사진을 저장한다. updateOption "U" 는 imageUrl(올린 사진)로 바꾸고, "D" 는 사진을 지우고, "N" 은 그대로 둔다.
	 */
	public void submitProfile(String nickname, Responses.ProfileResponse profile, String imageUrl, String updateOption,
		Context context) {
		callback.onRequestStart();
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
