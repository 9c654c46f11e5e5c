/*
 * Plain reply classes, one per community API call, filled from the server's JSON; most extend the
 * core Response. Fields are public and mostly mutable. Lists and nested metadata start as empty
 * objects, so a field missing from the reply keeps an empty default, while fields without an
 * initializer, such as notices, stay null. The find methods scan their list in order and return
 * null when nothing matches.
 */
package com.naver.glink.android.sdk.api;

import com.naver.glink.android.sdk.model.Article;
import com.naver.glink.android.sdk.model.Menu;
import android.text.TextUtils;
import com.google.gson.JsonElement;
import com.naver.plug.android.core.api.Response;
import java.util.ArrayList;
import java.util.List;

/**
 * Community API responses.
 */
public class Responses {

	public static class CafeInfoResponse extends Response {
		public int cafeId;
		public String cafeName;
		public String cafeType;
		public String channelCode;
		public boolean live;
		public long noticeUpdateTimestamp;
		public long eventUpdateTimestamp;
		public int noticeMenuId;
		public int eventMenuId;
		/** Whether the logged-in member may broadcast live in this cafe */
		public boolean liveAuthority;
		public boolean mainBannerFixed;
		/** The cafe hides counts such as visits and articles. */
		public boolean countHidden;
		/**
		 * getChannels returns this list itself, not a copy, so changes made by callers show up in
		 * findChannel.
		 */
		private List<Channel> channels = new ArrayList<>();

		public boolean isCountHidden() {
			return countHidden;
		}

		public List<Channel> getChannels() {
			return channels;
		}

