package com.naver.glink.android.sdk.api.streaming;

import com.naver.plug.android.core.api.Response;

/**
 * 라이브 탭 첫 화면: 라이브 첫 페이지와 동영상 첫 페이지.
 */
public class StreamingHomeResponse extends Response {
	public StreamingsResponse live;
	public StreamingVideosResponse vod;
}
