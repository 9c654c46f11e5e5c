package com.naver.glink.android.sdk.api;

import android.text.TextUtils;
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
		public boolean mainBannerFixed;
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

	/**
	 * 홈 배너. layout 이 1, 101 이면 mains 를 한 장씩 넘기는 페이저로, 2, 102, 103 이면 큰 배너와 작은 배너(banners)
	 * 목록으로 보인다.
	 */
	public static class BannersResponse extends Response {
		public int layout;
		public List<HomeBanner> mains = new ArrayList<>();
		public List<HomeBanner> banners = new ArrayList<>();

		/**
		 * 누르면 mediaType 에 따라: "A" 게시글 articleId, "M" 미디어(imageUrl, 동영상이면 movieUrl), "S" 앱 스킴 appScheme,
		 * "I" 이미지뿐이라 아무것도 하지 않는다.
		 */
		public static class HomeBanner {
			public String imageUrl;
			public String movieUrl;
			public String mediaType;
			public int articleId;
			public String appScheme;

			public boolean hasMovie() {
				return !TextUtils.isEmpty(movieUrl);
			}
		}
	}
}
