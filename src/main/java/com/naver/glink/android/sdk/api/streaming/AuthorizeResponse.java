package com.naver.glink.android.sdk.api.streaming;

import com.naver.plug.android.core.api.Response;

/**
 * 방송 권한 확인. publishActiveTime 은 한 번에 방송할 수 있는 시간(초)이다.
 */
public class AuthorizeResponse extends Response {
	public boolean selfCamera;
	public int publishActiveTime;
}