		public Channel findChannel(String channelCode) {
			for (Channel channel : channels) {
				// The first channel with an equal code wins; a null argument matches nothing
				// because equals(null) is false.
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
	 * Writing info: the boards the member may write in. When editing, the article's current content comes too.
	 */
	public static class WriteInfo extends Response {
		public List<Menu> menus = new ArrayList<>();
		public Article article;

		public Menu findMenu(int menuId) {
			for (Menu menu : menus) {
				// Ids are compared as ints; null means the id is not among the boards the member
				// may write in.
				if (menu.getMenuId() == menuId) {
					return menu;
				}
			}
			return null;
		}

		public static class Article {
			public int articleId;
			public int menuId;
			public String subject;
			public String content;
			public List<String> images = new ArrayList<>();
			public List<String> videos = new ArrayList<>();
		}
	}

	/** Ticket sent along with a file upload. */
	public static class UploadPolicy extends Response {
		public String ticket;
	}

	/** A file uploaded to the server. The file is fetched from url. */
	public static class UploadedFile extends Response {
		public String url;
	}

	/** imagePath is the path inside the photo server. */
	public static class ImageUploadResult extends UploadedFile {
		public String imagePath;
	}

	public static class VideoUploadResult extends UploadedFile {
	}

	public static class ArticleSaveResponse extends Response {
		public int articleId;
		public int menuId;
	}

	public static class ReportResponse extends Response {
		public boolean success;
	}

	/** Global mode's comment write result. returnValue is the comment, passed as is to the article page's script. */
	public static class CommentResponse extends Response {
		public boolean success;
		public JsonElement returnValue;
	}

	/**
	 * One page of an article list. Menu lists give metadata.isLast and lastArticleId, the key of the next page; search gives
	 * metadata.isLastPage and totalCount. notices may be missing.
	 */
	public static class ArticleListResponse extends Response {
		public Menu menu;
		public List<Article> notices;
		public List<Article> articles = new ArrayList<>();
		public Metadata metadata = new Metadata();

		public static class Metadata {
			/**
			 * Only the pair for the kind of list asked for is filled. The others keep Java
			 * defaults (false, 0), so reading the wrong pair looks like a list that is not
			 * finished, with key 0.
			 */
			public boolean isLast;
			public int lastArticleId;
			public boolean isLastPage;
			public int totalCount;
			/** A member's liked list (paged by offset): whether it is the last page, and the next offset (-1 at the end). */
			public boolean lastPage;
			public int nextOffset;
		}
	}

	/**
	 * Article list settings: popular articles shown, new notices/events, notice/event/tip menu ids (-1 without tips).
	 */
	public static class ConfigResponse extends Response {
		public boolean popularArticle;
		public boolean hasNewNoticeArticle;
		public boolean hasNewEventArticle;
		public int noticeMenuId;
		public int eventMenuId;
		public int tipMenuId;
		/** The cafe-name part of the cafe URL. Tells whether a link in the article page is to this cafe's article. */
		public String cafeUrl;
		public boolean countHidden;

		public boolean isCountHidden() {
			return countHidden;
		}
	}

	/**
	 * The cafe's menus. metadata.allPosts is the name of the all-articles menu.
	 */
	public static class MenuResponse extends Response {
		public List<Menu> menus = new ArrayList<>();
		public Metadata metadata = new Metadata();

		public static class Metadata {
			public String allPosts;
		}
	}

	/**
	 * Home banners. Layout 1 or 101 shows mains in a pager one at a time; 2, 102 or 103 shows a big banner and a list of small
	 * banners (banners).
	 */
	public static class BannersResponse extends Response {
		public int layout;
		public List<HomeBanner> mains = new ArrayList<>();
		public List<HomeBanner> banners = new ArrayList<>();

		/**
		 * On tap, by mediaType: "A" article articleId, "M" media (imageUrl, movieUrl for a video), "S" app scheme appScheme,
		 * "I" image only, so nothing happens.
		 */
		public static class HomeBanner {
			public String imageUrl;
			public String movieUrl;
			public String mediaType;
			public int articleId;
			public String appScheme;

			public boolean hasMovie() {
				// Both null and an empty string count as no video.
				return !TextUtils.isEmpty(movieUrl);
			}
		}
	}

	/** Global mode: whether the member may comment on this article, and whether they are a cafe member. */
	public static class ArticleInfoResponse extends Response {
		public boolean commentWritable;
		public boolean isCafeMember;
	}

	/** Result returned to global mode's article page. returnValue is JSON passed as is to the page's script function. */
	public static class PageResultResponse extends Response {
		public boolean success;
		/**
		 * Kept as an unparsed JsonElement so any JSON shape can be passed through to the page.
		 */
		public JsonElement returnValue;
	}

	/** Like state after turning a like on or off. */
	public static class LikeResponse extends PageResultResponse {
	}

	/** One page of comments. */
	public static class CommentsResponse extends PageResultResponse {
	}

	/** A deleted comment. */
	public static class DeleteCommentResponse extends PageResultResponse {
	}

	/**
	 * A member's profile, sent with the member's written-articles list. count is articles, comments, liked articles, broadcasts.
	 */
	public static class ProfileResponse extends Response {
		public String memberId;
		public String nickname;
		public String profileImage;
		public String memberLevelName;
		public int visitCount;
		/** A live is on air now. */
		public boolean live;
		/**
		 * Defaults to an all-zero Count when the reply has none.
		 */
		public Count count = new Count();

		public static class Count {
			public int write;
			public int comment;
			public int like;
			/**
			 * Number of broadcasts, unlike the outer live, which says whether one is on air now.
			 */
			public int live;
		}
	}

	/** Nickname check result: whether it may be used, and the message to show. */
	public static class ValidationResult extends Response {
		public boolean valid;
		public String message;
	}

	/** Content of the cafe info screen. */
	public static class CafeDetail extends Response {
		public String cafeName;
		public String iconImageUrl;
		public String topCoverImageUrl;
		public String desc;
		public String cafeUrl;
		public List<Manager> managers = new ArrayList<>();
		public int memberCount;
		public int todayVisitCount;
		public int articleCount;

		public static class Manager {
			public String nickname;
		}
	}
}
