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

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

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
	// Articles {articleId, menuId, subject, content, writerId, writeDate, readCount, likeCount} and
	// comments {commentId, articleId, parentCommentId, content, writerId, writeDate}; newest ids last.
	private JsonArray articles;
	private JsonArray comments;
	// Likes and reports {articleId, memberId}; a member likes an article at most once.
	private final JsonArray likes = new JsonArray();
	private final JsonArray reports = new JsonArray();

	private CommunityServer() {
		routes.put("/cafe/info", this::cafeInfo);
		routes.put("/cafe/channel", this::cafeChannel);
		routes.put("/logout", this::logout);
		routes.put("/stats/jackpot", this::jackpot);
		routes.put("/articles/info", this::articleInfo);
		routes.put("/articles/like", this::articleLike);
		routes.put("/articles/comments", this::comments);
		routes.put("/articles/comments/replies", this::replies);
		routes.put("/articles/comments/delete", this::deleteComment);
		routes.put("/articles/delete", this::deleteArticle);
		routes.put("/articles/report", this::reportArticle);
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

	/** The next request to this path answers this error instead. */
	public synchronized void failNext(String path, int status, String errorCode, String errorMessage) {
		failures.put(path, new ApiError(status, errorCode, errorMessage));
	}

	// ---- endpoints ----

	/** GET /cafe/info [channelCode]: the cafe info of the channel (default the first one). */
	private JsonElement cafeInfo(ApiCall call) {
		String code = call.param("channelCode");
		JsonObject channel = code == null ? channels.get(0).getAsJsonObject() : findChannel(code);
		if (channel == null) {
			throw ApiError.notFound();
		}
		return cafeInfo(channel);
	}

	/** POST /cafe/channel cafeId, channelCode: the cafe info of that channel. */
	private JsonElement cafeChannel(ApiCall call) {
		long cafeId = call.requiredLong("cafeId");
		JsonObject channel = findChannel(call.required("channelCode"));
		if (channel == null || channel.get("cafeId").getAsLong() != cafeId) {
			throw ApiError.notFound();
		}
		return cafeInfo(channel);
	}

	/** POST /logout: member only. */
	/** Records a usage event as "type.event" (with ":value" when one is given). */
	private JsonElement jackpot(ApiCall call) {
		String value = call.param("value");
		jackpotEvents.add(call.required("type") + "." + call.required("event") + (value == null ? "" : ":" + value));
		return success();
	}

	private JsonElement logout(ApiCall call) {
		call.requireMember();
		return success();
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
		JsonObject member = call.requireMember();
		String content = call.param("content");
		if (content == null || content.trim().isEmpty()) {
			throw ApiError.invalidParameter("content");
		}
		JsonObject comment;
		if (call.param("commentNo") != null) {
			comment = requireComment(articleId, (int) call.requiredLong("commentNo"));
			requireWriter(member, comment);
		} else {
			if (!member.get("joined").getAsBoolean()) {
				throw ApiError.needJoin();
			}
			int parentId = (int) call.longParam("refCommentNo", 0);
			if (parentId != 0) {
				requireComment(articleId, parentId);
			}
			comment = new JsonObject();
			comment.addProperty("commentId", nextCommentId());
			comment.addProperty("articleId", articleId);
			comment.addProperty("parentCommentId", parentId);
			comment.addProperty("writerId", member.get("memberId").getAsString());
			comment.addProperty("writeDate", System.currentTimeMillis());
			if (call.param("targetUserId") != null) {
				comment.addProperty("targetUserId", call.param("targetUserId"));
				comment.addProperty("targetUserName", call.param("targetUserName"));
			}
			comment.addProperty("memberLevel", call.longParam("memberLevel", memberLevel(member)));
			comments.add(comment);
		}
		comment.addProperty("content", content);
		return commentEdit(call, articleId, comment, false);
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

	// ---- shapes ----

	private JsonObject cafeInfo(JsonObject channel) {
		JsonObject info = new JsonObject();
		info.add("cafeId", cafe.get("cafeId"));
		info.add("cafeName", channel.get("cafeName"));
		info.add("channelCode", channel.get("channelCode"));
		info.add("live", channel.get("live"));
		info.add("noticeUpdateTimestamp", channel.get("noticeUpdateTimestamp"));
		info.add("eventUpdateTimestamp", channel.get("eventUpdateTimestamp"));
		info.addProperty("noticeMenuId", menuIdOfType("NOTICE"));
		info.addProperty("eventMenuId", menuIdOfType("EVENT"));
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

	private JsonObject findArticle(int articleId) {
		for (JsonElement element : articles) {
			if (element.getAsJsonObject().get("articleId").getAsInt() == articleId) {
				return element.getAsJsonObject();
			}
		}
		return null;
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
			int status = 200;
			JsonElement answer;
			synchronized (this) {
				try {
					answer = dispatch(exchange, body);
				} catch (ApiError error) {
					status = error.status;
					answer = error.toJson();
				} catch (RuntimeException e) {
					e.printStackTrace();
					status = 500;
					answer = new ApiError(500, "SERVER_ERROR", "서버 오류가 발생했습니다.").toJson();
				}
			}
			byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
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

		String token = bearerToken(exchange.getRequestHeaders().getFirst("Authorization"));
		JsonObject member = token == null ? null : memberByToken(token);
		lastMemberIds.put(path, member == null ? null : member.get("memberId").getAsString());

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
