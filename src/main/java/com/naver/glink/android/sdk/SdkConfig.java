package com.naver.glink.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.CompoundButton;
import com.google.gson.Gson;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.requests.ArticleRequests;
import com.naver.glink.android.sdk.model.LanguageCode;
import com.naver.glink.android.sdk.ui.parent.plugfragment.DialogFragmentManager;
import com.naver.plug.android.core.util.BusEvent;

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

	private static final String PREFS = "com.naver.glink.config";
	private static final String PREF_CONFIGURE = "configure";
	private static final Gson gson = new Gson();
	private static boolean liveEnabled;

	/**
	 * 설정은 저장해 두었다가, 화면이 복원될 때 {@link #restore(Context)}가 되살린다.
	 */
	static void init(Context context, SdkConfigure configure) {
		SdkConfig.context = context.getApplicationContext();
		SdkConfig.configure = configure;
		prefs(context).edit().putString(PREF_CONFIGURE, gson.toJson(configure)).apply();
	}

	public static void restore(Context context) {
		String saved = prefs(context).getString(PREF_CONFIGURE, null);
		if (saved != null) {
			init(context, gson.fromJson(saved, SdkConfigure.class));
		}
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * 서버의 라이브 설정과 기기의 스트리밍 설정을 함께 본 값.
	 */
	public static void setLiveEnabled(Context context, boolean liveEnabled) {
		SdkConfig.liveEnabled = liveEnabled;
	}

	public static boolean isLiveEnabled() {
		return liveEnabled;
	}

	public static boolean isShowing() {
		return DialogFragmentManager.getInstance().findFragment(Glink.MAIN_TAG) != null;
	}

	/**
	 * SDK 창과 그 위의 화면을 모두 닫는다.
	 */
	public static void finish(Context context) {
		DialogFragmentManager.getInstance().removeAll();
	}

	public static Context getContext() {
		return context;
	}

	public static boolean isGlobal() {
		return configure.isGlobal();
	}

	public static boolean isPlug() {
		return !isGlobal();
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

	public static LayoutScaler getLayoutScaler() {
		return new LayoutScaler(context.getResources().getDisplayMetrics().density);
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

	/**
	 * 디자인 크기(dp)를 화면 픽셀로 바꾼다.
	 */
	public static class LayoutScaler {
		public final int tabWidth;
		public final int tabHeight;
		/** 홈의 큰 배너 높이. 작은 배너 줄은 이 값의 비율로 잡는다. */
		public final int bannerHeight;
		private final float density;

		LayoutScaler(float density) {
			this.density = density;
			tabWidth = toPixel(60);
			tabHeight = toPixel(48);
			bannerHeight = toPixel(180);
		}

		public int toPixel(float dp) {
			return Math.round(dp * density);
		}

		/** 음수(-1)인 쪽은 레이아웃의 값을 그대로 둔다. */
		public void setSize(View view, int widthDp, int heightDp) {
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.width = widthDp < 0 ? params.width : toPixel(widthDp);
			params.height = heightDp < 0 ? params.height : toPixel(heightDp);
			view.setLayoutParams(params);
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

		/**
		 * A floating button: a primary-colour circle behind, the icon before the word (never under it).
		 */
		public void applyIcon(View view, int drawableResId) {
			GradientDrawable circle = new GradientDrawable();
			circle.setShape(GradientDrawable.OVAL);
			circle.setColor(primaryColor);
			view.setBackground(circle);
			((TextView) view).setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(view.getContext(), drawableResId), null, null, null);
		}

		/**
		 * 아이콘(ImageView)을 주 색으로 물들인다.
		 */
		public void applyTint(View view) {
			((ImageView) view).setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}

		/**
		 * filled 이면 버튼 배경을 주 색으로 채우고, 아니면 비운다.
		 */
		public void applyButtonBackground(View view, boolean filled) {
			view.setBackground(new ColorDrawable(filled ? primaryColor : Color.TRANSPARENT));
		}

		/**
		 * 골라진(checked) 버튼의 글자를 주 색으로 한다. fill 이면 골라진 버튼의 바탕을 주 색으로 칠하고 글자는 흰색으로 한다.
		 */
		public void applyThemeColor(CompoundButton button, boolean fill) {
			int[][] states = {new int[]{android.R.attr.state_checked}, new int[]{}};
			button.setTextColor(new ColorStateList(states,
				new int[]{fill ? Color.WHITE : primaryColor, button.getCurrentTextColor()}));
			if (fill) {
				StateListDrawable background = new StateListDrawable();
				background.addState(states[0], new ColorDrawable(primaryColor));
				button.setBackground(background);
			}
		}
	}

	private static int initialOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	private static boolean orientationChanged;

	/**
	 * SDK가 호스트 Activity 의 방향을 처음 바꾸기 전의 방향.
	 */
	public static int getInitialOrientation() {
		return initialOrientation;
	}

	/**
	 * 호스트 Activity 의 방향을 바꾼다. 처음 바꿀 때 그 전 방향을 기억해 둔다.
	 */
	public static void setOrientation(int orientation) {
		Activity activity = DialogFragmentManager.getInstance().getActivity();
		if (activity == null) {
			return;
		}
		if (!orientationChanged) {
			orientationChanged = true;
			initialOrientation = activity.getRequestedOrientation();
		}
		activity.setRequestedOrientation(orientation);
	}


	public static boolean isLargeScreen() {
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * 게시판 화면에서 메뉴 이름을 눌러 그 자리에서 메뉴를 바꿀 수 있는가. 글로벌 카페만 된다.
	 */
	public static boolean canSelectMenu() {
		return isGlobal();
	}

	/**
	 * 메뉴 탭을 바꾼 뒤 목록 위치를 되돌리는가. 되돌릴 때 쓰는 부드러운 스크롤이 API 11 부터 있다.
	 */
	public static boolean shouldRestoreScroll() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * 글쓰기나 댓글 입력 같은 편집 화면에 일이 생겼다. 받는 화면은 키보드를 내린다.
	 */
	public static class EditorEvent extends BusEvent {
	}

	/**
	 * 홈의 큰 배너를 목록 위에 고정하는가. 카페 정보가 정하고, 받기 전에는 고정하지 않는다.
	 */
	public static boolean isMainBannerFixed() {
		Responses.CafeInfoResponse info = ArticleRequests.getCafeInfo();
		return info != null && info.mainBannerFixed;
	}

	/**
	 * 글로벌 모드의 게시글 웹 페이지를 보이는 설정: 페이지의 언어.
	 */
	public static LanguageCode getArticleOption() {
		return configure.getLanguage();
	}

	/**
	 * 호스트 Activity 가 기기를 따라 돌 수 있다 (방향을 고정해 두지 않았다).
	 */
	public static boolean isRotationEnabled() {
		Activity activity = DialogFragmentManager.getInstance().getActivity();
		if (activity == null) {
			return false;
		}
		switch (activity.getRequestedOrientation()) {
			case ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED:
			case ActivityInfo.SCREEN_ORIENTATION_SENSOR:
			case ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR:
			case ActivityInfo.SCREEN_ORIENTATION_USER:
			case ActivityInfo.SCREEN_ORIENTATION_FULL_USER:
				return true;
			default:
				return false;
		}
	}

	/**
	 * context 의 Activity 가 끝나는 중이 아니고 그 창이 보인다.
	 */
	public static boolean isActivityVisible(Context context) {
		return context instanceof Activity && !((Activity) context).isFinishing()
			&& ((Activity) context).getWindow().getDecorView().isShown();
	}
}
