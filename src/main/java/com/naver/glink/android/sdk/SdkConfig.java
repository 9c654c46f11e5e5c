/*
 * Holds the SDK's shared static state: the application context, the host's SdkConfigure, the
 * current channel and a live flag. From these it builds small value objects on each call: app and
 * plug config, screen size, a pixel scaler, a theme. init also saves the configure as JSON in
 * shared preferences, and restore rebuilds it from there. Most getters dereference the stored
 * context, so init or restore must have run first. Orientation helpers act on whichever Activity
 * the DialogFragmentManager currently holds.
 */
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
 * SDK settings. Holds the {@link SdkConfigure} given by the host and the Context.
 */
public class SdkConfig {
	private static Context context;
	/**
	 * Starts from defaults so isGlobal and the other mode checks work before init; the context has
	 * no such default and stays null until then.
	 */
	private static SdkConfigure configure = SdkConfigure.createDefault();
	private static Responses.Channel channel;

	/**
	 * The host's settings used for login and images. clientInfo is the Naver login app's info.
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
				// A null clientInfo leaves both fields null rather than failing; the same holds
				// for serviceInfo in PlugConfig.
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
	 * NEO ID service info for plug mode. Comes from serviceInfo.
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
	 * The settings are saved, and {@link #restore(Context)} brings them back when the screen is restored.
	 */
	static void init(Context context, SdkConfigure configure) {
		// Only the application context is kept, so the static field never holds on to the Activity
		// passed in.
		SdkConfig.context = context.getApplicationContext();
		SdkConfig.configure = configure;
		// apply writes in the background, but the fields above are already set, so callers see the
		// new settings at once.
		prefs(context).edit().putString(PREF_CONFIGURE, gson.toJson(configure)).apply();
	}

