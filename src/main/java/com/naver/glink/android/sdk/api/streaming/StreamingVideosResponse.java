package com.naver.glink.android.sdk.api.streaming;

import com.naver.plug.android.core.api.Response;
import java.util.ArrayList;
import java.util.List;

/**
 * 지난 방송(동영상) 목록 한 페이지. metadata.lastStreamingId 가 다음 페이지의 기준이다.
 */
public class StreamingVideosResponse extends Response {
	public List<StreamingVideo> videos = new ArrayList<>();
	public Metadata metadata;

	public static class Metadata {
		public boolean last;
		public String lastStreamingId;
	}

	public static class StreamingVideo {
		public String streamingId;
		public String title;
		public String nickName;
		public int viewCount;
		/** 초 */
		public int playTime;
	}
}
