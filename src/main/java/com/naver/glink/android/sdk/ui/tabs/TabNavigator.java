/*
 * Static entry point for navigation inside the SDK window. setUp must run first: it stores the
 * context, adds the tabs screen into the window's main_contents, and subscribes the progress
 * listener to the event bus. Every show and open method then builds a screen with that context,
 * and push stacks it into the tabs screen's tab_contents with a back stack entry named by its tag.
 * goBack and popToRoot pop entries but never the first one. The static state is shared by all
 * callers, so a second setUp replaces the context and the tabs screen.
 */
package com.naver.glink.android.sdk.ui.tabs;

import android.content.Context;
import android.view.View;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.StartTo;
import com.naver.glink.android.sdk.api.model.ArticleInfo;
import com.naver.glink.android.sdk.api.requests.CommentEditRequest.CommentListResponse.CommentItem;
import com.naver.glink.android.sdk.model.Menu;
import com.naver.glink.android.sdk.ui.article.ArticleFragmentView;
import com.naver.glink.android.sdk.ui.article.WebViewArticleFragmentView;
import com.naver.glink.android.sdk.ui.articles.ArticlesFragmentView;
import com.naver.glink.android.sdk.ui.banner.BannersFragmentView;
import com.naver.glink.android.sdk.ui.articles.ArticlesMainFragmentView;
import com.naver.glink.android.sdk.ui.articles.PopularArticlesFragment;
import com.naver.glink.android.sdk.ui.articles.SearchArticlesFragmentView;
import com.naver.glink.android.sdk.ui.media.AllMediaFragmentView;
import com.naver.glink.android.sdk.ui.parent.PlugFragmentView;
import com.naver.glink.android.sdk.ui.parent.plugfragment.DialogFragmentManager;
import com.naver.glink.android.sdk.ui.write.WriteFragmentView;
import com.naver.glink.android.sdk.ui.write.model.WritingArticle;
import com.naver.glink.android.sdk.ui.CafeInfoFragmentView;
import com.naver.glink.android.sdk.ui.profile.ProfileArticlesFragmentView;
import com.naver.glink.android.sdk.ui.profile.ProfileMainFragmentView;
import com.naver.glink.android.sdk.ui.profile.articles.ProfileTab;
import com.naver.glink.android.sdk.ui.streaming.streamings.StreamingsFragmentView;
import com.naver.glink.android.sdk.util.bus.EventBus;
import com.naver.plug.android.core.api.request.Request;
import com.squareup.otto.Subscribe;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Tabs and moving between screens in a tab. A screen opened in a tab stacks on the tab's content, and back removes them one by one.
 * The SDK window itself is the first entry of the back stack.
 */
public class TabNavigator {
	/**
	 * Each tag names both the fragment and its back stack entry.
	 */
	static final String TABS_TAG = "com.naver.glink.TABS";
	public static final String ARTICLE_TAG = "com.naver.glink.ARTICLE";
	public static final String COMMENT_TAG = "com.naver.glink.COMMENT";
	static final String MENU_TAG = "com.naver.glink.MENU";
	static final String POPULAR_TAG = "com.naver.glink.POPULAR";
	static final String SEARCH_TAG = "com.naver.glink.SEARCH";

	/**
	 * Set by setUp; every screen factory below reads it, so calls made before setUp get a null
	 * context.
	 */
	private static Context context;
	private static TabsFragmentView tabsFragmentView;

	/** Turns the tab's progress indicator on and off as requests that turned on progress start and end. */
	private static final Object progressListener = new Object() {
		// The listener receives events only once registered with EventBus, which setUp does.
		@Subscribe
		public void onProgress(Request.ProgressEvent event) {
			if (event.show) {
				showProgress();
			} else {
				stopLoading();
			}
		}
	};

	/**
	 * Attaches the tab screens inside the SDK window's content (mainView).
	 */
	public static void setUp(Context context, View mainView, StartTo startTo) {
		// The context is stored first because the screen factories read this static field.
		TabNavigator.context = context;
		tabsFragmentView = TabsFragmentView.newInstance(context, startTo);
		// mainView's parent is cast to PlugFragmentView and used as the container owner, so it
		// must be one.
		DialogFragmentManager.getInstance().beginTransaction()
			.add(tabsFragmentView, TABS_TAG, (PlugFragmentView) mainView.getParent(), R.id.main_contents)
			.commit();
		EventBus.register(progressListener);
	}

