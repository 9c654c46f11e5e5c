/*
 * One parsed page of videos; videos starts empty, so a response missing that field still gives an
 * empty list rather than null.
 */
package com.naver.glink.android.sdk.api.streaming;

import com.naver.plug.android.core.api.Response;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of past broadcasts (videos). metadata.lastStreamingId is the key of the next page.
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
		/** seconds */
		public int playTime;
	}
}
