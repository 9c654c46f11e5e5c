// Stand-in for the community API server, used by tests and the example: an in-memory HTTP server on
// 127.0.0.1 that the SDK reaches as the JVM's http proxy (DEV build phase, plain-http hosts).
package com.naver.glink.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * The community API server stand-in. Routes by the path of the request URI only. Requests: GET
 * parameters in the query string, POST parameters form-urlencoded in the body; the member comes from
 * {@code Authorization: Bearer <token>}. Answers 200 with the JSON object, or an error status with
 * {"errorCode":...,"errorMessage":...}. A new endpoint is one more entry in {@link #routes}.
 */
public class CommunityServer {
	/** One endpoint: answers the call's JSON body or throws {@link ApiError}. */
	interface Handler {
		JsonElement handle(ApiCall call);
	}

	private static final String SEED = "community-seed.json";
	private static final String ALL_POSTS = "전체글";
	private static final int ALL_VIDEOS_MENU_ID = -10;
	private static final int ALL_IMAGES_MENU_ID = -11;
	private static final int POPULAR_MENU_ID = -4;
	private static final int POPULAR_COUNT = 10;
	private static final int NOTICE_COUNT = 3;
	private static final long NEW_ARTICLE_AGE_MS = 24 * 60 * 60 * 1000L;
	private static final Comparator<JsonObject> BY_READS =
		(a, b) -> Long.compare(b.get("readCount").getAsLong(), a.get("readCount").getAsLong());

	private final Gson gson = new Gson();
	private final Map<String, Handler> routes = new HashMap<>();
	private final Map<String, Integer> requestCounts = new HashMap<>();
	private final Map<String, ApiError> failures = new HashMap<>();
	private HttpServer http;
	private ExecutorService executor;
	private final Map<String, String> lastMemberIds = new HashMap<>();
	private final List<String> jackpotEvents = new ArrayList<>();

	// The data, loaded from the seed and changed by requests and by the test controls.
	private JsonObject cafe;
	private JsonArray menus;
	private JsonArray channels;
	private JsonArray members;
	// Articles {articleId, menuId, subject, content, writerId, writeDate, readCount, likeCount[, images, videos]} and
	// comments {commentId, articleId, parentCommentId, content, writerId, writeDate}; newest ids last.
	private JsonArray articles;
	private JsonArray comments;
	// Uploads {key, type, memberId, path, url, ready} with their bytes by key; upload tickets by member.
	// A file is served back at its url (GET /files/<key>/<fileName>, a seed article's media at its own path) once ready.
	private final JsonArray uploads = new JsonArray();
	private final Map<String, byte[]> uploadBytes = new HashMap<>();
	private final Map<String, String> uploadTickets = new HashMap<>();
	private String requestHost;
	// Lives on air and past broadcasts (videos) {streamingId, streamerId, title, viewCount, likeCount,
	// createDateTime[, playTime (seconds)]}.
	private JsonArray lives;
	private JsonArray videos;
	private static final int LIVE_PAGE_SIZE = 3;
	private static final int VIDEO_PAGE_SIZE = 10;
	/** How long one broadcast may last, in seconds. */
	private static final int PUBLISH_ACTIVE_TIME = 2 * 60 * 60;
	// Likes and reports {articleId, memberId}; a member likes an article at most once.
	private final JsonArray likes = new JsonArray();
	private final JsonArray reports = new JsonArray();
	// The home banners {layout, mainBannerFixed, mains, banners}; their images are served under /banner-images/.
	private JsonObject banners;
	// Joins through POST /cafe/join (member ids, in order), the members seen today, and the time of the last like.
	private final List<String> joins = new ArrayList<>();
	private final Set<String> visitors = new HashSet<>();
	private LocalDateTime lastLikeTime = LocalDateTime.MIN;
	private static final int PROFILE_PAGE_SIZE = 10;
	private static final String[] LEVEL_NAMES = {"", "일반회원", "우수회원", "최우수회원"};
	private static final String NICKNAME_RULE = "닉네임은 한글, 영문, 숫자로 2~10자까지 쓸 수 있습니다.";

	private CommunityServer() {
		routes.put("/cafe/info", this::cafeInfo);
		routes.put("/cafe/channel", this::cafeChannel);
		routes.put("/logout", this::logout);
		routes.put("/stats/jackpot", this::jackpot);
		routes.put("/articles/write-info", this::writeInfo);
		routes.put("/articles/modify-info", this::modifyInfo);
		routes.put("/articles/save", this::saveArticle);
		routes.put("/upload/policy", this::uploadPolicy);
		routes.put("/upload/image", this::uploadImage);
		routes.put("/upload/video", this::uploadVideo);
		routes.put("/upload/video/complete", this::completeVideo);
		routes.put("/streaming/home", this::streamingHome);
		routes.put("/streaming/lives", this::streamingLives);
		routes.put("/streaming/videos", this::streamingVideos);
		routes.put("/streaming/live", this::streamingLive);
		routes.put("/streaming/video", this::streamingVideo);
		routes.put("/streaming/authorize", this::streamingAuthorize);
		routes.put("/streaming/key", this::streamingKey);
		routes.put("/articles/info", this::articleInfo);
		routes.put("/articles/like", this::articleLike);
		routes.put("/articles/comments", this::comments);
		routes.put("/articles/comments/replies", this::replies);
		routes.put("/articles/comments/delete", this::deleteComment);
		routes.put("/articles/delete", this::deleteArticle);
		routes.put("/articles/report", this::reportArticle);
		routes.put("/cafe/config", this::cafeConfig);
		routes.put("/cafe/menus", this::cafeMenus);
		routes.put("/articles", this::listArticles);
		routes.put("/articles/search", this::searchArticles);
		routes.put("/articles/query", this::queryArticles);
		routes.put("/banners", this::banners);
		routes.put(ARTICLE_PAGE, this::articlePage);
		routes.put("/cafe/articles/info", this::cafeArticleInfo);
		routes.put("/cafe/articles/like", this::cafeArticleLike);
		routes.put("/cafe/articles/comments", this::cafeComments);
		routes.put("/cafe/articles/comments/delete", this::cafeDeleteComment);
		routes.put("/members/articles", this::memberArticles);
		routes.put("/members/nickname/check", this::checkNickname);
		routes.put("/members/profile", this::saveProfile);
		routes.put("/cafe/join", this::joinCafe);
		routes.put("/cafe/detail", this::cafeDetail);
	}

	/** Binds 127.0.0.1 on an ephemeral port, loads the seed and starts serving. */
	public static CommunityServer start() {
		CommunityServer server = new CommunityServer();
		server.loadSeed();
		try {
			server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		} catch (IOException e) {
			throw new IllegalStateException("community server stand-in: cannot bind", e);
		}
		server.executor = Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "community-server-stub");
			thread.setDaemon(true);
			return thread;
		});
		server.http.setExecutor(server.executor);
		server.http.createContext("/", server::serve);
		server.http.createContext("/banner-images/", server::serveBannerImage);
		server.http.start();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** Stops serving, and drops the proxy properties if they still point here. */
	public void stop() {
		if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		http.stop(0);
		executor.shutdownNow();
	}

	/** Makes this JVM's plain-http requests go through this server, which answers them itself. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		System.clearProperty("http.nonProxyHosts");
	}

	// ---- what tests read ----

	/** The member id of the last request to this path, or null when it was anonymous. */
	public synchronized String lastMemberId(String path) {
		return lastMemberIds.get(path);
	}

	/** The usage events received, in order, as "type.event[:value]". */
	public synchronized List<String> jackpotEvents() {
		return new ArrayList<>(jackpotEvents);
	}

	/** How many requests came to this path (any method, answered or failed). */
	public synchronized int requestCount(String path) {
		return requestCounts.getOrDefault(path, 0);
	}

	/** The articles of a menu as stored, oldest first (copies). */
	public synchronized List<JsonObject> articlesIn(int menuId) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement element : articles) {
			if (element.getAsJsonObject().get("menuId").getAsInt() == menuId) {
				list.add(element.getAsJsonObject().deepCopy());
			}
		}
		return list;
	}

	/** The members who like the article, in the order they liked it. */
	public synchronized List<String> likersOf(int articleId) {
		List<String> list = new ArrayList<>();
		for (JsonElement element : likes) {
			if (element.getAsJsonObject().get("articleId").getAsInt() == articleId) {
				list.add(element.getAsJsonObject().get("memberId").getAsString());
			}
		}
		return list;
	}

	/** The reports received, in order, as "articleId:memberId". */
	public synchronized List<String> reports() {
		List<String> list = new ArrayList<>();
		for (JsonElement element : reports) {
			list.add(element.getAsJsonObject().get("articleId").getAsInt() + ":" + element.getAsJsonObject().get("memberId").getAsString());
		}
		return list;
	}

	public synchronized boolean hasArticle(int articleId) {
		return findArticle(articleId) != null;
	}

	// ---- test controls ----

	public synchronized void setLive(String channelCode, boolean live) {
		channel(channelCode).addProperty("live", live);
	}

	public synchronized void setNoticeUpdateTimestamp(String channelCode, long timestamp) {
		channel(channelCode).addProperty("noticeUpdateTimestamp", timestamp);
	}

	/** Adds a comment (parentCommentId 0 for a top-level one) as if the member had written it. */
	public synchronized void addComment(int articleId, int parentCommentId, String memberId, String content) {
		JsonObject comment = new JsonObject();
		comment.addProperty("commentId", nextCommentId());
		comment.addProperty("articleId", articleId);
		comment.addProperty("parentCommentId", parentCommentId);
		comment.addProperty("content", content);
		comment.addProperty("writerId", memberId);
		comment.addProperty("writeDate", System.currentTimeMillis());
		comments.add(comment);
	}

	/** The layout value of the banners (1 or 101: pager; 2, 102 or 103: main banner and list). */
	public synchronized void setBannerLayout(int layout) {
		banners.addProperty("layout", layout);
	}

	/** No main and no small banners from now on. */
	public synchronized void clearBanners() {
		banners.add("mains", new JsonArray());
		banners.add("banners", new JsonArray());
	}

	/** The next request to this path answers this error instead. */
	public synchronized void failNext(String path, int status, String errorCode, String errorMessage) {
		failures.put(path, new ApiError(status, errorCode, errorMessage));
	}

	/** Makes the member a member of the cafe or not (a test un-joins a member; POST /cafe/join joins again). */
	public synchronized void setJoined(String memberId, boolean joined) {
		memberById(memberId).addProperty("joined", joined);
	}

	/** The member as stored (a copy): nickname, profileImage (absent when none), joined... */
	public synchronized JsonObject member(String memberId) {
		return memberById(memberId).deepCopy();
	}

	/** The members who joined through POST /cafe/join, in order. */
	public synchronized List<String> joins() {
		return new ArrayList<>(joins);
	}

	/** Adds the member's like of the article, as if the member had liked it now. */
	public synchronized void addLike(int articleId, String memberId) {
		JsonObject like = new JsonObject();
		like.addProperty("articleId", articleId);
		like.addProperty("memberId", memberId);
		like.addProperty("likedItDateTime", nextLikeTime());
		likes.add(like);
		JsonObject article = findArticle(articleId);
		article.addProperty("likeCount", article.get("likeCount").getAsInt() + 1);
	}

	// ---- endpoints ----

	/** GET /cafe/info [channelCode]: the cafe info of the channel (default the first one). */
	private JsonElement cafeInfo(ApiCall call) {
		String code = call.param("channelCode");
		JsonObject channel = code == null ? channels.get(0).getAsJsonObject() : findChannel(code);
		if (channel == null) {
			throw ApiError.notFound();
		}
		return cafeInfo(channel, call.member);
	}

	/** POST /cafe/channel cafeId, channelCode: the cafe info of that channel. */
	private JsonElement cafeChannel(ApiCall call) {
		long cafeId = call.requiredLong("cafeId");
		JsonObject channel = findChannel(call.required("channelCode"));
		if (channel == null || channel.get("cafeId").getAsLong() != cafeId) {
			throw ApiError.notFound();
		}
		return cafeInfo(channel, call.member);
	}

	/** Records a usage event as "type.event" (with ":value" when one is given). */
	private JsonElement jackpot(ApiCall call) {
		String value = call.param("value");
		jackpotEvents.add(call.required("type") + "." + call.required("event") + (value == null ? "" : ":" + value));
		return success();
	}

	/** POST /logout: member only. */
	private JsonElement logout(ApiCall call) {
		call.requireMember();
		return success();
	}

	/** GET /articles/write-info: member only; {menus: [{menuId, menuName}]} the member may write in. */
	private JsonElement writeInfo(ApiCall call) {
		JsonObject info = new JsonObject();
		info.add("menus", writableMenus(call));
		return info;
	}

	/** GET /articles/modify-info articleId: the writer only; write info with the article as it stands. */
	private JsonElement modifyInfo(ApiCall call) {
		JsonObject info = new JsonObject();
		info.add("menus", writableMenus(call));
		JsonObject article = ownArticle(call, call.requiredLong("articleId"));
		JsonObject current = new JsonObject();
		for (String field : new String[]{"articleId", "menuId", "subject", "content", "images", "videos"}) {
			current.add(field, article.has(field) ? article.get(field) : new JsonArray());
		}
		info.add("article", current);
		return info;
	}

	/**
	 * POST /articles/save [articleId], menuId, subject, content, images, videos (JSON arrays of uploaded
	 * urls): writes a new article, or edits the member's own; {articleId, menuId}.
	 */
	private JsonElement saveArticle(ApiCall call) {
		long menuId = call.requiredLong("menuId");
		boolean writable = false;
		for (JsonElement menu : writableMenus(call)) {
			writable |= menu.getAsJsonObject().get("menuId").getAsLong() == menuId;
		}
		if (!writable) {
			throw noPermission();
		}
		String subject = call.required("subject");
		if (subject.trim().isEmpty()) {
			throw ApiError.invalidParameter("subject");
		}
		JsonObject article;
		if (call.param("articleId") != null) {
			article = ownArticle(call, call.requiredLong("articleId"));
		} else {
			article = new JsonObject();
			int last = articles.size() == 0 ? 0 : articles.get(articles.size() - 1).getAsJsonObject().get("articleId").getAsInt();
			article.addProperty("articleId", last + 1);
			article.add("writerId", call.member.get("memberId"));
			article.addProperty("writeDate", System.currentTimeMillis());
			article.addProperty("readCount", 0);
			article.addProperty("likeCount", 0);
			articles.add(article);
		}
		article.addProperty("menuId", menuId);
		article.addProperty("subject", subject);
		article.addProperty("content", call.param("content", ""));
		article.add("images", uploadedUrls(call, "images", "image"));
		article.add("videos", uploadedUrls(call, "videos", "video"));
		JsonObject saved = new JsonObject();
		saved.add("articleId", article.get("articleId"));
		saved.add("menuId", article.get("menuId"));
		return saved;
	}

	/** GET /upload/policy: member only; {ticket} for the uploads that follow. */
	private JsonElement uploadPolicy(ApiCall call) {
		String ticket = "ticket-" + (uploadTickets.size() + 1);
		uploadTickets.put(ticket, call.requireMember().get("memberId").getAsString());
		JsonObject policy = new JsonObject();
		policy.addProperty("ticket", ticket);
		return policy;
	}

	/** POST /upload/image fileName, [ticket], the file as the body: {imagePath, url}. */
	private JsonElement uploadImage(ApiCall call) {
		JsonObject upload = storeUpload(call, "image", true);
		JsonObject result = new JsonObject();
		result.add("imagePath", upload.get("path"));
		result.add("url", upload.get("url"));
		return result;
	}

	/** POST /upload/video fileName, [ticket], [complete], the file as the body: {key}, and {url} when complete. */
	private JsonElement uploadVideo(ApiCall call) {
		JsonObject upload = storeUpload(call, "video", call.param("complete") != null);
		JsonObject result = new JsonObject();
		result.add("key", upload.get("key"));
		if (upload.get("ready").getAsBoolean()) {
			result.add("url", upload.get("url"));
		}
		return result;
	}

	/** POST /upload/video/complete key: the uploader only; makes the video ready, {url}. */
	private JsonElement completeVideo(ApiCall call) {
		JsonObject upload = findUpload("key", call.required("key"));
		if (upload == null || !upload.get("memberId").getAsString().equals(call.requireMember().get("memberId").getAsString())) {
			throw ApiError.notFound();
		}
		upload.addProperty("ready", true);
		JsonObject result = new JsonObject();
		result.add("url", upload.get("url"));
		return result;
	}

	/** GET /streaming/home [userId] [sort]: the first page of lives and of videos, {live, vod}. */
	private JsonElement streamingHome(ApiCall call) {
		JsonObject home = new JsonObject();
		home.add("live", livesPage(call.param("userId"), null));
		home.add("vod", videosPage(call.param("userId"), null, sort(call)));
		return home;
	}

	/** GET /streaming/lives [userId] [lastStreamingId]: the lives after lastStreamingId, newest first. */
	private JsonElement streamingLives(ApiCall call) {
		return livesPage(call.param("userId"), call.param("lastStreamingId"));
	}

	/** GET /streaming/videos [userId] [lastStreamingId] [sort]: the videos after lastStreamingId in that order. */
	private JsonElement streamingVideos(ApiCall call) {
		return videosPage(call.param("userId"), call.param("lastStreamingId"), sort(call));
	}

	/** GET /streaming/live streamingId: the live to watch; watching counts a view. */
	private JsonElement streamingLive(ApiCall call) {
		JsonObject live = watch(lives, call.required("streamingId"));
		JsonObject detail = broadcastDetail(live, call.member);
		detail.addProperty("liveId", "live-" + live.get("streamingId").getAsString());
		return detail;
	}

	/** GET /streaming/video streamingId: the video to watch; watching counts a view. */
	private JsonElement streamingVideo(ApiCall call) {
		JsonObject video = watch(videos, call.required("streamingId"));
		JsonObject detail = broadcastDetail(video, call.member);
		detail.add("streamingId", video.get("streamingId"));
		detail.add("playTime", video.get("playTime"));
		detail.addProperty("encoded", true);
		return detail;
	}

	/** POST /streaming/authorize: members with live authority only; {selfCamera, publishActiveTime}. */
	private JsonElement streamingAuthorize(ApiCall call) {
		requireLiveAuthority(call);
		JsonObject body = new JsonObject();
		body.addProperty("selfCamera", false);
		body.addProperty("publishActiveTime", PUBLISH_ACTIVE_TIME);
		return body;
	}

	/**
	 * GET /cafe/config: the article lists' settings. A notice or event menu has new articles when one
	 * of them is less than a day old; tipMenuId is -1 when the cafe has no tip menu; cafeUrl is the
	 * cafe's name in its web addresses.
	 */
	private JsonElement cafeConfig(ApiCall call) {
		JsonObject config = new JsonObject();
		config.addProperty("popularArticle", articles.size() > 0);
		config.addProperty("hasNewNoticeArticle", hasNewArticle(menuIdOfType("NOTICE")));
		config.addProperty("hasNewEventArticle", hasNewArticle(menuIdOfType("EVENT")));
		config.addProperty("noticeMenuId", menuIdOfType("NOTICE"));
		config.addProperty("eventMenuId", menuIdOfType("EVENT"));
		config.addProperty("tipMenuId", menuIdOfType("TIP") == 0 ? -1 : menuIdOfType("TIP"));
		config.add("cafeUrl", cafe.get("cafeUrl"));
		config.add("countHidden", cafe.get("countHidden"));
		return config;
	}

	/** GET /cafe/menus: the menus {menuId, menuName}, and in metadata.allPosts the name of all articles. */
	private JsonElement cafeMenus(ApiCall call) {
		JsonArray list = new JsonArray();
		for (JsonElement menu : menus) {
			list.add(menuShape(menu.getAsJsonObject().get("menuId").getAsInt()));
		}
		JsonObject body = new JsonObject();
		body.add("menus", list);
		JsonObject metadata = new JsonObject();
		metadata.addProperty("allPosts", ALL_POSTS);
		body.add("metadata", metadata);
		return body;
	}

	/**
	 * POST /streaming/key: members with live authority only. Opens a new live of the member and
	 * answers its {streamingId, streamKey, streamUrl}; the URL holds the key.
	 */
	private JsonElement streamingKey(ApiCall call) {
		JsonObject member = requireLiveAuthority(call);
		int id = 0;
		for (JsonArray list : List.of(lives, videos)) {
			for (JsonElement element : list) {
				id = Math.max(id, element.getAsJsonObject().get("streamingId").getAsInt());
			}
		}
		JsonObject live = new JsonObject();
		live.addProperty("streamingId", String.valueOf(id + 1));
		live.add("streamerId", member.get("memberId"));
		live.addProperty("title", member.get("nickname").getAsString() + "의 라이브");
		live.addProperty("viewCount", 0);
		live.addProperty("likeCount", 0);
		live.addProperty("createDateTime", LocalDateTime.now().withNano(0).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
		lives.add(live);

		String streamKey = UUID.randomUUID().toString().replace("-", "");
		JsonObject body = new JsonObject();
		body.add("streamingId", live.get("streamingId"));
		body.addProperty("streamKey", streamKey);
		body.addProperty("streamUrl", "rtmp://publish.glink.stub/live/" + streamKey);
		return body;
	}

	private static final int COMMENT_PAGE_SIZE = 20;

	/** GET /articles/info articleId: the article and what the member may do with it. */
	private JsonElement articleInfo(ApiCall call) {
		JsonObject article = requireArticle(call);
		JsonObject member = call.member;
		boolean joined = member != null && member.get("joined").getAsBoolean();
		JsonObject info = new JsonObject();
		for (String name : new String[]{"articleId", "subject", "content", "writerId", "writeDate", "likeCount"}) {
			info.add(name, article.get(name));
		}
		JsonObject writer = memberById(article.get("writerId").getAsString());
		info.add("writerName", writer.get("nickname"));
		info.addProperty("writerLevel", memberLevel(writer));
		info.addProperty("commentCount", commentsOf(article.get("articleId").getAsInt(), -1).size());
		info.addProperty("isWriter", isWriter(member, article));
		info.addProperty("isLikeable", member != null);
		info.addProperty("isCommentWritable", joined);
		info.addProperty("likeAuthDesc", member != null ? "" : "로그인한 회원만 좋아요를 누를 수 있습니다.");
		info.addProperty("commentAuthDesc", joined ? "" : "카페 회원만 댓글을 쓸 수 있습니다.");
		info.addProperty("cafeMemberLevel", member == null ? 0 : memberLevel(member));
		return info;
	}

	/** GET /articles/like articleId: the like state; POST: the member's like turns on, or off when it was on. */
	private JsonElement articleLike(ApiCall call) {
		JsonObject article = requireArticle(call);
		int articleId = article.get("articleId").getAsInt();
		if (call.method.equals("POST")) {
			String memberId = call.requireMember().get("memberId").getAsString();
			JsonObject like = findRecord(likes, articleId, memberId);
			if (like == null) {
				like = new JsonObject();
				like.addProperty("articleId", articleId);
				like.addProperty("memberId", memberId);
				like.addProperty("likedItDateTime", nextLikeTime());
				likes.add(like);
			} else {
				likes.remove(like);
			}
			article.addProperty("likeCount", article.get("likeCount").getAsInt() + (likes.contains(like) ? 1 : -1));
		}
		JsonObject state = new JsonObject();
		state.addProperty("articleId", articleId);
		state.add("count", article.get("likeCount"));
		state.addProperty("isReacted", call.member != null && findRecord(likes, articleId, call.member.get("memberId").getAsString()) != null);
		JsonArray names = new JsonArray();
		for (JsonElement element : likes) {
			if (element.getAsJsonObject().get("articleId").getAsInt() == articleId) {
				names.add(memberById(element.getAsJsonObject().get("memberId").getAsString()).get("nickname"));
			}
		}
		state.add("members", names);
		return state;
	}

	/**
	 * GET /articles/comments articleId, page: a page of the top-level comments. POST articleId, content,
	 * [commentNo: edits that comment], [refCommentNo: a reply to it], [targetUserId, targetUserName,
	 * memberLevel]: writes or edits a comment of the member.
	 */
	private JsonElement comments(ApiCall call) {
		JsonObject article = requireArticle(call);
		int articleId = article.get("articleId").getAsInt();
		if (!call.method.equals("POST")) {
			return commentPage(call, commentsOf(articleId, 0));
		}
		String targetId = call.param("targetUserId");
		JsonObject comment = saveComment(call, articleId, "commentNo", "refCommentNo", targetId, call.param("targetUserName"));
		return commentEdit(call, articleId, comment, false);
	}

	/**
	 * Writes the member's new comment, a reply when the parentParam names one, or edits their own
	 * comment named by idParam; rejects blank content. Plug and global mode name the parameters
	 * differently.
	 */
	private JsonObject saveComment(ApiCall call, int articleId, String idParam, String parentParam, String targetId, String targetName) {
		JsonObject member = call.requireMember();
		String content = call.param("content");
		if (content == null || content.trim().isEmpty()) {
			throw ApiError.invalidParameter("content");
		}
		JsonObject comment;
		if (call.param(idParam) != null) {
			comment = requireComment(articleId, (int) call.requiredLong(idParam));
			requireWriter(member, comment);
		} else {
			if (!member.get("joined").getAsBoolean()) {
				throw ApiError.needJoin();
			}
			int parentId = (int) call.longParam(parentParam, 0);
			if (parentId != 0) {
				requireComment(articleId, parentId);
			}
			comment = new JsonObject();
			comment.addProperty("commentId", nextCommentId());
			comment.addProperty("articleId", articleId);
			comment.addProperty("parentCommentId", parentId);
			comment.add("writerId", member.get("memberId"));
			comment.addProperty("writeDate", System.currentTimeMillis());
			if (targetId != null) {
				comment.addProperty("targetUserId", targetId);
				comment.addProperty("targetUserName", targetName);
			}
			comment.addProperty("memberLevel", call.longParam("memberLevel", memberLevel(member)));
			comments.add(comment);
		}
		comment.addProperty("content", content);
		return comment;
	}

	/** GET /articles/comments/replies articleId, commentNo, page: a page of that comment's replies. */
	private JsonElement replies(ApiCall call) {
		int articleId = requireArticle(call).get("articleId").getAsInt();
		int parentId = requireComment(articleId, (int) call.requiredLong("commentNo")).get("commentId").getAsInt();
		return commentPage(call, commentsOf(articleId, parentId));
	}

	/** POST /articles/comments/delete articleId, commentNo: the writer deletes the comment with its replies. */
	private JsonElement deleteComment(ApiCall call) {
		int articleId = requireArticle(call).get("articleId").getAsInt();
		JsonObject comment = requireComment(articleId, (int) call.requiredLong("commentNo"));
		requireWriter(call.requireMember(), comment);
		int commentId = comment.get("commentId").getAsInt();
		for (JsonObject each : commentsOf(articleId, -1)) {
			if (each == comment || each.get("parentCommentId").getAsInt() == commentId) {
				comments.remove(each);
			}
		}
		return commentEdit(call, articleId, comment, true);
	}

	/** POST /articles/delete articleId: the writer deletes the article with its comments and likes. */
	private JsonElement deleteArticle(ApiCall call) {
		JsonObject article = requireArticle(call);
		if (!isWriter(call.requireMember(), article)) {
			throw new ApiError(403, "FORBIDDEN", "권한이 없습니다.");
		}
		int articleId = article.get("articleId").getAsInt();
		articles.remove(article);
		for (JsonObject each : commentsOf(articleId, -1)) {
			comments.remove(each);
		}
		for (JsonElement like : likes.deepCopy()) {
			if (like.getAsJsonObject().get("articleId").getAsInt() == articleId) {
				likes.remove(like);
			}
		}
		return success();
	}

	/** POST /articles/report articleId: records the member's report. */
	private JsonElement reportArticle(ApiCall call) {
		JsonObject article = requireArticle(call);
		JsonObject report = new JsonObject();
		report.add("articleId", article.get("articleId"));
		report.add("memberId", call.requireMember().get("memberId"));
		reports.add(report);
		return success();
	}

	/**
	 * GET /articles menuId (0: all), lastArticleId (-1: from the newest), pageSize: a page of the
	 * menu's articles, newest first; metadata.isLast and the page's lastArticleId. The first page of
	 * all articles also carries the newest notices.
	 */
	private JsonElement listArticles(ApiCall call) {
		int menuId = (int) call.longParam("menuId", 0);
		long lastArticleId = call.longParam("lastArticleId", -1);
		int pageSize = (int) call.longParam("pageSize", 20);
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject article : newestFirst()) {
			if (inMenu(article, menuId) && (lastArticleId < 0 || articleId(article) < lastArticleId)) {
				found.add(article);
			}
		}
		List<JsonObject> page = found.subList(0, Math.min(pageSize, found.size()));
		JsonObject body = articleList(menuShape(menuId), page);
		body.getAsJsonObject("metadata").addProperty("isLast", found.size() <= pageSize);
		body.getAsJsonObject("metadata").addProperty("lastArticleId", page.isEmpty() ? -1 : articleId(page.get(page.size() - 1)));
		if (menuId == 0 && lastArticleId < 0) {
			JsonArray notices = new JsonArray();
			for (JsonObject article : newestFirst()) {
				if (inMenu(article, menuIdOfType("NOTICE")) && notices.size() < NOTICE_COUNT) {
					notices.add(articleShape(article));
				}
			}
			body.add("notices", notices);
		}
		return body;
	}

	/**
	 * GET /articles/search keyword, menuId (0: all), page (from 1), pageSize, sort (0: newest first,
	 * 1: most read first): the articles whose subject or content holds the keyword, in any case;
	 * metadata.isLastPage and totalCount.
	 */
	private JsonElement searchArticles(ApiCall call) {
		String keyword = call.required("keyword").toLowerCase(Locale.ROOT);
		int menuId = (int) call.longParam("menuId", 0);
		int page = (int) Math.max(1, call.longParam("page", 1));
		int pageSize = (int) call.longParam("pageSize", 20);
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject article : newestFirst()) {
			if (inMenu(article, menuId) && (text(article, "subject").contains(keyword) || text(article, "content").contains(keyword))) {
				found.add(article);
			}
		}
		if (call.longParam("sort", 0) == 1) {
			found.sort(BY_READS);
		}
		int from = Math.min((page - 1) * pageSize, found.size());
		int to = Math.min(from + pageSize, found.size());
		JsonObject body = articleList(menuShape(menuId), found.subList(from, to));
		body.getAsJsonObject("metadata").addProperty("isLastPage", to >= found.size());
		body.getAsJsonObject("metadata").addProperty("totalCount", found.size());
		return body;
	}

	/** GET /articles/query query ("A": the most-read articles of all menus): one page, which is the last. */
	private JsonElement queryArticles(ApiCall call) {
		if (!"A".equals(call.required("query"))) {
			throw ApiError.invalidParameter("query");
		}
		List<JsonObject> found = newestFirst();
		found.sort(BY_READS);
		JsonObject body = articleList(menuShape(POPULAR_MENU_ID), found.subList(0, Math.min(POPULAR_COUNT, found.size())));
		body.getAsJsonObject("metadata").addProperty("isLast", true);
		return body;
	}

	/** GET /banners: {layout, mains, banners}, each banner {imageUrl, mediaType, movieUrl?, articleId?, appScheme?}. */
	private JsonElement banners(ApiCall call) {
		JsonObject answer = new JsonObject();
		answer.add("layout", banners.get("layout"));
		answer.add("mains", banners.get("mains").deepCopy());
		answer.add("banners", banners.get("banners").deepCopy());
		return answer;
	}

	private static final String ARTICLE_PAGE = "/cafe/articles/page";

	/**
	 * GET /cafe/articles/page articleId, [lang]: the article's web page for global mode, plain HTML with the
	 * newest comment page. The page sends the app glink:// links, and its script shows what the app
	 * hands back: likeIt(like state), addComment/modifyComment(comment), removeComment({commentNo}),
	 * listComments(comment page). Links only the member may follow (edit, delete) show for the writer.
	 */
	private JsonElement articlePage(ApiCall call) {
		JsonObject article = requireArticle(call);
		JsonObject member = call.member;
		String writerId = article.get("writerId").getAsString();
		StringBuilder page = new StringBuilder("<!DOCTYPE html><html lang=\"" + html(call.param("lang", "ko"))
			+ "\"><head><meta charset=\"UTF-8\"><title>" + html(article.get("subject").getAsString()) + "</title></head><body>\n")
			.append(link("back", "뒤로")).append(link("goMenu?menuId=" + article.get("menuId"), menuShape(article.get("menuId").getAsInt()).get("menuName").getAsString()))
			.append("<h1>").append(html(article.get("subject").getAsString())).append("</h1>\n")
			.append(link("goProfile?userId=" + writerId + "&isWriter=" + isWriter(member, article), nickname(writerId)));
		if (isWriter(member, article)) {
			page.append(link("updateArticle", "수정")).append(link("deleteArticle", "삭제"));
		}
		page.append("<p>").append(html(article.get("content").getAsString())).append("</p>\n");
		JsonArray images = article.has("images") ? article.getAsJsonArray("images") : new JsonArray();
		StringBuilder imgUrls = new StringBuilder();
		for (JsonElement image : images) {
			imgUrls.append("&imgUrl=").append(URLEncoder.encode(image.getAsString(), StandardCharsets.UTF_8));
		}
		for (int i = 0; i < images.size(); i++) {
			page.append(link("showArticlePhotoList?index=" + i + imgUrls, "사진 " + (i + 1)));
		}
		page.append("<a id=\"like\" href=\"glink://likeIt\">좋아요 ").append(article.get("likeCount")).append("</a>\n");
		if (member == null) {
			page.append(link("login", "로그인"));
		} else if (!member.get("joined").getAsBoolean()) {
			page.append(link("joinCafe", "카페 가입"));
		}
		JsonObject comments = cafeCommentPage(member, articleId(article), 0);
		page.append("<ul id=\"comments\">\n");
		for (JsonElement element : comments.getAsJsonArray("comments")) {
			JsonObject comment = element.getAsJsonObject();
			String id = comment.get("commentNo").getAsString();
			page.append("<li id=\"c").append(id).append("\">").append(html(comment.get("userName").getAsString() + ": "
				+ comment.get("content").getAsString())).append(link("createComment?refCommentId=" + id + "&targetMemberId="
				+ comment.get("userIdNo").getAsString(), "답글"));
			if (comment.get("isWriter").getAsBoolean()) {
				page.append(link("updateComment?commentId=" + id + "&content="
					+ URLEncoder.encode(comment.get("content").getAsString(), StandardCharsets.UTF_8).replace("+", "%20"), "수정"))
					.append(link("deleteComment?commentId=" + id, "삭제"));
			}
			page.append("</li>\n");
		}
		page.append("</ul>\n");
		if (comments.get("page").getAsInt() > 1) {
			page.append(link("readComments?page=" + (comments.get("page").getAsInt() - 1), "이전 댓글"));
		}
		return new JsonPrimitive(page.append(link("createComment", "댓글 쓰기")).append("<script>\n"
			+ "function item(c){var li=document.createElement('li');li.id='c'+c.commentNo;li.textContent=c.userName+': '+c.content;return li;}\n"
			+ "function list(){return document.getElementById('comments');}\n"
			+ "function addComment(c){list().appendChild(item(c));}\n"
			+ "function modifyComment(c){var old=document.getElementById('c'+c.commentNo);list().replaceChild(item(c),old);}\n"
			+ "function removeComment(c){var old=document.getElementById('c'+c.commentNo);if(old)list().removeChild(old);}\n"
			+ "function listComments(p){list().innerHTML='';p.comments.forEach(function(c){list().appendChild(item(c));});}\n"
			+ "function likeIt(s){document.getElementById('like').textContent='좋아요 '+s.count;}\n"
			+ "</script></body></html>\n").toString());
	}

	/** The article page's error: its text holds {"error_code":...}; "024" is a login that is no longer accepted. */
	private static JsonElement errorPage(ApiError error) {
		JsonObject shown = new JsonObject();
		shown.addProperty("error_code", error.errorCode.equals("AUTHENTICATION") ? "024" : error.errorCode);
		shown.addProperty("message", error.errorMessage);
		return new JsonPrimitive("<!DOCTYPE html><html><body>" + shown + "</body></html>\n");
	}

	/** GET /cafe/articles/info articleId: {commentWritable, isCafeMember} for the member; false when anonymous. */
	private JsonElement cafeArticleInfo(ApiCall call) {
		requireArticle(call);
		boolean joined = call.member != null && call.member.get("joined").getAsBoolean();
		JsonObject info = new JsonObject();
		info.addProperty("commentWritable", joined);
		info.addProperty("isCafeMember", joined);
		return info;
	}

	/** POST /cafe/articles/like articleId: as POST /articles/like, in {success, returnValue}. */
	private JsonElement cafeArticleLike(ApiCall call) {
		return pageResult(articleLike(call));
	}

	/**
	 * GET /cafe/articles/comments articleId, [page]: {success, returnValue: a comment page}. POST articleId,
	 * content, [commentId: edits that comment of the member], [refCommentId: a reply to it],
	 * [targetMemberId]: writes or edits a comment; {success, returnValue: the comment}.
	 */
	private JsonElement cafeComments(ApiCall call) {
		int articleId = articleId(requireArticle(call));
		if (!call.method.equals("POST")) {
			return pageResult(cafeCommentPage(call.member, articleId, (int) call.longParam("page", 0)));
		}
		String targetId = call.param("targetMemberId");
		JsonObject comment = saveComment(call, articleId, "commentId", "refCommentId", targetId, targetId == null ? null : nickname(targetId));
		return pageResult(commentShape(call.member, comment));
	}

	/** POST /cafe/articles/comments/delete articleId, commentId: the writer deletes it with its replies; {success, returnValue: {commentNo}}. */
	private JsonElement cafeDeleteComment(ApiCall call) {
		int articleId = articleId(requireArticle(call));
		JsonObject comment = requireComment(articleId, (int) call.requiredLong("commentId"));
		requireWriter(call.requireMember(), comment);
		for (JsonObject each : commentsOf(articleId, -1)) {
			if (each == comment || each.get("parentCommentId").equals(comment.get("commentId"))) {
				comments.remove(each);
			}
		}
		JsonObject removed = new JsonObject();
		removed.add("commentNo", comment.get("commentId"));
		return pageResult(removed);
	}

	/**
	 * GET /members/articles [memberId] (absent or -1: the member's own), [type] (write, the default; comment; like)
	 * and the type's paging; joined members only. The member's profile {memberId, nickname, profileImage,
	 * memberLevelName, visitCount, live, count: {write, comment (comments written), like, live (broadcasts)}} with a
	 * page of PROFILE_PAGE_SIZE articles: written ones after lastArticleId; commented ones (latest comment first) by
	 * page, metadata.isLastPage; liked ones (latest like first, each with likedItDateTime) after
	 * lastLikedItDateTime, or from offset with metadata.lastPage and nextOffset (-1 at the end). metadata.totalCount
	 * counts the type's articles.
	 */
	private JsonElement memberArticles(ApiCall call) {
		JsonObject viewer = requireJoined(call);
		String id = call.param("memberId");
		JsonObject member = id == null || id.equals("-1") ? viewer : findMember(id);
		if (member == null) {
			throw ApiError.notFound();
		}
		String memberId = member.get("memberId").getAsString();
		List<JsonObject> written = new ArrayList<>();
		for (JsonObject article : newestFirst()) {
			if (article.get("writerId").getAsString().equals(memberId)) {
				written.add(article);
			}
		}
		List<JsonObject> commented = new ArrayList<>();
		int commentCount = 0;
		for (int i = comments.size() - 1; i >= 0; i--) {
			JsonObject comment = comments.get(i).getAsJsonObject();
			if (comment.get("writerId").getAsString().equals(memberId)) {
				commentCount++;
				JsonObject article = findArticle(comment.get("articleId").getAsInt());
				if (article != null && !commented.contains(article)) {
					commented.add(article);
				}
			}
		}
		List<JsonObject> liked = new ArrayList<>();
		for (int i = likes.size() - 1; i >= 0; i--) {
			JsonObject like = likes.get(i).getAsJsonObject();
			if (like.get("memberId").getAsString().equals(memberId)) {
				liked.add(like);
			}
		}

		JsonObject body = new JsonObject();
		body.addProperty("memberId", memberId);
		body.add("nickname", member.get("nickname"));
		if (member.has("profileImage")) {
			body.add("profileImage", member.get("profileImage"));
		}
		body.addProperty("memberLevelName", LEVEL_NAMES[Math.min(memberLevel(member), LEVEL_NAMES.length - 1)]);
		body.addProperty("visitCount", member.has("visitCount") ? member.get("visitCount").getAsInt() : 0);
		body.addProperty("live", !broadcasts(lives, memberId, 0).isEmpty());
		JsonObject count = new JsonObject();
		count.addProperty("write", written.size());
		count.addProperty("comment", commentCount);
		count.addProperty("like", liked.size());
		count.addProperty("live", broadcasts(lives, memberId, 0).size() + broadcasts(videos, memberId, 0).size());
		body.add("count", count);

		JsonArray list = new JsonArray();
		JsonObject metadata = new JsonObject();
		String type = call.param("type", "write");
		if (type.equals("write")) {
			long lastArticleId = call.longParam("lastArticleId", -1);
			for (JsonObject article : written) {
				if ((lastArticleId < 0 || articleId(article) < lastArticleId) && list.size() < PROFILE_PAGE_SIZE) {
					list.add(articleShape(article));
				}
			}
			metadata.addProperty("totalCount", written.size());
		} else if (type.equals("comment")) {
			int page = (int) Math.max(1, call.longParam("page", 1));
			int from = Math.min((page - 1) * PROFILE_PAGE_SIZE, commented.size());
			int to = Math.min(from + PROFILE_PAGE_SIZE, commented.size());
			for (JsonObject article : commented.subList(from, to)) {
				list.add(articleShape(article));
			}
			metadata.addProperty("isLastPage", to >= commented.size());
			metadata.addProperty("totalCount", commented.size());
		} else if (type.equals("like")) {
			int from = (int) call.longParam("offset", 0);
			String before = call.param("lastLikedItDateTime");
			while (before != null && from < liked.size() && liked.get(from).get("likedItDateTime").getAsString().compareTo(before) >= 0) {
				from++;
			}
			int to = Math.min(from + PROFILE_PAGE_SIZE, liked.size());
			for (JsonObject like : liked.subList(Math.min(from, to), to)) {
				JsonObject shape = articleShape(findArticle(like.get("articleId").getAsInt()));
				shape.add("likedItDateTime", like.get("likedItDateTime"));
				list.add(shape);
			}
			metadata.addProperty("lastPage", to >= liked.size());
			metadata.addProperty("nextOffset", to >= liked.size() ? -1 : to);
			metadata.addProperty("totalCount", liked.size());
		} else {
			throw ApiError.invalidParameter("type");
		}
		body.add("articles", list);
		body.add("metadata", metadata);
		return body;
	}

	/** GET /members/nickname/check nickname: member only; {valid, message}, valid when the rule holds and no other member has it. */
	private JsonElement checkNickname(ApiCall call) {
		String problem = nicknameProblem(call.param("nickname"), call.requireMember());
		JsonObject result = new JsonObject();
		result.addProperty("valid", problem == null);
		result.addProperty("message", problem == null ? "사용할 수 있는 닉네임입니다." : problem);
		return result;
	}

	/**
	 * POST /members/profile nickname, updateOption (U: profileImage is the path or url of the member's uploaded image;
	 * D: no image; N: the image stays): member only; saves the nickname (400 INVALID_NICKNAME when refused) and image.
	 */
	private JsonElement saveProfile(ApiCall call) {
		JsonObject member = call.requireMember();
		String nickname = call.required("nickname");
		if (!nickname.equals(member.get("nickname").getAsString())) {
			String problem = nicknameProblem(nickname, member);
			if (problem != null) {
				throw new ApiError(400, "INVALID_NICKNAME", problem);
			}
		}
		String option = call.param("updateOption", "N");
		JsonObject upload = null;
		if (option.equals("U")) {
			String image = call.required("profileImage");
			upload = image.startsWith("/") ? findUpload("path", image) : findUpload("url", image);
			if (upload == null || !upload.get("type").getAsString().equals("image") || !upload.get("memberId").equals(member.get("memberId"))) {
				throw ApiError.invalidParameter("profileImage");
			}
		}
		member.addProperty("nickname", nickname);
		if (upload != null) {
			member.add("profileImage", upload.get("url"));
		} else if (option.equals("D")) {
			member.remove("profileImage");
		}
		return success();
	}

	/** POST /cafe/join: member only; the member joins the cafe (agreeing to its terms), and the join is recorded. */
	private JsonElement joinCafe(ApiCall call) {
		JsonObject member = call.requireMember();
		member.addProperty("joined", true);
		joins.add(member.get("memberId").getAsString());
		return success();
	}

	/**
	 * GET /cafe/detail: {cafeName, iconImageUrl, topCoverImageUrl, desc, cafeUrl, managers: [{nickname}], memberCount
	 * (joined members), todayVisitCount (members seen since start), articleCount}.
	 */
	private JsonElement cafeDetail(ApiCall call) {
		JsonObject detail = new JsonObject();
		detail.add("cafeName", cafe.get("cafeName"));
		detail.addProperty("iconImageUrl", "");
		detail.addProperty("topCoverImageUrl", "");
		detail.add("desc", cafe.get("description"));
		detail.addProperty("cafeUrl", "http://cafe.glink.stub/" + cafe.get("cafeUrl").getAsString());
		JsonArray managers = new JsonArray();
		for (JsonElement id : cafe.getAsJsonArray("managers")) {
			JsonObject manager = new JsonObject();
			manager.add("nickname", memberById(id.getAsString()).get("nickname"));
			managers.add(manager);
		}
		detail.add("managers", managers);
		int memberCount = 0;
		for (JsonElement element : members) {
			memberCount += element.getAsJsonObject().get("joined").getAsBoolean() ? 1 : 0;
		}
		detail.addProperty("memberCount", memberCount);
		detail.addProperty("todayVisitCount", visitors.size());
		detail.addProperty("articleCount", articles.size());
		return detail;
	}

	// ---- shapes ----

	private JsonObject livesPage(String userId, String lastStreamingId) {
		return page(broadcasts(lives, userId, 0), lastStreamingId, LIVE_PAGE_SIZE, "streamings");
	}

	private JsonObject videosPage(String userId, String lastStreamingId, int sort) {
		return page(broadcasts(videos, userId, sort), lastStreamingId, VIDEO_PAGE_SIZE, "videos");
	}

	/**
	 * The page after lastStreamingId (the first one when null) as {listName:[summary...], metadata:{last,
	 * lastStreamingId}}; a summary is {streamingId, title, nickName, viewCount[, playTime]}.
	 */
	private JsonObject page(List<JsonObject> sorted, String lastStreamingId, int size, String listName) {
		int from = 0;
		if (lastStreamingId != null) {
			from = indexOf(sorted, lastStreamingId) + 1;
			if (from == 0) {
				throw ApiError.invalidParameter("lastStreamingId");
			}
		}
		int to = Math.min(sorted.size(), from + size);
		JsonArray list = new JsonArray();
		for (JsonObject broadcast : sorted.subList(from, to)) {
			JsonObject summary = new JsonObject();
			summary.add("streamingId", broadcast.get("streamingId"));
			summary.add("title", broadcast.get("title"));
			summary.addProperty("nickName", nickname(broadcast.get("streamerId").getAsString()));
			summary.add("viewCount", broadcast.get("viewCount"));
			if (broadcast.has("playTime")) {
				summary.add("playTime", broadcast.get("playTime"));
			}
			list.add(summary);
		}
		JsonObject metadata = new JsonObject();
		metadata.addProperty("last", to >= sorted.size());
		metadata.addProperty("lastStreamingId", to > from ? sorted.get(to - 1).get("streamingId").getAsString() : lastStreamingId);
		JsonObject page = new JsonObject();
		page.add(listName, list);
		page.add("metadata", metadata);
		return page;
	}

	/** {streamerId, own, title, nickName, qualities:[{url, defaultVideo}], viewCount, likeCount, createDateTime}. */
	private JsonObject broadcastDetail(JsonObject broadcast, JsonObject member) {
		String streamingId = broadcast.get("streamingId").getAsString();
		String streamerId = broadcast.get("streamerId").getAsString();
		JsonObject detail = new JsonObject();
		detail.addProperty("streamerId", streamerId);
		detail.addProperty("own", member != null && member.get("memberId").getAsString().equals(streamerId));
		detail.add("title", broadcast.get("title"));
		detail.addProperty("nickName", nickname(streamerId));
		JsonArray qualities = new JsonArray();
		for (String quality : List.of("720p", "480p")) {
			JsonObject each = new JsonObject();
			each.addProperty("url", "http://video.glink.stub/" + streamingId + "/" + quality + ".m3u8");
			each.addProperty("defaultVideo", quality.equals("480p"));
			qualities.add(each);
		}
		detail.add("qualities", qualities);
		detail.add("viewCount", broadcast.get("viewCount"));
		detail.add("likeCount", broadcast.get("likeCount"));
		detail.add("createDateTime", broadcast.get("createDateTime"));
		return detail;
	}


	/** liveAuthority: whether the member (null when anonymous) may broadcast. */
	private JsonObject cafeInfo(JsonObject channel, JsonObject member) {
		JsonObject info = new JsonObject();
		info.add("cafeId", cafe.get("cafeId"));
		info.add("cafeName", channel.get("cafeName"));
		info.add("cafeType", cafe.get("cafeType"));
		info.add("channelCode", channel.get("channelCode"));
		info.add("live", channel.get("live"));
		info.add("noticeUpdateTimestamp", channel.get("noticeUpdateTimestamp"));
		info.add("eventUpdateTimestamp", channel.get("eventUpdateTimestamp"));
		info.addProperty("noticeMenuId", menuIdOfType("NOTICE"));
		info.addProperty("eventMenuId", menuIdOfType("EVENT"));
		info.add("mainBannerFixed", banners.get("mainBannerFixed"));
		info.add("countHidden", cafe.get("countHidden"));
		JsonArray list = new JsonArray();
		for (JsonElement element : channels) {
			JsonObject each = element.getAsJsonObject();
			JsonObject item = new JsonObject();
			item.add("cafeId", each.get("cafeId"));
			item.add("channelId", each.get("channelId"));
			item.add("channelCode", each.get("channelCode"));
			item.add("name", each.get("name"));
			list.add(item);
		}
		info.add("channels", list);
		info.addProperty("liveAuthority", hasLiveAuthority(member));
		return info;
	}

	/** {success, result: {commentList, pageModel: {page, prevPage, nextPage}}}; pages count from the oldest. */
	private JsonObject commentPage(ApiCall call, List<JsonObject> list) {
		int pages = Math.max(1, (list.size() + COMMENT_PAGE_SIZE - 1) / COMMENT_PAGE_SIZE);
		int page = (int) call.longParam("page", 0);
		if (page <= 0 || page > pages) {
			page = pages;
		}
		JsonArray items = new JsonArray();
		for (JsonObject comment : list.subList((page - 1) * COMMENT_PAGE_SIZE, Math.min(page * COMMENT_PAGE_SIZE, list.size()))) {
			items.add(commentShape(call.member, comment));
		}
		JsonObject pageModel = new JsonObject();
		pageModel.addProperty("page", page);
		pageModel.addProperty("prevPage", page - 1);
		pageModel.addProperty("nextPage", page < pages ? page + 1 : 0);
		JsonObject result = new JsonObject();
		result.add("commentList", items);
		result.add("pageModel", pageModel);
		JsonObject body = success();
		body.add("result", result);
		return body;
	}

	/** {success, result: {comment, parent (of a reply), count: {total}}}. */
	private JsonObject commentEdit(ApiCall call, int articleId, JsonObject comment, boolean deleted) {
		JsonObject result = new JsonObject();
		JsonObject shape = commentShape(call.member, comment);
		shape.addProperty("deleted", deleted);
		result.add("comment", shape);
		int parentId = comment.get("parentCommentId").getAsInt();
		if (parentId != 0) {
			result.add("parent", commentShape(call.member, findComment(articleId, parentId)));
		}
		JsonObject count = new JsonObject();
		count.addProperty("total", commentsOf(articleId, -1).size());
		result.add("count", count);
		JsonObject body = success();
		body.add("result", result);
		return body;
	}

	private JsonObject commentShape(JsonObject viewer, JsonObject comment) {
		int articleId = comment.get("articleId").getAsInt();
		JsonObject writer = memberById(comment.get("writerId").getAsString());
		JsonObject shape = new JsonObject();
		shape.add("commentNo", comment.get("commentId"));
		shape.add("articleId", comment.get("articleId"));
		shape.add("parentCommentNo", comment.get("parentCommentId"));
		shape.add("content", comment.get("content"));
		shape.add("userIdNo", comment.get("writerId"));
		shape.add("userName", writer.get("nickname"));
		shape.add("memberLevel", comment.has("memberLevel") ? comment.get("memberLevel") : new JsonPrimitive(memberLevel(writer)));
		shape.add("writeDate", comment.get("writeDate"));
		shape.addProperty("replyCount", commentsOf(articleId, comment.get("commentId").getAsInt()).size());
		if (comment.has("targetUserName")) {
			shape.add("targetUserName", comment.get("targetUserName"));
		}
		shape.addProperty("isWriter", isWriter(viewer, comment));
		return shape;
	}

	/** {menu, articles, metadata}; the handler adds its paging to metadata. */
	private JsonObject articleList(JsonObject menu, List<JsonObject> page) {
		JsonObject body = new JsonObject();
		body.add("menu", menu);
		JsonArray list = new JsonArray();
		for (JsonObject article : page) {
			list.add(articleShape(article));
		}
		body.add("articles", list);
		body.add("metadata", new JsonObject());
		return body;
	}

	/** An article in a list: its data less the content, with the writer's nickname and the comment count. */
	private JsonObject articleShape(JsonObject article) {
		JsonObject shape = article.deepCopy();
		shape.remove("content");
		JsonObject writer = memberById(article.get("writerId").getAsString());
		shape.addProperty("writerNickname", writer == null ? null : writer.get("nickname").getAsString());
		int commentCount = 0;
		for (JsonElement comment : comments) {
			if (comment.getAsJsonObject().get("articleId").getAsInt() == articleId(article)) {
				commentCount++;
			}
		}
		shape.addProperty("commentCount", commentCount);
		return shape;
	}

	/** {menuId, menuName} of a seed menu, of all articles (0), all videos (-10), all images (-11) or the popular list; else 404. */
	private JsonObject menuShape(int menuId) {
		String name = menuId == 0 ? ALL_POSTS : menuId == ALL_VIDEOS_MENU_ID ? "전체 동영상"
			: menuId == ALL_IMAGES_MENU_ID ? "전체 이미지" : menuId == POPULAR_MENU_ID ? "인기글" : null;
		for (JsonElement element : menus) {
			if (element.getAsJsonObject().get("menuId").getAsInt() == menuId) {
				name = element.getAsJsonObject().get("menuName").getAsString();
			}
		}
		if (name == null) {
			throw ApiError.notFound();
		}
		JsonObject menu = new JsonObject();
		menu.addProperty("menuId", menuId);
		menu.addProperty("menuName", name);
		return menu;
	}

	/** {page, lastPage, comments}: a page of all the article's comments, replies too, oldest first; page 0 is the last one. */
	private JsonObject cafeCommentPage(JsonObject viewer, int articleId, int page) {
		List<JsonObject> all = commentsOf(articleId, -1);
		int lastPage = Math.max(1, (all.size() + COMMENT_PAGE_SIZE - 1) / COMMENT_PAGE_SIZE);
		page = page <= 0 || page > lastPage ? lastPage : page;
		JsonArray list = new JsonArray();
		for (JsonObject comment : all.subList((page - 1) * COMMENT_PAGE_SIZE, Math.min(page * COMMENT_PAGE_SIZE, all.size()))) {
			list.add(commentShape(viewer, comment));
		}
		JsonObject body = new JsonObject();
		body.addProperty("page", page);
		body.addProperty("lastPage", lastPage);
		body.add("comments", list);
		return body;
	}

	/** {success, returnValue}: what the article page's script gets. */
	private static JsonObject pageResult(JsonElement value) {
		JsonObject body = success();
		body.add("returnValue", value);
		return body;
	}

	private static String link(String action, String text) {
		return "<a href=\"glink://" + html(action) + "\">" + html(text) + "</a>\n";
	}

	private static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static JsonObject success() {
		JsonObject body = new JsonObject();
		body.addProperty("success", true);
		return body;
	}

	// ---- data ----

	private JsonObject findChannel(String channelCode) {
		for (JsonElement element : channels) {
			if (element.getAsJsonObject().get("channelCode").getAsString().equals(channelCode)) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject channel(String channelCode) {
		JsonObject channel = findChannel(channelCode);
		if (channel == null) {
			throw new IllegalArgumentException("no channel " + channelCode);
		}
		return channel;
	}

	private int menuIdOfType(String menuType) {
		for (JsonElement element : menus) {
			JsonObject menu = element.getAsJsonObject();
			if (menu.get("menuType").getAsString().equals(menuType)) {
				return menu.get("menuId").getAsInt();
			}
		}
		return 0;
	}

	/** sort 1: most viewed first (newest first among equals); otherwise newest first. */
	private static int sort(ApiCall call) {
		return (int) call.longParam("sort", 0);
	}

	private static List<JsonObject> broadcasts(JsonArray from, String userId, int sort) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement element : from) {
			JsonObject broadcast = element.getAsJsonObject();
			if (userId == null || userId.equals(broadcast.get("streamerId").getAsString())) {
				list.add(broadcast);
			}
		}
		Comparator<JsonObject> newest = Comparator.comparing((JsonObject o) -> o.get("createDateTime").getAsString()).reversed();
		list.sort(sort == 1
			? Comparator.comparingInt((JsonObject o) -> o.get("viewCount").getAsInt()).reversed().thenComparing(newest)
			: newest);
		return list;
	}

	private static int indexOf(List<JsonObject> broadcasts, String streamingId) {
		for (int i = 0; i < broadcasts.size(); i++) {
			if (broadcasts.get(i).get("streamingId").getAsString().equals(streamingId)) {
				return i;
			}
		}
		return -1;
	}

	/** The broadcast, with one more view. */
	private static JsonObject watch(JsonArray from, String streamingId) {
		for (JsonElement element : from) {
			JsonObject broadcast = element.getAsJsonObject();
			if (broadcast.get("streamingId").getAsString().equals(streamingId)) {
				broadcast.addProperty("viewCount", broadcast.get("viewCount").getAsInt() + 1);
				return broadcast;
			}
		}
		throw ApiError.notFound();
	}

	private String nickname(String memberId) {
		for (JsonElement element : members) {
			if (element.getAsJsonObject().get("memberId").getAsString().equals(memberId)) {
				return element.getAsJsonObject().get("nickname").getAsString();
			}
		}
		return null;
	}

	private JsonObject findArticle(int articleId) {
		for (JsonElement element : articles) {
			if (element.getAsJsonObject().get("articleId").getAsInt() == articleId) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	private static boolean hasLiveAuthority(JsonObject member) {
		return member != null && member.has("liveAuthority") && member.get("liveAuthority").getAsBoolean();
	}

	/** The member; 401 when anonymous, 403 NO_LIVE_AUTHORITY without live authority. */
	private static JsonObject requireLiveAuthority(ApiCall call) {
		JsonObject member = call.requireMember();
		if (!hasLiveAuthority(member)) {
			throw new ApiError(403, "NO_LIVE_AUTHORITY", "라이브 방송 권한이 없습니다.");
		}
		return member;
	}

	private JsonObject requireArticle(ApiCall call) {
		JsonObject article = findArticle((int) call.requiredLong("articleId"));
		if (article == null) {
			throw ApiError.notFound();
		}
		return article;
	}

	/** The article's comments, oldest first: parentId 0 the top-level ones, -1 all of them. */
	private List<JsonObject> commentsOf(int articleId, int parentId) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement element : comments) {
			JsonObject comment = element.getAsJsonObject();
			if (comment.get("articleId").getAsInt() == articleId
				&& (parentId < 0 || comment.get("parentCommentId").getAsInt() == parentId)) {
				list.add(comment);
			}
		}
		return list;
	}

	private JsonObject findComment(int articleId, int commentId) {
		for (JsonObject comment : commentsOf(articleId, -1)) {
			if (comment.get("commentId").getAsInt() == commentId) {
				return comment;
			}
		}
		return null;
	}

	private JsonObject requireComment(int articleId, int commentId) {
		JsonObject comment = findComment(articleId, commentId);
		if (comment == null) {
			throw ApiError.notFound();
		}
		return comment;
	}

	private int nextCommentId() {
		int max = 0;
		for (JsonElement element : comments) {
			max = Math.max(max, element.getAsJsonObject().get("commentId").getAsInt());
		}
		return max + 1;
	}

	private static boolean isWriter(JsonObject member, JsonObject written) {
		return member != null && member.get("memberId").getAsString().equals(written.get("writerId").getAsString());
	}

	private static void requireWriter(JsonObject member, JsonObject written) {
		if (!isWriter(member, written)) {
			throw new ApiError(403, "FORBIDDEN", "권한이 없습니다.");
		}
	}

	private static int memberLevel(JsonObject member) {
		return member.has("memberLevel") ? member.get("memberLevel").getAsInt() : 1;
	}

	private List<JsonObject> newestFirst() {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement element : articles) {
			list.add(element.getAsJsonObject());
		}
		list.sort((a, b) -> Integer.compare(articleId(b), articleId(a)));
		return list;
	}

	private static int articleId(JsonObject article) {
		return article.get("articleId").getAsInt();
	}

	private static String text(JsonObject article, String field) {
		return article.has(field) ? article.get(field).getAsString().toLowerCase(Locale.ROOT) : "";
	}

	/** Menu 0 holds all articles; all videos and all images hold the articles with videos or images. */
	private static boolean inMenu(JsonObject article, int menuId) {
		if (menuId == 0) {
			return true;
		}
		if (menuId == ALL_VIDEOS_MENU_ID || menuId == ALL_IMAGES_MENU_ID) {
			String field = menuId == ALL_VIDEOS_MENU_ID ? "videos" : "images";
			return article.has(field) && article.getAsJsonArray(field).size() > 0;
		}
		return article.get("menuId").getAsInt() == menuId;
	}

	private boolean hasNewArticle(int menuId) {
		for (JsonElement element : articles) {
			JsonObject article = element.getAsJsonObject();
			if (inMenu(article, menuId) && article.get("writeDate").getAsLong() > System.currentTimeMillis() - NEW_ARTICLE_AGE_MS) {
				return true;
			}
		}
		return false;
	}

	private JsonObject memberById(String memberId) {
		for (JsonElement element : members) {
			if (element.getAsJsonObject().get("memberId").getAsString().equals(memberId)) {
				return element.getAsJsonObject();
			}
		}
		throw new IllegalStateException("no member " + memberId);
	}

	private static JsonObject findRecord(JsonArray records, int articleId, String memberId) {
		for (JsonElement element : records) {
			JsonObject record = element.getAsJsonObject();
			if (record.get("articleId").getAsInt() == articleId && record.get("memberId").getAsString().equals(memberId)) {
				return record;
			}
		}
		return null;
	}

	private JsonObject memberByToken(String token) {
		for (JsonElement element : members) {
			if (element.getAsJsonObject().get("token").getAsString().equals(token)) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonArray writableMenus(ApiCall call) {
		JsonObject member = call.requireMember();
		if (!member.get("joined").getAsBoolean()) {
			throw ApiError.needJoin();
		}
		JsonArray list = new JsonArray();
		for (JsonElement element : menus) {
			JsonObject menu = element.getAsJsonObject();
			// Notices and events are the cafe's own; members write in the other menus.
			String type = menu.get("menuType").getAsString();
			if (!type.equals("NOTICE") && !type.equals("EVENT")) {
				JsonObject item = new JsonObject();
				item.add("menuId", menu.get("menuId"));
				item.add("menuName", menu.get("menuName"));
				list.add(item);
			}
		}
		return list;
	}

	private JsonObject ownArticle(ApiCall call, long articleId) {
		for (JsonElement element : articles) {
			JsonObject article = element.getAsJsonObject();
			if (article.get("articleId").getAsLong() == articleId) {
				if (!article.get("writerId").equals(call.requireMember().get("memberId"))) {
					throw noPermission();
				}
				return article;
			}
		}
		throw ApiError.notFound();
	}

	private static ApiError noPermission() {
		return new ApiError(403, "NO_PERMISSION", "권한이 없습니다.");
	}

	/** The parameter's urls, each one of a ready upload of this type by this member. */
	private JsonArray uploadedUrls(ApiCall call, String name, String type) {
		JsonArray urls = JsonParser.parseString(call.param(name, "[]")).getAsJsonArray();
		for (JsonElement url : urls) {
			JsonObject upload = findUpload("url", url.getAsString());
			if (upload == null || !upload.get("ready").getAsBoolean() || !upload.get("type").getAsString().equals(type)
				|| !upload.get("memberId").equals(call.member.get("memberId"))) {
				throw ApiError.invalidParameter(name);
			}
		}
		return urls;
	}

	private JsonObject storeUpload(ApiCall call, String type, boolean ready) {
		String memberId = call.requireMember().get("memberId").getAsString();
		String ticket = call.param("ticket");
		if (ticket != null && !memberId.equals(uploadTickets.get(ticket))) {
			throw new ApiError(403, "INVALID_TICKET", "업로드 정보가 올바르지 않습니다.");
		}
		String fileName = call.required("fileName");
		if (call.body.length == 0) {
			throw ApiError.invalidParameter("file");
		}
		String key = String.valueOf(uploadBytes.size() + 1);
		String path = "/files/" + key + "/" + fileName;
		return addUpload(key, type, memberId, path, "http://" + requestHost + path, ready, call.body);
	}

	private JsonObject addUpload(String key, String type, String memberId, String path, String url, boolean ready, byte[] bytes) {
		JsonObject upload = new JsonObject();
		upload.addProperty("key", key);
		upload.addProperty("type", type);
		upload.addProperty("memberId", memberId);
		upload.addProperty("path", path);
		upload.addProperty("url", url);
		upload.addProperty("ready", ready);
		uploads.add(upload);
		uploadBytes.put(key, bytes);
		return upload;
	}

	private JsonObject findUpload(String field, String value) {
		for (JsonElement element : uploads) {
			if (element.getAsJsonObject().get(field).getAsString().equals(value)) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	/** The bytes of a ready upload at this path (/files/<key>/<fileName>), else null. */
	private synchronized byte[] servedFile(String path) {
		JsonObject upload = findUpload("path", path);
		return upload == null || !upload.get("ready").getAsBoolean() ? null : uploadBytes.get(upload.get("key").getAsString());
	}

	/** The member; 401 when anonymous, 403 NEED_JOIN when not a member of the cafe. */
	private static JsonObject requireJoined(ApiCall call) {
		JsonObject member = call.requireMember();
		if (!member.get("joined").getAsBoolean()) {
			throw ApiError.needJoin();
		}
		return member;
	}

	private JsonObject findMember(String memberId) {
		for (JsonElement element : members) {
			if (element.getAsJsonObject().get("memberId").getAsString().equals(memberId)) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	/** Why the nickname cannot be the member's, or null when it can. */
	private String nicknameProblem(String nickname, JsonObject member) {
		if (nickname == null || !nickname.matches("[가-힣A-Za-z0-9]{2,10}")) {
			return NICKNAME_RULE;
		}
		for (JsonElement element : members) {
			if (element != member && element.getAsJsonObject().get("nickname").getAsString().equalsIgnoreCase(nickname)) {
				return "이미 사용 중인 닉네임입니다.";
			}
		}
		return null;
	}

	/** Now, to the millisecond, and always after the last like's time. */
	private String nextLikeTime() {
		LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.MILLIS);
		lastLikeTime = now.isAfter(lastLikeTime) ? now : lastLikeTime.plusNanos(1_000_000);
		return lastLikeTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS"));
	}

	private void loadSeed() {
		JsonObject seed;
		try (Reader reader = openSeed()) {
			seed = JsonParser.parseReader(reader).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException("community server stand-in: cannot read " + SEED, e);
		}
		cafe = seed.getAsJsonObject("cafe");
		menus = seed.getAsJsonArray("menus");
		channels = seed.getAsJsonArray("channels");
		members = seed.getAsJsonArray("members");
		articles = seed.getAsJsonArray("articles");
		comments = seed.getAsJsonArray("comments");
		lives = seed.getAsJsonArray("lives");
		videos = seed.getAsJsonArray("videos");
		banners = seed.getAsJsonObject("banners");
		// The seed articles' images and videos are their writers' ready uploads, served at their urls' paths
		// (a one-colour PNG stands for each file's bytes).
		for (JsonElement element : articles) {
			JsonObject article = element.getAsJsonObject();
			for (String type : new String[] {"image", "video"}) {
				for (JsonElement url : article.has(type + "s") ? article.getAsJsonArray(type + "s") : new JsonArray()) {
					String path = URI.create(url.getAsString()).getPath();
					addUpload(String.valueOf(uploadBytes.size() + 1), type, article.get("writerId").getAsString(), path,
						url.getAsString(), true, placeholderPng(path));
				}
			}
		}
	}

	/** The seed from the class path (test resources), else from stubs/server under the working directory. */
	private static Reader openSeed() throws IOException {
		InputStream in = CommunityServer.class.getResourceAsStream("/" + SEED);
		if (in == null) {
			in = Files.newInputStream(Path.of("stubs", "server", SEED));
		}
		return new InputStreamReader(in, StandardCharsets.UTF_8);
	}

	// ---- HTTP ----

	private void serve(HttpExchange exchange) throws IOException {
		try {
			byte[] body = exchange.getRequestBody().readAllBytes();
			byte[] file = servedFile(exchange.getRequestURI().getPath());
			if (file != null) {
				exchange.sendResponseHeaders(200, file.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(file);
				}
				return;
			}
			int status = 200;
			JsonElement answer;
			synchronized (this) {
				try {
					answer = dispatch(exchange, body);
				} catch (ApiError error) {
					status = error.status;
					answer = ARTICLE_PAGE.equals(exchange.getRequestURI().getPath()) ? errorPage(error) : error.toJson();
				} catch (RuntimeException e) {
					e.printStackTrace();
					status = 500;
					answer = new ApiError(500, "SERVER_ERROR", "서버 오류가 발생했습니다.").toJson();
				}
			}
			// A string answer is a web page.
			byte[] bytes = (answer.isJsonPrimitive() ? answer.getAsString() : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", (answer.isJsonPrimitive() ? "text/html" : "application/json") + "; charset=UTF-8");
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		} finally {
			exchange.close();
		}
	}

	private JsonElement dispatch(HttpExchange exchange, byte[] body) {
		String path = exchange.getRequestURI().getPath();
		requestCounts.merge(path, 1, Integer::sum);
		requestHost = exchange.getRequestHeaders().getFirst("Host");

		String token = bearerToken(exchange.getRequestHeaders().getFirst("Authorization"));
		JsonObject member = token == null ? null : memberByToken(token);
		lastMemberIds.put(path, member == null ? null : member.get("memberId").getAsString());
		if (member != null) {
			visitors.add(member.get("memberId").getAsString());
		}

		ApiError failure = failures.remove(path);
		if (failure != null) {
			throw failure;
		}
		if (token != null && member == null) {
			throw ApiError.authentication();
		}
		Handler handler = routes.get(path);
		if (handler == null) {
			throw ApiError.notFound();
		}
		Map<String, String> params = new LinkedHashMap<>();
		parseForm(exchange.getRequestURI().getRawQuery(), params);
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		if (contentType == null || contentType.startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(body, StandardCharsets.UTF_8), params);
		}
		return handler.handle(new ApiCall(exchange.getRequestMethod(), path, params, body, member));
	}

	/** GET /banner-images/NAME: a small PNG of one colour for each image a banner names; 404 for others. */
	private void serveBannerImage(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			boolean known;
			synchronized (this) {
				requestCounts.merge(path, 1, Integer::sum);
				known = isBannerImage(path);
			}
			if (!known) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			byte[] png = placeholderPng(path);
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			exchange.sendResponseHeaders(200, png.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(png);
			}
		} finally {
			exchange.close();
		}
	}

	/** A small PNG of one colour, chosen by the path. */
	private static byte[] placeholderPng(String path) {
		BufferedImage image = new BufferedImage(32, 18, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(new Color(path.hashCode() & 0xFFFFFF));
		graphics.fillRect(0, 0, 32, 18);
		graphics.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", png);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return png.toByteArray();
	}

	private boolean isBannerImage(String path) {
		for (String list : new String[] {"mains", "banners"}) {
			for (JsonElement banner : banners.getAsJsonArray(list)) {
				if (banner.getAsJsonObject().get("imageUrl").getAsString().endsWith(path)) {
					return true;
				}
			}
		}
		return false;
	}

	private static String bearerToken(String authorization) {
		if (authorization == null || !authorization.startsWith("Bearer ")) {
			return null;
		}
		String token = authorization.substring("Bearer ".length()).trim();
		return token.isEmpty() ? null : token;
	}

	private static void parseForm(String encoded, Map<String, String> into) {
		if (encoded == null || encoded.isEmpty()) {
			return;
		}
		for (String pair : encoded.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int equals = pair.indexOf('=');
			String name = equals < 0 ? pair : pair.substring(0, equals);
			String value = equals < 0 ? "" : pair.substring(equals + 1);
			into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}
}
