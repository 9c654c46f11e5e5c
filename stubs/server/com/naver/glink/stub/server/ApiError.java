// Stand-in for the community API server, used by tests and the example: an error answer.
package com.naver.glink.stub.server;

import com.google.gson.JsonObject;

/** An error answer: HTTP status and body {"errorCode":...,"errorMessage":...}. Thrown by handlers. */
public class ApiError extends RuntimeException {
	public final int status;
	public final String errorCode;
	public final String errorMessage;

	public ApiError(int status, String errorCode, String errorMessage) {
		super(errorCode + ": " + errorMessage);
		this.status = status;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public static ApiError loginRequired() {
		return new ApiError(401, "LOGIN_REQUIRED", "로그인이 필요합니다.");
	}

	public static ApiError authentication() {
		return new ApiError(401, "AUTHENTICATION", "인증 정보가 올바르지 않습니다. 다시 로그인해 주세요.");
	}

	public static ApiError needJoin() {
		return new ApiError(403, "NEED_JOIN", "카페 가입이 필요합니다.");
	}

	public static ApiError notFound() {
		return new ApiError(404, "NOT_FOUND", "요청한 정보를 찾을 수 없습니다.");
	}

	public static ApiError invalidParameter(String name) {
		return new ApiError(400, "INVALID_PARAMETER", "잘못된 요청입니다: " + name);
	}

	JsonObject toJson() {
		JsonObject body = new JsonObject();
		body.addProperty("errorCode", errorCode);
		body.addProperty("errorMessage", errorMessage);
		return body;
	}
}