	/**
	 * Without live, the streaming tab is dropped and NONE pads the bar to four slots: false gives
	 * BANNERS, NOTICE, PROFILE, NONE.
	 */
	public static List<Tab.Type> getTabTypes(boolean live) {
		return live
			? Arrays.asList(Tab.Type.BANNERS, Tab.Type.NOTICE, Tab.Type.STREAMING, Tab.Type.PROFILE)
			: Arrays.asList(Tab.Type.BANNERS, Tab.Type.NOTICE, Tab.Type.PROFILE, Tab.Type.NONE);
	}

	public static List<Tab> createTabs(List<Tab.Type> types) {
		List<Tab> tabs = new ArrayList<>();
		for (Tab.Type type : types) {
			// NONE gets a null screen from createFragmentView.
			tabs.add(new Tab(type, createFragmentView(type)));
		}
		return tabs;
	}

	public static List<Tab> createDefaultTabs() {
		return createTabs(getTabTypes(false));
	}

	/**
	 * The tab's screen; the NONE spacer has none (null).
	 */
	private static PlugFragmentView createFragmentView(Tab.Type type) {
		switch (type) {
			case BANNERS:
				return BannersFragmentView.newInstance(context);
			case STREAMING:
				return StreamingsFragmentView.newInstance(context);
			case NOTICE:
				return ArticlesMainFragmentView.newInstance(context, Menu.ALL_ARTICLES_MENU_ID);
			case PROFILE:
				return ProfileMainFragmentView.create(context);
			default:
				return null;
		}
	}

	public static void selectTab(Tab.Type type) {
		// This throws before setUp, since tabsFragmentView is set only there.
		tabsFragmentView.selectTab(type);
	}

	public static Tab.Type getCurrentTabType() {
		// Returns null before setUp instead of failing.
		return tabsFragmentView == null ? null : tabsFragmentView.getSelectedTabType();
	}

	public static void showProgress() {
		// The null check turns this call into a no-op before setUp.
		if (tabsFragmentView != null) {
			tabsFragmentView.showProgress();
		}
	}

	public static void stopLoading() {
		if (tabsFragmentView != null) {
			tabsFragmentView.hideProgress();
		}
	}

	/**
	 * Stacks a screen on the current tab's content.
	 */
	static void push(PlugFragmentView view, String tag) {
		// The screen is added into the tabs screen's tab_contents, so it sits over the current
		// tab's content. A back stack entry under the same tag lets goBack pop it.
		DialogFragmentManager.getInstance().beginTransaction()
			.add(view, tag, tabsFragmentView, R.id.tab_contents)
			.addToBackStack(tag)
			.commit();
	}

	public static void goBack() {
		// The first entry is the SDK window itself; with only that entry left, back does nothing
		// here.
		if (DialogFragmentManager.getInstance().getBackStackCount() > 1) {
			DialogFragmentManager.getInstance().popBackStack();
		}
	}

	/**
	 * Removes every screen stacked on the tab.
	 */
	public static void popToRoot() {
		// Example: window, article and comment make 3 entries, and two pops leave 1.
		while (DialogFragmentManager.getInstance().getBackStackCount() > 1) {
			DialogFragmentManager.getInstance().popBackStack();
		}
	}

	/**
	 * Stacks the article screen on the current tab. In plug mode it is a list screen, in global mode the cafe's article web page.
	 */
	public static void showArticle(int articleId) {
		// The mode is read on each call, and both article screens share ARTICLE_TAG.
		push(SdkConfig.isPlug() ? ArticleFragmentView.newInstance(context, articleId)
			: WebViewArticleFragmentView.newInstance(context, articleId), ARTICLE_TAG);
	}

