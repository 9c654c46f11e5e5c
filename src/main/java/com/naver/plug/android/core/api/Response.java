package com.naver.plug.android.core.api;

/**
 * API 응답의 공통 부모. 서버가 본문에 실어 보낸 에러가 있으면 {@link #getError()}가 준다.
 */
public class Response {
	private PlugError error;

	public PlugError getError() {
		return error;
	}
}
