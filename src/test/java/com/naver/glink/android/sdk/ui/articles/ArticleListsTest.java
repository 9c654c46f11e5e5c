/*
 * Drives the article screens end to end against a local community server, through the same tabs,
 * lists and dialogs a user would touch. Each test opens a screen through the shared helpers, which
 * wait on the main list, the popular strip, the search bar or the item picker until the expected
 * rows appear. The helpers then compare rows by article id, in display order. A fresh server is
 * started before each test and stopped after it, so the seeded articles and their request counts
 * start clean every time. Article-update events are posted on the SDK bus to check that every open
 * list drops the article at once.
 */
package com.naver.glink.android.sdk.ui.articles;

import static com.naver.glink.android.sdk.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.StartTo;
import com.naver.glink.android.sdk.TestHost;
import com.naver.glink.android.sdk.ui.article.ArticleFragmentView;
import com.naver.glink.android.sdk.ui.article.event.ArticleUpdatedEvent;
import com.naver.glink.android.sdk.ui.parent.PlugFragmentView;
import com.naver.glink.android.sdk.ui.parent.plugfragment.DialogFragmentManager;
import com.naver.glink.android.sdk.ui.tabs.Tab;
import com.naver.glink.android.sdk.ui.tabs.TabNavigator;
import com.naver.glink.android.sdk.util.bus.EventBus;
import com.naver.glink.stub.server.CommunityServer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ArticleListsTest {
	/**
	 * Replaced in every setUp; tests use it to queue failures and to count the requests each path
	 * sent.
	 */
	private CommunityServer server;

	@Before
	public void setUp() {
		server = TestHost.startServer();
	}

	@After
	public void tearDown() {
		TestHost.stop(server);
	}

	/**
	 * Waits until the dialog manager holds a fragment under the tag, then returns it cast to
	 * whatever type the caller assigns it to.
	 */
	private static <T extends PlugFragmentView> T screen(String tag) {
		waitFor(() -> DialogFragmentManager.getInstance().findFragment(tag) != null);
		return DialogFragmentManager.getInstance().findFragment(tag);
	}

	/** The list's rows: article ids of viewType 0 (articles) or 1 (notices), else the row objects (-1: other). */
	private static List<Object> rows(ListView list, int viewType) {
		// Collects rows in list order, so equality against an expected list also checks the sort.
		List<Object> rows = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			// Rows that are not article items, such as headers, loading rows or search histories,
			// are kept only when viewType is negative; otherwise a null placeholder is added and
			// removed below.
			if (!(item instanceof ArticlesAdapter.ArticleItem)) {
				// Article items whose viewType differs add nothing, so viewType 1 gives only
				// notice ids and 0 only article ids.
				rows.add(viewType < 0 && item != null ? item : null);
			} else if (((ArticlesAdapter.ArticleItem) item).viewType == viewType) {
				rows.add(((ArticlesAdapter.ArticleItem) item).article.articleId);
			}
		}
		rows.removeIf(row -> row == null);
		return rows;
	}

	/**
	 * Expected values are compared with Arrays.asList, so they must be boxed the same way rows
	 * gives them: Integer ids or history strings.
	 */
	private static void expectRows(ListView list, int viewType, Object... expected) {
		try {
			waitFor(() -> rows(list, viewType).equals(Arrays.asList(expected)));
		} finally {
			// Runs whether waitFor returned or threw, so a mismatch fails with the expected and
			// actual lists side by side instead of only a timeout.
			assertEquals(Arrays.asList(expected), rows(list, viewType));
		}
	}

	/** Starts the SDK and taps the article tab; its main list opens on the notice menu. */
	private static ArticlesMainFragmentView openMainList(boolean global) {
		TestHost.start(global, StartTo.home());
		ViewGroup strip = screen("com.naver.glink.TABS").findViewById(R.id.tabs_view);
		// The tab strip fills in after start; tapping before all four tabs exist could hit the
		// wrong child.
		waitFor(() -> strip.getChildCount() == 4);
		// Index 1 is the article tab in this four-tab strip.
		strip.getChildAt(1).performClick();
		ArticlesMainFragmentView main = screen(Tab.Type.NOTICE.fragmentTag);
		// Every caller relies on the seeded notice rows 3, 2, 1, newest first, already being
		// loaded.
		expectRows(main.getListView(), 0, 3, 2, 1);
		return main;
	}

	@Test
	public void aTappedRowOpensItsArticle() {
		ListView list = openMainList(false).getListView();
		int position = 0;
		// Scans for the first article row whose id is 2, stepping past headers and other article
		// rows.
		while (!(list.getItemAtPosition(position) instanceof ArticlesAdapter.ArticleItem)
			|| ((ArticlesAdapter.ArticleItem) list.getItemAtPosition(position)).article.articleId != 2) {
			position++;
		}
		// Passes the position as the item id too, which is all the click path reads here.
		list.performItemClick(null, position, position);
		ArticleFragmentView article = screen(TabNavigator.ARTICLE_TAG);
		// The article loads asynchronously; row 0 of its adapter holds the subject view.
		waitFor(() -> article.getListAdapter() != null && article.getListAdapter().getCount() > 0);
		TextView subject = article.getListAdapter().getView(0, null, article.getListView()).findViewById(R.id.article_subject);
		assertEquals("공지 게시글 2", subject.getText().toString());
	}

	private static PopularArticlesFragment openPopular(ArticlesMainFragmentView main) {
		AdapterView<?> strip = main.findViewById(R.id.popular_list);
		// The popular strip has eleven children once filled; the tap below targets the last one,
		// at index 10.
		waitFor(() -> strip.getChildCount() == 11);
		strip.performItemClick(strip.getChildAt(10), 10, 10);
		return screen("com.naver.glink.POPULAR");
	}

	private static void pick(String label) {
		// Waits until the latest dialog is both showing and holds the picker list, since the
		// dialog may be built before its list.
		waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.item_dialog_list) != null);
		ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.item_dialog_list);
		for (int i = 0; i < items.getCount(); i++) {
			// Each row's view is built from the adapter, so labels are read even for rows not laid
			// out on screen.
			if (((TextView) items.getAdapter().getView(i, null, items).findViewById(R.id.name)).getText().toString().equals(label)) {
				items.performItemClick(null, i, i);
				return;
			}
		}
		// Fails loudly when no row carries the label, instead of leaving the test waiting on a
		// screen that never changes.
		throw new AssertionError("no " + label);
	}

	private static SearchArticlesFragmentView openSearch() {
		openMainList(false).findViewById(R.id.search).performClick();
		SearchArticlesFragmentView search = screen("com.naver.glink.SEARCH");
		// The search screen is ready once its menu name reads the all-articles label.
		waitFor(() -> ((TextView) search.findViewById(R.id.menu_name)).getText().toString().equals("전체글"));
		return search;
	}

	/** The search bar on screen: the list's header, or the empty view's copy while the list is empty. */
	private static View bar(SearchArticlesFragmentView search) {
		ListView list = search.getListView();
		// Called afresh every time because the search screen moves the bar between the list header
		// and the empty view as results come and go.
		return list.getVisibility() == View.VISIBLE ? list.getChildAt(0) : list.getEmptyView();
	}

	private static void search(SearchArticlesFragmentView search, String query) {
		((EditText) bar(search).findViewById(R.id.query_string)).setText(query);
		// Looks the bar up again after setting the text, in case the list's visibility changed in
		// between.
		bar(search).findViewById(R.id.search).performClick();
	}

	@Test
	public void mainListShowsFourMenusAndThePopularStripAndScrollingLoadsTheNextPage() {
		ArticlesMainFragmentView main = openMainList(true);
		for (int id : new int[]{R.id.articles_menu_all_article, R.id.articles_menu_notice, R.id.articles_menu_event, R.id.articles_menu_tip}) {
			assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
		}
		ViewGroup popular = main.findViewById(R.id.popular_list);
		waitFor(() -> popular.getChildCount() == 11);

		main.findViewById(R.id.articles_menu_all_article).performClick();
		ListView list = main.getListView();
		// Switching to the all-articles menu shows the three notices as viewType 1 rows above the
		// articles.
		expectRows(list, 1, 3, 2, 1);
		// The first page holds 20 articles; selecting the last row triggers the next page, which
		// brings the total to 26.
		waitFor(() -> rows(list, 0).size() == 20);
		list.setSelection(list.getCount() - 1);
		waitFor(() -> rows(list, 0).size() == 26);
		// Pages keep newest-first order across the boundary: id 26 at the top and id 1 as the 26th
		// row.
		assertEquals(Arrays.asList(26, 1), Arrays.asList(rows(list, 0).get(0), rows(list, 0).get(25)));
	}

	/** Pulls the screen's list down as the user does: the spinner shows and the refresh listener runs. */
	private static SwipeRefreshLayout pull(View screen) throws Exception {
		SwipeRefreshLayout refresh = screen.findViewById(R.id.swipe_refresh_layout);
		// The refresh listener is private; reading it by reflection lets the test run it without a
		// drag gesture.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		// Turns the spinner on first, so the assertions can check that the screen turns it off
		// when the reload ends.
		refresh.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
		return refresh;
	}

	@Test
	public void pullToRefreshReloadsTheList() throws Exception {
		ArticlesMainFragmentView main = openMainList(false);
		// Updating article 2 drops it from the main list locally; the server still has it, so only
		// a reload brings it back.
		EventBus.post(new ArticleUpdatedEvent(2));
		expectRows(main.getListView(), 0, 3, 1);

		SwipeRefreshLayout refresh = pull(main);
		expectRows(main.getListView(), 0, 3, 2, 1);
		// A successful reload must clear the spinner as well as refill the rows.
		assertFalse(refresh.isRefreshing());
	}

	@Test
	public void aFailedPullToRefreshStopsTheSpinner() throws Exception {
		ArticlesMainFragmentView main = openMainList(false);
		// The main list's refresh requests the cafe config first; failing that request with 503
		// must still stop the spinner.
		server.failNext("/cafe/config", 503, "NETWORK", "연결 실패");
		SwipeRefreshLayout mainRefresh = pull(main);
		waitFor(() -> !mainRefresh.isRefreshing());

		PopularArticlesFragment popular = openPopular(main);
		expectRows(popular.getListView(), 0, 8, 16, 24, 5, 13, 21, 2, 10, 18, 26);
		// The popular list reloads through the article query instead, so that is the request made
		// to fail there.
		server.failNext("/articles/query", 503, "NETWORK", "연결 실패");
		SwipeRefreshLayout popularRefresh = pull(popular);
		waitFor(() -> !popularRefresh.isRefreshing());
	}

	@Test
	public void theMoreTileOpensTheMostReadArticlesWhichStopAtTheirEnd() {
		PopularArticlesFragment popular = openPopular(openMainList(false));
		ListView list = popular.getListView();
		expectRows(list, 0, 8, 16, 24, 5, 13, 21, 2, 10, 18, 26);
		assertEquals("인기글", ((TextView) popular.findViewById(R.id.menu_name)).getText().toString());
		// Records the query count before scrolling, so any page request made by reaching the end
		// would show up as a difference.
		int requests = server.requestCount("/articles/query");
		list.setSelection(list.getCount() - 1);
		// Waits until the last row is actually visible, which is what would set off paging on the
		// other lists.
		waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		assertEquals(requests, server.requestCount("/articles/query"));
	}

	@Test
	public void aDeletedArticleLeavesTheLists() {
		ArticlesMainFragmentView main = openMainList(true);
		PopularArticlesFragment popular = openPopular(main);
		expectRows(popular.getListView(), 0, 8, 16, 24, 5, 13, 21, 2, 10, 18, 26);
		// One update event must reach both lists: article 2 leaves the popular ranking and the
		// notice rows at once.
		EventBus.post(new ArticleUpdatedEvent(2));
		expectRows(popular.getListView(), 0, 8, 16, 24, 5, 13, 21, 10, 18, 26);
		expectRows(main.getListView(), 0, 3, 1);
	}

	@Test
	public void aMenuBoardShowsOneMenuAndThePickerSwitchesMenus() {
		openMainList(true).findViewById(R.id.menu_list_button).performClick();
		pick("이벤트");
		ArticlesFragmentView board = screen("com.naver.glink.MENU");
		expectRows(board.getListView(), 0, 6, 5, 4);
		TextView menuName = board.findViewById(R.id.menu_name);
		assertEquals("이벤트", menuName.getText().toString());

		// Tapping the menu name reopens the picker on the same board, which then reloads with the
		// newly picked menu.
		menuName.performClick();
		pick("팁");
		expectRows(board.getListView(), 0, 26, 25, 24, 23);
		assertEquals("팁", menuName.getText().toString());
	}

	@Test
	public void searchFindsTheKeywordInTitleOrBodyAndSortsByDateOrViews() {
		SearchArticlesFragmentView search = openSearch();
		search(search, "자유 게시판의 1");
		// Ids 22 through 16 and 7 match the keyword in their title or body, newest first.
		expectRows(search.getListView(), 0, 22, 21, 20, 19, 18, 17, 16, 7);
		search(search, "팁 게시글");
		expectRows(search.getListView(), 0, 26, 25, 24, 23);
		// The count line sits in the bar and reports the four tip articles found.
		assertEquals("4건의 글을 찾았습니다.", ((TextView) bar(search).findViewById(R.id.searched_count)).getText().toString());

		bar(search).findViewById(R.id.search_order).performClick();
		pick("조회순");
		// Sorting by views reorders the same four ids to 24, 26, 23, 25.
		expectRows(search.getListView(), 0, 24, 26, 23, 25);
	}

	@Test
	public void recentSearchesAreKeptAndAnEmptyKeywordIsRefused() {
		SearchArticlesFragmentView search = openSearch();
		search(search, "공지");
		expectRows(search.getListView(), 0, 3, 2, 1);
		search(search, "이벤트");
		expectRows(search.getListView(), 0, 6, 5, 4);
		bar(search).findViewById(R.id.show_histories_button).performClick();
		// Histories are shown newest first: the second keyword searched is listed above the first.
		expectRows(search.getListView(), -1, "이벤트", "공지");

		EditText query = bar(search).findViewById(R.id.query_string);
		// With an empty keyword the search button is disabled, so the editor's search action is
		// the only path left to try.
		query.setText("");
		assertFalse(bar(search).findViewById(R.id.search).isEnabled());
		query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The editor action must not search either; the history rows stay exactly as they were.
		assertEquals(Arrays.asList("이벤트", "공지"), rows(search.getListView(), -1));
	}
}
