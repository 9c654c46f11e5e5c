/*
 * One parsed page of lives; streamings starts empty, so a response missing that field still gives
 * an empty list.
 */
package com.naver.glink.android.sdk.api.streaming;

import com.naver.plug.android.core.api.Response;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of lives. metadata.lastStreamingId is the key of the next page.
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
