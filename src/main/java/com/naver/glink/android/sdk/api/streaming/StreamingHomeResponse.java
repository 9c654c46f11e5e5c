/*
 * Response of StreamingRequests.streamingHome, holding the first lives page and the first videos
 * page.
 */
package com.naver.glink.android.sdk.api.streaming;

import com.naver.plug.android.core.api.Response;

/**
 * The live tab's first screen: the first page of lives and the first page of videos.
 */
public class StreamingHomeResponse extends Response {
	public StreamingsResponse live;
	public StreamingVideosResponse vod;
}
