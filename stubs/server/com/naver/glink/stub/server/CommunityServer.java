// Stand-in for the community API server, used by tests and the example: an in-memory HTTP server on
// 127.0.0.1 that the SDK reaches as the JVM's http proxy (DEV build phase, plain-http hosts).
package com.naver.glink.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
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
	// Articles {articleId, menuId, subject, content, writerId, writeDate, readCount, likeCount} and
	// comments {commentId, articleId, parentCommentId, content, writerId, writeDate}; newest ids last.
	private JsonArray articles;
	private JsonArray comments;

	private CommunityServer() {
		routes.put("/cafe/info", this::cafeInfo);
		routes.put("/cafe/channel", this::cafeChannel);
		routes.put("/logout", this::logout);
		routes.put("/stats/jackpot", this::jackpot);
		routes.put("/cafe/config", this::cafeConfig);
		routes.put("/cafe/menus", this::cafeMenus);
		routes.put("/articles", this::listArticles);
		routes.put("/articles/search", this::searchArticles);
		routes.put("/articles/query", this::queryArticles);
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

	// ---- test controls ----

	public synchronized void setLive(String channelCode, boolean live) {
		channel(channelCode).addProperty("live", live);
	}

	public synchronized void setNoticeUpdateTimestamp(String channelCode, long timestamp) {
		channel(channelCode).addProperty("noticeUpdateTimestamp", timestamp);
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

	/**
	 * GET /cafe/config: the article lists' settings. A notice or event menu has new articles when one
	 * of them is less than a day old; tipMenuId is -1 when the cafe has no tip menu.
	 */
	private JsonElement cafeConfig(ApiCall call) {
		JsonObject config = new JsonObject();
		config.addProperty("popularArticle", articles.size() > 0);
		config.addProperty("hasNewNoticeArticle", hasNewArticle(menuIdOfType("NOTICE")));
		config.addProperty("hasNewEventArticle", hasNewArticle(menuIdOfType("EVENT")));
		config.addProperty("noticeMenuId", menuIdOfType("NOTICE"));
		config.addProperty("eventMenuId", menuIdOfType("EVENT"));
		config.addProperty("tipMenuId", menuIdOfType("TIP") == 0 ? -1 : menuIdOfType("TIP"));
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

	// ---- shapes ----

	private JsonObject cafeInfo(JsonObject channel) {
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
