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
	// The home banners {layout, mainBannerFixed, mains, banners}; their images are served under /banner-images/.
	private JsonObject banners;

	private CommunityServer() {
		routes.put("/cafe/info", this::cafeInfo);
		routes.put("/cafe/channel", this::cafeChannel);
		routes.put("/logout", this::logout);
		routes.put("/stats/jackpot", this::jackpot);
		routes.put("/banners", this::banners);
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

	// ---- test controls ----

	public synchronized void setLive(String channelCode, boolean live) {
		channel(channelCode).addProperty("live", live);
	}

	public synchronized void setNoticeUpdateTimestamp(String channelCode, long timestamp) {
		channel(channelCode).addProperty("noticeUpdateTimestamp", timestamp);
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

	/** GET /banners: {layout, mains, banners}, each banner {imageUrl, mediaType, movieUrl?, articleId?, appScheme?}. */
	private JsonElement banners(ApiCall call) {
		JsonObject answer = new JsonObject();
		answer.add("layout", banners.get("layout"));
		answer.add("mains", banners.get("mains").deepCopy());
		answer.add("banners", banners.get("banners").deepCopy());
		return answer;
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
		info.add("mainBannerFixed", banners.get("mainBannerFixed"));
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
		banners = seed.getAsJsonObject("banners");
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
			BufferedImage image = new BufferedImage(32, 18, BufferedImage.TYPE_INT_RGB);
			Graphics2D graphics = image.createGraphics();
			graphics.setColor(new Color(path.hashCode() & 0xFFFFFF));
			graphics.fillRect(0, 0, 32, 18);
			graphics.dispose();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			exchange.sendResponseHeaders(200, png.size());
			try (OutputStream out = exchange.getResponseBody()) {
				png.writeTo(out);
			}
		} finally {
			exchange.close();
		}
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
