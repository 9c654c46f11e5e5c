/*
 * Holds an API error's code and message and classifies it by comparing the code with fixed
 * strings. Request fills one through Gson from an error body. newNetworkError builds the same
 * shape locally when no connection is possible, so callers check one type for both cases.
 */
package com.naver.plug.android.core.api;

import android.text.TextUtils;

/**
 * API error. The server sends {"errorCode": ..., "errorMessage": ...}.
 */
public class PlugError {
	static final String NETWORK = "NETWORK";
	static final String LOGIN_REQUIRED = "LOGIN_REQUIRED";
	static final String AUTHENTICATION = "AUTHENTICATION";
	static final String NEED_JOIN = "NEED_JOIN";
	static final String PENDING_JOIN = "PENDING_JOIN";
	static final String AGREE_TERMS = "AGREE_TERMS";

	/**
	 * May be null, as when the failure carried no parseable error body.
	 */
	public final String errorCode;
	public final String errorMessage;

	public PlugError(String errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public static PlugError newNetworkError() {
		return new PlugError(NETWORK, "네트워크에 연결할 수 없습니다. 연결 상태를 확인해 주세요.");
	}

	public boolean hasErrorMessage() {
		return !TextUtils.isEmpty(errorMessage);
	}

	public boolean isNetworkError() {
		// A null code matches none of these checks, since each compares the constant against
		// errorCode.
		return NETWORK.equals(errorCode);
	}

	/**
	 * There is no login, or the login there was no longer works.
	 */
	public boolean isLoginError() {
		// A missing login and a rejected token both count, so one check covers both.
		return LOGIN_REQUIRED.equals(errorCode) || isAuthenticationError();
	}

	public boolean isAuthenticationError() {
		return AUTHENTICATION.equals(errorCode);
	}

	public boolean isNeedJoinError() {
		return NEED_JOIN.equals(errorCode);
	}

	public boolean isPendingJoinError() {
		return PENDING_JOIN.equals(errorCode);
	}

	public boolean isAgreeTermsError() {
		return AGREE_TERMS.equals(errorCode);
	}
}
