package com.naver.glink.android.sdk.api.streaming;

import com.naver.plug.android.core.api.Response;
import java.util.List;

/**
 * 지난 방송(동영상) 하나. playTime 은 초, encoded 는 다시보기 인코딩이 끝났는지.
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
