package com.naver.glink.android.sdk.api.requests;

import android.content.Context;
import android.support.annotation.NonNull;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.plug.android.core.api.PlugError;
import com.naver.plug.android.core.api.request.Request;
import com.naver.plug.android.core.api.request.RequestListener;

/**
 * 카페 정보와 채널 요청. 받은 카페 정보는 다음 요청까지 {@link #getCafeInfo()}로 읽는다.
 */
public class ArticleRequests {

	/** 채널 목록용. 채널을 주지 않으므로 기본 채널의 카페 정보가 온다. */
	public static final Request<Responses.CafeInfoResponse> forChannelsRequest =
		Request.get("/cafe/info", Responses.CafeInfoResponse.class);

	/** 라이브 탭용. 로그인한 회원의 라이브 권한(liveAuthority)을 함께 받는다. */
	public static final Request<Responses.CafeInfoResponse> forStreamingCafeRequest =
		Request.get("/cafe/info", Responses.CafeInfoResponse.class);
	/** 홈 배너. */
	public static final Request<Responses.BannersResponse> bannersRequest =
		Request.get("/banners", Responses.BannersResponse.class);

	private static Responses.CafeInfoResponse cafeInfo;

	static String api(String path) {
		return SdkConfig.getServerUrls().apiUrl + path;
	}

	public static Responses.CafeInfoResponse getCafeInfo() {
		return cafeInfo;
	}

	/**
	 * 지금 채널의 카페 정보를 받는다.
	 */
	public static void requestCafeInfo(Context context, RequestListener<Responses.CafeInfoResponse> listener) {
		Responses.Channel channel = SdkConfig.getChannel();
		Request.get("/cafe/info", Responses.CafeInfoResponse.class,
			"channelCode", channel == null ? null : channel.getChannelCode())
			.execute(context, keepCafeInfo(listener));
	}

	public static void requestChannelChange(Context context, int cafeId, String channelCode,
		RequestListener<Responses.CafeInfoResponse> listener) {
		Request.post(api("/cafe/channel"), Responses.CafeInfoResponse.class, "cafeId", cafeId, "channelCode", channelCode)
			.execute(context, keepCafeInfo(listener));
	}

	/**
	 * 받은 카페 정보와 그 채널을 기억하고 listener에 넘긴다.
	 */
	private static RequestListener<Responses.CafeInfoResponse> keepCafeInfo(
		final RequestListener<Responses.CafeInfoResponse> listener) {
		return new RequestListener<Responses.CafeInfoResponse>() {
			@Override
			public void onSuccess(@NonNull Responses.CafeInfoResponse response) {
				cafeInfo = response;
				SdkConfig.setChannel(response.findChannel(response.channelCode));
				listener.onSuccess(response);
			}

			@Override
			public void onFailure(@NonNull PlugError error) {
				listener.onFailure(error);
			}

			@Override
			public void onFinally(Responses.CafeInfoResponse response, PlugError error) {
				listener.onFinally(response, error);
			}
		};
	}

	/**
	 * 로그인 상태가 바뀌면 회원에 따라 다른 응답을 버린다.
	 */
	public static void clear() {
		cafeInfo = null;
		forChannelsRequest.clearCache();
		forStreamingCafeRequest.clearCache();
	}

	/** 카페의 메뉴들 (메뉴 선택창과 검색 화면). */
	public static final Request<Responses.MenuResponse> menusRequest =
		Request.get("/cafe/menus", Responses.MenuResponse.class);

	private static final Request<Responses.ConfigResponse> configRequest =
		Request.get("/cafe/config", Responses.ConfigResponse.class);

	/**
	 * 게시글 목록 화면의 설정을 받는다. 받은 설정은 다음 요청까지 {@link #getConfig()}로 읽는다.
	 */
	public static void requestConfig(Context context, RequestListener<Responses.ConfigResponse> listener) {
		configRequest.execute(context, listener);
	}

	/** 마지막으로 받은 설정. 받기 전에는 null 이다. */
	public static Responses.ConfigResponse getConfig() {
		return configRequest.getCachedResponse();
	}
}
