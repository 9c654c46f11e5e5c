/*
 * Builds the live tab's requests against the API server. The list endpoints page by the previous
 * page's last streaming id. Pass metadata.lastStreamingId from StreamingsResponse or
 * StreamingVideosResponse back to streamings or streamingVideos to get the next page. Single lives
 * and videos are fetched by streamingId. authorize and streamingKey are POSTs with no parameters.
 */
package com.naver.glink.android.sdk.api.streaming;

import com.naver.glink.android.sdk.SdkConfig;
import com.naver.plug.android.core.api.request.Request;

/**
 * Live requests. A null userId means the whole cafe, otherwise that member's broadcasts. sort 0 is newest, 1 by views.
 */
public class StreamingRequests {

	/**
	 * Same prefixing as ArticleRequests.api, kept private to this class.
	 */
	private static String api(String path) {
		return SdkConfig.getServerUrls().apiUrl + path;
	}

	public static Request<StreamingHomeResponse> streamingHome(String userId, int sort) {
		return Request.get(api("/streaming/home"), StreamingHomeResponse.class, "userId", userId, "sort", sort);
	}

	/**
	 * Takes no sort, unlike streamingVideos and streamingHome.
	 */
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

	/** Broadcast permission check. Succeeds only for members with live authority. */
	public static Request<AuthorizeResponse> authorize() {
		return Request.post(api("/streaming/authorize"), AuthorizeResponse.class);
	}

	/** Gets the key of a new broadcast. */
	public static Request<StreamingKeyResponse> streamingKey() {
		return Request.post(api("/streaming/key"), StreamingKeyResponse.class);
	}
}
