/*
 * Describes one finished broadcast. It mirrors StreamingResponse's fields and reuses its Quality
 * and Authorities types, but carries streamingId and replay fields in place of liveId.
 */
package com.naver.glink.android.sdk.api.streaming;

import com.naver.plug.android.core.api.Response;
import java.util.List;

/**
 * One past broadcast (video). playTime is in seconds; encoded tells whether the replay encoding has finished.
 */
public class StreamingVideoResponse extends Response {
	public String streamingId;
	public String streamerId;
	public boolean own;
	public String title;
	public String nickName;
	public String streamerProfileImageUrl;
	public List<StreamingResponse.Quality> qualities;
	public String linkUrl;
	public StreamingResponse.Authorities authority;
	public int viewCount;
	public int likeCount;
	public String createDateTime;
	public int playTime;
	public boolean encoded;
}
