package com.naver.glink.android.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import com.naver.glink.android.sdk.api.Responses;

/**
 * SDK 설정 모음. 호스트가 준 {@link SdkConfigure}와 Context를 가진다.
 */
public class SdkConfig {
	private static Context context;
	private static SdkConfigure configure = SdkConfigure.createDefault();
	private static Responses.Channel channel;

	/**
	 * 호스트가 준 설정 중 로그인과 이미지에 쓰는 값. clientInfo는 네이버 로그인 앱 정보다.
	 */
	public static class AppConfig {
		public final NaverLogin naverLogin;
		public final Urls urls;

		AppConfig(SdkConfigure configure) {
			naverLogin = new NaverLogin(configure.clientInfo);
			urls = new Urls(configure.serverUrls.plugUrl);
		}

		public static class NaverLogin {
			public final String clientId;
			public final String clientSecret;

			NaverLogin(SdkConfigure.ServiceInfo clientInfo) {
				clientId = clientInfo == null ? null : clientInfo.key;
				clientSecret = clientInfo == null ? null : clientInfo.secret;
			}
		}

		public static class Urls {
			public final String imageBaseUrl;

			Urls(String imageBaseUrl) {
				this.imageBaseUrl = imageBaseUrl;
			}
		}
	}

	/**
	 * plug 모드의 NEO ID 서비스 정보. serviceInfo에서 온다.
	 */
	public static class PlugConfig {
		public final String plugNeoIdServiceId;
		public final String plugNeoIdServiceKey;

		PlugConfig(SdkConfigure.ServiceInfo serviceInfo) {
			plugNeoIdServiceId = serviceInfo == null ? null : serviceInfo.key;
			plugNeoIdServiceKey = serviceInfo == null ? null : serviceInfo.secret;
		}
	}

	static void init(Context context, SdkConfigure configure) {
		SdkConfig.context = context.getApplicationContext();
		SdkConfig.configure = configure;
	}

	public static Context getContext() {
		return context;
	}

	public static boolean isGlobal() {
		return configure.isGlobal();
	}

	/**
	 * 글로벌 모드는 네이버 로그인, plug 모드는 NEO ID 로그인을 쓴다.
	 */
	public static boolean isNaverLogin() {
		return isGlobal();
	}

	public static AppConfig getAppConfig() {
		return new AppConfig(configure);
	}

	public static PlugConfig getPlugConfig() {
		return new PlugConfig(configure.serviceInfo);
	}

	public static SdkConfigure.ServerUrls getServerUrls() {
		return configure.serverUrls;
	}

	/**
	 * 지금 보고 있는 채널. 카페 정보를 처음 받기 전에는 null이다.
	 */
	public static Responses.Channel getChannel() {
		return channel;
	}

	public static void setChannel(Responses.Channel channel) {
		SdkConfig.channel = channel;
	}

	public static String getString(int resId) {
		return context.getString(resId);
	}

	public static boolean isLandscape() {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static ScreenInfo getScreenInfo() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new ScreenInfo(metrics.widthPixels, metrics.heightPixels);
	}

	public static Theme getTheme() {
		return new Theme(ContextCompat.getColor(context, R.color.primary_color));
	}

	/**
	 * 지금 방향의 화면 크기(px).
	 */
	public static class ScreenInfo {
		/**
		 * 세로 화면의 대화창 너비: 짧은 변의 80%.
		 */
		public final int dialogWidth;
		private final int width;
		private final int height;

		ScreenInfo(int width, int height) {
			this.width = width;
			this.height = height;
			this.dialogWidth = (int) (Math.min(width, height) * 0.8);
		}

		public Point getSize() {
			return new Point(width, height);
		}
	}

	public static class Theme {
		public final int primaryColor;

		Theme(int primaryColor) {
			this.primaryColor = primaryColor;
		}

		/**
		 * 뷰가 activated 나 selected 일 때 배경을 주 색으로 칠한다.
		 */
		public void apply(View view) {
			StateListDrawable background = new StateListDrawable();
			background.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(primaryColor));
			background.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(primaryColor));
			view.setBackground(background);
		}
	}
}