	public static void restore(Context context) {
		String saved = prefs(context).getString(PREF_CONFIGURE, null);
		if (saved != null) {
			// Goes back through init, so the restored settings are stored again and the context is
			// replaced by this one's application context.
			init(context, gson.fromJson(saved, SdkConfigure.class));
		}
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * The server's live setting combined with the device's streaming setting.
	 */
	public static void setLiveEnabled(Context context, boolean liveEnabled) {
		SdkConfig.liveEnabled = liveEnabled;
	}

	public static boolean isLiveEnabled() {
		return liveEnabled;
	}

	public static boolean isShowing() {
		// True exactly while the window that Glink.start added under MAIN_TAG is still held by the
		// manager.
		return DialogFragmentManager.getInstance().findFragment(Glink.MAIN_TAG) != null;
	}

	/**
	 * Closes the SDK window and every screen on top of it.
	 */
	public static void finish(Context context) {
		// Removes everything the manager holds, not only the main window.
		DialogFragmentManager.getInstance().removeAll();
	}

	public static Context getContext() {
		return context;
	}

	public static boolean isGlobal() {
		return configure.isGlobal();
	}

	public static boolean isPlug() {
		// Plug and global are exact opposites, so every mode check reduces to
		// configure.isGlobal().
		return !isGlobal();
	}

	/**
	 * Global mode uses Naver login, plug mode uses NEO ID login.
	 */
	public static boolean isNaverLogin() {
		// Login type follows the mode alone; changing the mode in SdkConfigure changes the login
		// too.
		return isGlobal();
	}

	public static AppConfig getAppConfig() {
		// A new object per call reflects the configure at that moment; a kept copy will not see a
		// later init or restore.
		return new AppConfig(configure);
	}

	public static PlugConfig getPlugConfig() {
		return new PlugConfig(configure.serviceInfo);
	}

	public static SdkConfigure.ServerUrls getServerUrls() {
		return configure.serverUrls;
	}

	/**
	 * The channel being viewed. null until the cafe info first arrives.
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
		// Reads the configuration on each call, so it follows rotations.
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static ScreenInfo getScreenInfo() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// widthPixels and heightPixels follow the current orientation, so width and height swap
		// when the device turns.
		return new ScreenInfo(metrics.widthPixels, metrics.heightPixels);
	}

	public static LayoutScaler getLayoutScaler() {
		return new LayoutScaler(context.getResources().getDisplayMetrics().density);
	}

	public static Theme getTheme() {
		return new Theme(ContextCompat.getColor(context, R.color.primary_color));
	}

	/**
	 * Screen size in the current orientation (px).
	 */
	public static class ScreenInfo {
		/**
		 * Dialog width in portrait: 80% of the shorter side.
		 */
		public final int dialogWidth;
		private final int width;
		private final int height;

		ScreenInfo(int width, int height) {
			this.width = width;
			this.height = height;
			// Using the shorter side keeps the value the same in both orientations. Example: 1080
			// x 1920 gives 1080 * 0.8 = 864 px; the cast drops any fraction.
			this.dialogWidth = (int) (Math.min(width, height) * 0.8);
		}

		public Point getSize() {
			return new Point(width, height);
		}
	}

	/**
	 * Turns design sizes (dp) into screen pixels.
	 */
	public static class LayoutScaler {
		public final int tabWidth;
		public final int tabHeight;
		/** Height of the home's big banner. The small banner row is sized as a ratio of it. */
		public final int bannerHeight;
		private final float density;

		LayoutScaler(float density) {
			this.density = density;
			// Example at density 2.75: 60 dp gives 165 px, 48 dp gives 132 px, and 180 dp gives
			// 495 px.
			tabWidth = toPixel(60);
			tabHeight = toPixel(48);
			bannerHeight = toPixel(180);
		}

		public int toPixel(float dp) {
			// Rounds to the nearest pixel. Example: 15 dp at density 1.33 is 19.95, giving 20.
			return Math.round(dp * density);
		}

		/** A negative (-1) side keeps the layout's value. */
		public void setSize(View view, int widthDp, int heightDp) {
			// Works on the view's existing layout params, which must be present. Setting them back
			// is what makes the view lay out again.
			ViewGroup.LayoutParams params = view.getLayoutParams();
			// Any negative value keeps the current size, not only -1; 0 is converted and gives 0
			// px.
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
		 * Paints the background in the primary color while the view is activated or selected.
		 */
		public void apply(View view) {
			StateListDrawable background = new StateListDrawable();
			// Only activated and selected have drawables, so in every other state nothing is drawn
			// and the background is empty.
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
		 * Tints the icon (ImageView) with the primary color.
		 */
		public void applyTint(View view) {
			((ImageView) view).setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}

		/**
		 * When filled, fills the button background with the primary color, otherwise clears it.
		 */
		public void applyButtonBackground(View view, boolean filled) {
			view.setBackground(new ColorDrawable(filled ? primaryColor : Color.TRANSPARENT));
		}

		/**
		 * Checked buttons get primary-color text. With fill, a checked button gets a primary-color background and white text.
		 */
		public void applyThemeColor(CompoundButton button, boolean fill) {
			// The empty state set matches every state, so it has to stay last; the first matching
			// entry wins.
			int[][] states = {new int[]{android.R.attr.state_checked}, new int[]{}};
			button.setTextColor(new ColorStateList(states,
				new int[]{fill ? Color.WHITE : primaryColor, button.getCurrentTextColor()}));
			if (fill) {
				StateListDrawable background = new StateListDrawable();
				background.addState(states[0], new ColorDrawable(primaryColor));
				// Only the checked state has a drawable, so a filled button shows no background
				// while unchecked. Without fill, the existing background is left alone.
				button.setBackground(background);
			}
		}
	}

	/**
	 * Stays UNSPECIFIED until setOrientation first runs with an Activity; getInitialOrientation
	 * returns that before then.
	 */
	private static int initialOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	private static boolean orientationChanged;

	/**
	 * The host Activity's orientation before the SDK first changed it.
	 */
	public static int getInitialOrientation() {
		return initialOrientation;
	}

	/**
	 * Changes the host Activity's orientation. The first change remembers the orientation before it.
	 */
	public static void setOrientation(int orientation) {
		Activity activity = DialogFragmentManager.getInstance().getActivity();
		// Without an Activity nothing changes and the original orientation is not recorded.
		if (activity == null) {
			return;
		}
		// Only the first change records the original, so later calls cannot overwrite it with an
		// orientation the SDK set itself; nothing in this class resets the flag.
		if (!orientationChanged) {
			orientationChanged = true;
			initialOrientation = activity.getRequestedOrientation();
		}
		activity.setRequestedOrientation(orientation);
	}


	public static boolean isLargeScreen() {
		// Masks out only the size bits of screenLayout; LARGE and XLARGE count as large, SMALL and
		// NORMAL do not.
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Whether the menu can be switched in place by tapping its name on the board screen. Global cafes only.
	 */
	public static boolean canSelectMenu() {
		return isGlobal();
	}

	/**
	 * Whether the list position is restored after switching menu tabs. The smooth scroll used for it exists from API 11.
	 */
	public static boolean shouldRestoreScroll() {
		// Example: API 10 gives false, and API 11 and later give true.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * Something happened to an editing screen such as writing or comment input. Receiving screens hide the keyboard.
	 */
	public static class EditorEvent extends BusEvent {
	}

	/**
	 * Whether the home's big banner is pinned above the list. Decided by the cafe info, not pinned before it arrives.
	 */
	public static boolean isMainBannerFixed() {
		Responses.CafeInfoResponse info = ArticleRequests.getCafeInfo();
		return info != null && info.mainBannerFixed;
	}

	/**
	 * Settings for showing global mode's article web page: the page language.
	 */
	public static LanguageCode getArticleOption() {
		return configure.getLanguage();
	}

	/**
	 * The host Activity can rotate with the device (its orientation is not fixed).
	 */
	public static boolean isRotationEnabled() {
		Activity activity = DialogFragmentManager.getInstance().getActivity();
		if (activity == null) {
			return false;
		}
		// Only the modes that follow the sensor, the user setting, or the system's own choice
		// count as rotating; fixed modes such as portrait, landscape or locked give false.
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
	 * The context's Activity is not finishing and its window is visible.
	 */
	public static boolean isActivityVisible(Context context) {
		// A non-Activity context, such as the application context held by this class, always gives
		// false.
		return context instanceof Activity && !((Activity) context).isFinishing()
			&& ((Activity) context).getWindow().getDecorView().isShown();
	}
}
