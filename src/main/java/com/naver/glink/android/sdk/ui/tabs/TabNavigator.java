package com.naver.glink.android.sdk.ui.tabs;

import android.content.Context;
import android.view.View;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.StartTo;
import com.naver.glink.android.sdk.api.model.ArticleInfo;
import com.naver.glink.android.sdk.api.requests.CommentEditRequest.CommentListRequest.CommentItem;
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
 * 탭과 탭 안의 화면 이동. 탭 안에서 연 화면은 그 탭의 내용 위에 쌓이고, 뒤로 가면 하나씩 빠진다.
 * SDK 창 자체가 뒤로 가기 스택의 첫 항목이다.
 */
public class TabNavigator {
	static final String TABS_TAG = "com.naver.glink.TABS";
	public static final String ARTICLE_TAG = "com.naver.glink.ARTICLE";
	public static final String COMMENT_TAG = "com.naver.glink.COMMENT";
	static final String MENU_TAG = "com.naver.glink.MENU";
	static final String POPULAR_TAG = "com.naver.glink.POPULAR";
	static final String SEARCH_TAG = "com.naver.glink.SEARCH";

	private static Context context;
	private static TabsFragmentView tabsFragmentView;

	/** 진행 표시를 켠 요청이 시작하고 끝날 때 탭의 진행 표시를 켜고 끈다. */
	private static final Object progressListener = new Object() {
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
	 * SDK 창의 내용(mainView) 안에 탭 화면을 붙인다.
	 */
	public static void setUp(Context context, View mainView, StartTo startTo) {
		TabNavigator.context = context;
		tabsFragmentView = TabsFragmentView.newInstance(context, startTo);
		DialogFragmentManager.getInstance().beginTransaction()
			.add(tabsFragmentView, TABS_TAG, (PlugFragmentView) mainView.getParent(), R.id.main_contents)
			.commit();
		EventBus.register(progressListener);
	}

	public static List<Tab.Type> getTabTypes(boolean live) {
		return live
			? Arrays.asList(Tab.Type.BANNERS, Tab.Type.NOTICE, Tab.Type.STREAMING, Tab.Type.PROFILE)
			: Arrays.asList(Tab.Type.BANNERS, Tab.Type.NOTICE, Tab.Type.PROFILE, Tab.Type.NONE);
	}

	public static List<Tab> createTabs(List<Tab.Type> types) {
		List<Tab> tabs = new ArrayList<>();
		for (Tab.Type type : types) {
			tabs.add(new Tab(type, createFragmentView(type)));
		}
		return tabs;
	}

	public static List<Tab> createDefaultTabs() {
		return createTabs(getTabTypes(false));
	}

	/**
	 * 탭의 화면. 아직 만들지 않은 화면의 탭은 null이다.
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
		tabsFragmentView.selectTab(type);
	}

	public static Tab.Type getCurrentTabType() {
		return tabsFragmentView == null ? null : tabsFragmentView.getSelectedTabType();
	}

	public static void showProgress() {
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
	 * 지금 탭의 내용 위에 화면을 쌓는다.
	 */
	static void push(PlugFragmentView view, String tag) {
		DialogFragmentManager.getInstance().beginTransaction()
			.add(view, tag, tabsFragmentView, R.id.tab_contents)
			.addToBackStack(tag)
			.commit();
	}

	public static void goBack() {
		if (DialogFragmentManager.getInstance().getBackStackCount() > 1) {
			DialogFragmentManager.getInstance().popBackStack();
		}
	}

	/**
	 * 탭 위에 쌓인 화면을 모두 뺀다.
	 */
	public static void popToRoot() {
		while (DialogFragmentManager.getInstance().getBackStackCount() > 1) {
			DialogFragmentManager.getInstance().popBackStack();
		}
	}

	/**
	 * 게시글 화면을 지금 탭 위에 쌓는다. plug 모드는 목록 화면, 글로벌 모드는 카페의 게시글 웹 페이지다.
	 */
	public static void showArticle(int articleId) {
		push(SdkConfig.isPlug() ? ArticleFragmentView.newInstance(context, articleId)
			: WebViewArticleFragmentView.newInstance(context, articleId), ARTICLE_TAG);
	}

	/**
	 * 메뉴의 게시판을 지금 탭 위에 연다. openWrite 이면 게시판 대신 그 메뉴의 글쓰기를 연다.
	 */
	public static void showMenu(int menuId, boolean showBackButton, boolean openWrite) {
		if (openWrite) {
			showWrite(WritingArticle.newArticle(menuId));
		}

		if (!openWrite) {
			push(ArticlesFragmentView.newInstance(context, menuId, showBackButton), MENU_TAG);
		}
	}

	/**
	 * 메뉴 값으로 게시판을 연다 (전체 동영상, 전체 이미지 같은 서버에 없는 메뉴도).
	 */
	public static void showMenu(Menu menu) {
		// All videos and all images are media lists rather than boards.
		if (menu.getMenuId() == Menu.ALL_VIDEOS_MENU_ID || menu.getMenuId() == Menu.ALL_IMAGES_MENU_ID) {
			push(AllMediaFragmentView.newInstance(context, menu.getMenuId()), MENU_TAG);
			return;
		}
		showMenu(menu.getMenuId(), true, false);
	}

	/**
	 * 인기글 목록을 연다. selectTab 이면 먼저 게시글 탭으로 간다.
	 */
	public static void showPopularArticles(boolean selectTab) {
		if (selectTab) {
			selectTab(Tab.Type.NOTICE);
		}
		push(PopularArticlesFragment.newInstance(context), POPULAR_TAG);
	}

	/**
	 * 모든 메뉴의 글을 찾는 검색 화면을 연다.
	 */
	public static void showSearch() {
		push(SearchArticlesFragmentView.createWithDefaultMenu(context), SEARCH_TAG);
	}

	static final String WRITE_TAG = "com.naver.glink.WRITE";

	/**
	 * 글쓰기 화면을 지금 탭 위에 연다. 새 글이면 {@link WritingArticle#newArticle(int)}, 고칠 글이면
	 * {@link WritingArticle#editArticle(int)}.
	 */
	public static void showWrite(WritingArticle article) {
		push(WriteFragmentView.newInstance(context, article, false, false), WRITE_TAG);
	}

	/** 열려 있는 글쓰기 화면, 없으면 null. */
	public static WriteFragmentView getWriteFragmentView() {
		return DialogFragmentManager.getInstance().findFragment(WRITE_TAG);
	}
	/**
	 * 회원의 글 목록들을 지금 탭 위에 연다: 쓴 글, 댓글 단 글, 좋아요한 글. 라이브(STREAMING)는 그 회원의 방송 목록.
	 */
	public static void openProfileArticles(String memberId, boolean isMine, ProfileTab.Type type) {
		if (type == ProfileTab.Type.STREAMING) {
			push(StreamingsFragmentView.newInstance(context, memberId), PROFILE_STREAMINGS_TAG);
		} else {
			push(ProfileArticlesFragmentView.newInstance(context, memberId, type), PROFILE_ARTICLES_TAG);
		}
	}

	static final String PROFILE_ARTICLES_TAG = "com.naver.glink.PROFILE_ARTICLES";

	static final String PROFILE_STREAMINGS_TAG = "com.naver.glink.PROFILE_STREAMINGS";
	/**
	 * 댓글의 답글 화면을 쌓는다. showCommentEdit 이면 열리자마자 답글 입력창을 띄운다.
	 */
	public static void openComment(int articleId, ArticleInfo article, CommentItem comment, boolean showCommentEdit) {
		push(ArticleFragmentView.newInstance(context, articleId, article, comment, showCommentEdit), COMMENT_TAG);
	}

	/**
	 * 다른 회원(userId)의 프로필을 지금 탭 위에 연다. isWriter 는 프로필 화면의 isMyProfile 로 간다.
	 */
	public static void showProfile(String userId, boolean isWriter) {
		push(ProfileMainFragmentView.newInstance(context, true, userId, isWriter), PROFILE_TAG);
	}

	static final String PROFILE_TAG = "com.naver.glink.PROFILE";
	static final String CAFE_INFO_TAG = "com.naver.glink.CAFE_INFO";

	/**
	 * 카페 정보 화면을 지금 탭 위에 연다.
	 */
	public static void showCafeInfo() {
		push(CafeInfoFragmentView.newInstance(context), CAFE_INFO_TAG);
	}
}
