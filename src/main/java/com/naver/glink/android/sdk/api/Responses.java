package com.naver.glink.android.sdk.api;

import com.naver.plug.android.core.api.Response;
import java.util.ArrayList;
import java.util.List;

/**
 * 커뮤니티 API 응답들.
 */
public class Responses {

	public static class CafeInfoResponse extends Response {
		public int cafeId;
		public String cafeName;
		public String channelCode;
		public boolean live;
		public long noticeUpdateTimestamp;
		public long eventUpdateTimestamp;
		public int noticeMenuId;
		public int eventMenuId;
		private List<Channel> channels = new ArrayList<>();

		public List<Channel> getChannels() {
			return channels;
		}

		public Channel findChannel(String channelCode) {
			for (Channel channel : channels) {
				if (channel.channelCode.equals(channelCode)) {
					return channel;
				}
			}
			return null;
		}
	}

	public static class Channel {
		public int cafeId;
		public int channelId;
		public String channelCode;
		public String name;

		public int getCafeId() {
			return cafeId;
		}

		public int getChannelId() {
			return channelId;
		}

		public String getChannelCode() {
			return channelCode;
		}
	}

	public static class ReportResponse extends Response {
		public boolean success;
	}

	/** 글로벌 모드의 댓글 쓰기 결과. */
	public static class CommentResponse extends Response {
		public boolean success;
	}
}
