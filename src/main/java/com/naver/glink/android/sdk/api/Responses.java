package com.naver.glink.android.sdk.api;

import com.naver.glink.android.sdk.model.Article;
import com.naver.glink.android.sdk.model.Menu;
import android.text.TextUtils;
import com.google.gson.JsonElement;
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
		public String cafeType;
		public String channelCode;
		public boolean live;
		public long noticeUpdateTimestamp;
		public long eventUpdateTimestamp;
		public int noticeMenuId;
		public int eventMenuId;
		/** 로그인한 회원이 이 카페에서 라이브 방송을 할 수 있는지 */
		public boolean liveAuthority;
		public boolean mainBannerFixed;
		/** 카페가 방문, 글 수 같은 집계를 감춘다. */
		public boolean countHidden;
		private List<Channel> channels = new ArrayList<>();

		public boolean isCountHidden() {
			return countHidden;
		}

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
	 * 글쓰기 정보: 회원이 글을 쓸 수 있는 게시판들. 글을 고칠 때는 그 글의 지금 내용도 온다.
	 */
	public static class WriteInfo extends Response {
		public List<Menu> menus = new ArrayList<>();
		public Article article;

		public Menu findMenu(int menuId) {
			for (Menu menu : menus) {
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

	/** 파일을 올릴 때 함께 보내는 ticket. */
	public static class UploadPolicy extends Response {
		public String ticket;
	}

	/** 서버에 올린 파일. url 로 그 파일을 받는다. */
	public static class UploadedFile extends Response {
		public String url;
	}

	/** imagePath 는 사진 서버 안의 경로. */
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

	/** 글로벌 모드의 댓글 쓰기 결과. returnValue 는 쓰거나 고친 댓글로, 게시글 페이지의 스크립트에 그대로 넘긴다. */
	public static class CommentResponse extends Response {
		public boolean success;
		public JsonElement returnValue;
	}

	/**
	 * 게시글 목록 한 쪽. 메뉴 목록은 metadata.isLast 와 다음 쪽의 기준인 lastArticleId 를, 검색은
	 * metadata.isLastPage 와 totalCount 를 준다. notices 는 없을 수 있다.
	 */
	public static class ArticleListResponse extends Response {
		public Menu menu;
		public List<Article> notices;
		public List<Article> articles = new ArrayList<>();
		public Metadata metadata = new Metadata();

		public static class Metadata {
			public boolean isLast;
			public int lastArticleId;
			public boolean isLastPage;
			public int totalCount;
			/** 회원의 좋아요 목록(offset 으로 넘길 때): 마지막 쪽인지와 다음 쪽의 offset (끝이면 -1). */
			public boolean lastPage;
			public int nextOffset;
		}
	}

	/**
	 * 게시글 목록 화면의 설정: 인기글을 보일지, 공지/이벤트에 새 글이 있는지, 공지/이벤트/팁 메뉴 id (팁이 없으면 -1).
	 */
	public static class ConfigResponse extends Response {
		public boolean popularArticle;
		public boolean hasNewNoticeArticle;
		public boolean hasNewEventArticle;
		public int noticeMenuId;
		public int eventMenuId;
		public int tipMenuId;
		/** 카페 주소의 카페 이름 부분. 게시글 페이지의 링크가 이 카페의 글인지 가린다. */
		public String cafeUrl;
		public boolean countHidden;

		public boolean isCountHidden() {
			return countHidden;
		}
	}

	/**
	 * 카페의 메뉴들. metadata.allPosts 는 전체글 메뉴의 이름이다.
	 */
	public static class MenuResponse extends Response {
		public List<Menu> menus = new ArrayList<>();
		public Metadata metadata = new Metadata();

		public static class Metadata {
			public String allPosts;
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

	/** 글로벌 모드: 회원이 이 글에 댓글을 쓸 수 있는지, 카페 회원인지. */
	public static class ArticleInfoResponse extends Response {
		public boolean commentWritable;
		public boolean isCafeMember;
	}

	/** 글로벌 모드의 게시글 페이지에 돌려줄 결과. returnValue 는 페이지의 스크립트 함수에 그대로 넘기는 JSON 이다. */
	public static class PageResultResponse extends Response {
		public boolean success;
		public JsonElement returnValue;
	}

	/** 좋아요를 켜거나 끈 뒤의 좋아요 상태. */
	public static class LikeResponse extends PageResultResponse {
	}

	/** 댓글 한 쪽. */
	public static class CommentsResponse extends PageResultResponse {
	}

	/** 지운 댓글. */
	public static class DeleteCommentResponse extends PageResultResponse {
	}

	/**
	 * 회원의 프로필. 회원의 글 목록 요청(쓴 글)에 함께 온다. count 는 쓴 글, 쓴 댓글, 좋아요한 글, 방송 수.
	 */
	public static class ProfileResponse extends Response {
		public String memberId;
		public String nickname;
		public String profileImage;
		public String memberLevelName;
		public int visitCount;
		/** 지금 방송 중인 라이브가 있다. */
		public boolean live;
		public Count count = new Count();

		public static class Count {
			public int write;
			public int comment;
			public int like;
			public int live;
		}
	}

	/** 닉네임 확인 결과: 쓸 수 있는지와 보일 말. */
	public static class ValidationResult extends Response {
		public boolean valid;
		public String message;
	}

	/** 카페 정보 화면의 내용. */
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
