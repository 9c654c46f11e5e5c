/*
 * Holds the cafe-level requests shared across screens, together with the last received cafe info.
 * requestCafeInfo and requestChannelChange both wrap their listener with keepCafeInfo. On success
 * it stores the response in the static cafeInfo and sets SdkConfig's channel before the caller's
 * listener runs, so getCafeInfo and SdkConfig.getChannel are already current inside onSuccess.
 * clear drops that state and the per-member cached responses when the login changes. api is the
 * package-wide helper that prefixes the API server URL.
 */
package com.naver.glink.android.sdk.api.requests;

import android.content.Context;
import android.support.annotation.NonNull;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.plug.android.core.api.PlugError;
import com.naver.plug.android.core.api.request.Request;
import com.naver.plug.android.core.api.request.RequestListener;

/**
 * Cafe info and channel requests. The received cafe info is read with {@link #getCafeInfo()} until the next request.
 */
public class ArticleRequests {

	/** For the channel list. No channel is given, so the default channel's cafe info comes. */
	public static final Request<Responses.CafeInfoResponse> forChannelsRequest =
		Request.get("/cafe/info", Responses.CafeInfoResponse.class);

	/** For the live tab. Also gets the logged-in member's live authority (liveAuthority). */
	public static final Request<Responses.CafeInfoResponse> forStreamingCafeRequest =
		Request.get("/cafe/info", Responses.CafeInfoResponse.class);
	/** Home banners. */
	public static final Request<Responses.BannersResponse> bannersRequest =
		Request.get("/banners", Responses.BannersResponse.class);

	/**
	 * Written only by keepCafeInfo on success and reset by clear; null before the first success.
	 */
	private static Responses.CafeInfoResponse cafeInfo;

	/**
	 * Reads the server URLs on every call, so a changed configuration applies to requests built
	 * after it.
	 */
	static String api(String path) {
		return SdkConfig.getServerUrls().apiUrl + path;
	}

	public static Responses.CafeInfoResponse getCafeInfo() {
		return cafeInfo;
	}

	/**
	 * Gets the cafe info of the current channel.
	 */
	public static void requestCafeInfo(Context context, RequestListener<Responses.CafeInfoResponse> listener) {
		// With no channel set, channelCode is null, which asks for the same default channel as
		// forChannelsRequest.
		Responses.Channel channel = SdkConfig.getChannel();
		Request.get("/cafe/info", Responses.CafeInfoResponse.class,
			"channelCode", channel == null ? null : channel.getChannelCode())
			.execute(context, keepCafeInfo(listener));
	}

	public static void requestChannelChange(Context context, int cafeId, String channelCode,
		RequestListener<Responses.CafeInfoResponse> listener) {
		// Also wrapped by keepCafeInfo, so the channel in the response replaces SdkConfig's
		// channel.
		Request.post(api("/cafe/channel"), Responses.CafeInfoResponse.class, "cafeId", cafeId, "channelCode", channelCode)
			.execute(context, keepCafeInfo(listener));
	}

	/**
	 * Remembers the received cafe info and its channel and passes them to listener.
	 */
	private static RequestListener<Responses.CafeInfoResponse> keepCafeInfo(
		final RequestListener<Responses.CafeInfoResponse> listener) {
		return new RequestListener<Responses.CafeInfoResponse>() {
			@Override
			public void onSuccess(@NonNull Responses.CafeInfoResponse response) {
				// Stored before the listener runs so that listener code reading getCafeInfo sees
				// this response.
				cafeInfo = response;
				// The channel is looked up by the response's own channelCode, so SdkConfig follows
				// what the server returned rather than what was asked for.
				SdkConfig.setChannel(response.findChannel(response.channelCode));
				listener.onSuccess(response);
			}

			@Override
			public void onFailure(@NonNull PlugError error) {
				// A failure leaves cafeInfo and the channel unchanged.
				listener.onFailure(error);
			}

			@Override
			public void onFinally(Responses.CafeInfoResponse response, PlugError error) {
				listener.onFinally(response, error);
			}
		};
	}

	/**
	 * When the login state changes, drops the responses that differ per member.
	 */
	public static void clear() {
		// Only the two cafe info requests lose their caches; menus, banners and config stay
		// cached.
		cafeInfo = null;
		forChannelsRequest.clearCache();
		forStreamingCafeRequest.clearCache();
	}

	/** The cafe's menus (menu picker and search screen). */
	public static final Request<Responses.MenuResponse> menusRequest =
		Request.get("/cafe/menus", Responses.MenuResponse.class);

	private static final Request<Responses.ConfigResponse> configRequest =
		Request.get("/cafe/config", Responses.ConfigResponse.class);

	/**
	 * Gets the article list screen's settings. They are read with {@link #getConfig()} until the next request.
	 */
	public static void requestConfig(Context context, RequestListener<Responses.ConfigResponse> listener) {
		// Runs the one shared configRequest instance so that getConfig can read its cached
		// response afterwards.
		configRequest.execute(context, listener);
	}

	/** The last received settings. null before any arrive. */
	public static Responses.ConfigResponse getConfig() {
		return configRequest.getCachedResponse();
	}
}