	/**
	 * Opens the menu's board on the current tab. With openWrite, opens writing in that menu instead of the board.
	 */
	public static void showMenu(int menuId, boolean showBackButton, boolean openWrite) {
		// With openWrite, showBackButton is not used and the writing screen is pushed under
		// WRITE_TAG instead of MENU_TAG.
		if (openWrite) {
			showWrite(WritingArticle.newArticle(menuId));
		}

		if (!openWrite) {
			push(ArticlesFragmentView.newInstance(context, menuId, showBackButton), MENU_TAG);
		}
	}

	/**
	 * Opens a board by menu value; all videos and all images, which the server lacks as menus, open the media list.
	 */
	public static void showMenu(Menu menu) {
		// Those two ids open the media list and return early; any other menu opens its board with
		// a back button.
		if (menu.getMenuId() == Menu.ALL_VIDEOS_MENU_ID || menu.getMenuId() == Menu.ALL_IMAGES_MENU_ID) {
			push(AllMediaFragmentView.newInstance(context, menu.getMenuId()), MENU_TAG);
			return;
		}
		showMenu(menu.getMenuId(), true, false);
	}

	/**
	 * Opens the popular article list. With selectTab, goes to the article tab first.
	 */
	public static void showPopularArticles(boolean selectTab) {
		if (selectTab) {
			// Switching tabs first puts the pushed list over the article tab's content.
			selectTab(Tab.Type.NOTICE);
		}
		push(PopularArticlesFragment.newInstance(context), POPULAR_TAG);
	}

	/**
	 * Opens the search screen that finds articles in all menus.
	 */
	public static void showSearch() {
		push(SearchArticlesFragmentView.createWithDefaultMenu(context), SEARCH_TAG);
	}

	static final String WRITE_TAG = "com.naver.glink.WRITE";

	/**
	 * Opens the writing screen on the current tab. The article comes from {@link WritingArticle#newArticle(int)}, or for an edit from
	 * {@link WritingArticle#editArticle(int)}.
	 */
	public static void showWrite(WritingArticle article) {
		push(WriteFragmentView.newInstance(context, article, false, false), WRITE_TAG);
	}

	/** The open writing screen, or null. */
	public static WriteFragmentView getWriteFragmentView() {
		// The lookup uses WRITE_TAG, so it finds the screen pushed by showWrite.
		return DialogFragmentManager.getInstance().findFragment(WRITE_TAG);
	}
	/**
	 * Opens a member's article lists on the current tab: written, commented, liked. Live (STREAMING) is that member's broadcast list.
	 */
	public static void openProfileArticles(String memberId, boolean isMine, ProfileTab.Type type) {
		// The streaming type opens the member's broadcast list under its own tag; every other type
		// shares PROFILE_ARTICLES_TAG.
		if (type == ProfileTab.Type.STREAMING) {
			push(StreamingsFragmentView.newInstance(context, memberId), PROFILE_STREAMINGS_TAG);
		} else {
			push(ProfileArticlesFragmentView.newInstance(context, memberId, type), PROFILE_ARTICLES_TAG);
		}
	}

	static final String PROFILE_ARTICLES_TAG = "com.naver.glink.PROFILE_ARTICLES";

	static final String PROFILE_STREAMINGS_TAG = "com.naver.glink.PROFILE_STREAMINGS";
	/**
	 * Stacks the comment's reply screen. With showCommentEdit, the reply input opens right away.
	 */
	public static void openComment(int articleId, ArticleInfo article, CommentItem comment, boolean showCommentEdit) {
		push(ArticleFragmentView.newInstance(context, articleId, article, comment, showCommentEdit), COMMENT_TAG);
	}

	/**
	 * Opens another member's (userId) profile on the current tab. isWriter goes to the profile screen's isMyProfile.
	 */
	public static void showProfile(String userId, boolean isWriter) {
		// The second argument is always true for screens opened here.
		push(ProfileMainFragmentView.newInstance(context, true, userId, isWriter), PROFILE_TAG);
	}

	static final String PROFILE_TAG = "com.naver.glink.PROFILE";
	static final String CAFE_INFO_TAG = "com.naver.glink.CAFE_INFO";

	/**
	 * Opens the cafe info screen on the current tab.
	 */
	public static void showCafeInfo() {
		push(CafeInfoFragmentView.newInstance(context), CAFE_INFO_TAG);
	}
}
