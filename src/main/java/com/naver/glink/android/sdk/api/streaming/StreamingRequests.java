package com.naver.glink.android.sdk.api.streaming;

import com.naver.glink.android.sdk.SdkConfig;
import com.naver.plug.android.core.api.request.Request;

/**
 * 라이브 요청. userId 가 null 이면 카페 전체, 아니면 그 회원의 방송이다. sort 는 0 최신순, 1 조회순.
 */
public class StreamingRequests {

	private static String api(String path) {
		return SdkConfig.getServerUrls().apiUrl + path;
	}

	public static Request<StreamingHomeResponse> streamingHome(String userId, int sort) {
		return Request.get(api("/streaming/home"), StreamingHomeResponse.class, "userId", userId, "sort", sort);
	}

	public static Request<StreamingsResponse> streamings(String userId, String lastStreamingId) {
		return Request.get(api("/streaming/lives"), StreamingsResponse.class,
			"userId", userId, "lastStreamingId", lastStreamingId);
	}

	public static Request<StreamingVideosResponse> streamingVideos(String userId, String lastStreamingId, int sort) {
		return Request.get(api("/streaming/videos"), StreamingVideosResponse.class,
			"userId", userId, "lastStreamingId", lastStreamingId, "sort", sort);
	}

	public static Request<StreamingResponse> streaming(String streamingId) {
		return Request.get(api("/streaming/live"), StreamingResponse.class, "streamingId", streamingId);
	}

	public static Request<StreamingVideoResponse> streamingVideo(String streamingId) {
		return Request.get(api("/streaming/video"), StreamingVideoResponse.class, "streamingId", streamingId);
	}

	/** 방송 권한 확인. 라이브 권한이 있는 회원만 성공한다. */
	public static Request<AuthorizeResponse> authorize() {
		return Request.post(api("/streaming/authorize"), AuthorizeResponse.class);
	}

	/** 새 방송의 키를 받는다. */
	public static Request<StreamingKeyResponse> streamingKey() {
		return Request.post(api("/streaming/key"), StreamingKeyResponse.class);
	}
}
