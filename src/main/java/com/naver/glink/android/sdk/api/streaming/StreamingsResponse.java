package com.naver.glink.android.sdk.api.streaming;

import com.naver.plug.android.core.api.Response;
import java.util.ArrayList;
import java.util.List;

/**
 * 라이브 목록 한 페이지. metadata.lastStreamingId 가 다음 페이지의 기준이다.
 */
public class StreamingsResponse extends Response {
	public List<Streaming> streamings = new ArrayList<>();
	public Metadata metadata;

	public static class Metadata {
		public boolean last;
		public String lastStreamingId;
	}

	public static class Streaming {
		public String streamingId;
		public String title;
		public String nickName;
		public int viewCount;
	}
}
