/*
 * Covers the home banner screen, which shows either a pager of main banners or one fixed main
 * banner above a list of small banners. Every test starts the SDK at home and waits until one of
 * those two layouts is visible. It then checks the layout chosen from the server's settings, or
 * taps a banner and checks where the tap leads: an article screen, the media viewer dialog, or a
 * view intent sent to the host app. The server is restarted around each test, so banner layout
 * changes and cleared banners never carry over.
 */
package com.naver.glink.android.sdk.ui.banner;

import static com.naver.glink.android.sdk.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.StartTo;
import com.naver.glink.android.sdk.TestHost;
import com.naver.glink.android.sdk.api.model.ArticleInfo;
import com.naver.glink.android.sdk.ui.article.ArticleFragmentView;
import com.naver.glink.android.sdk.ui.parent.plugfragment.DialogFragmentManager;
import com.naver.glink.android.sdk.ui.tabs.Tab;
import com.naver.glink.android.sdk.ui.tabs.TabNavigator;
import com.naver.glink.android.sdk.ui.viewer.MediaViewerDialogTest;
import com.naver.glink.android.sdk.ui.viewer.viewholder.ViewerVideoLayout;
import com.naver.glink.stub.server.CommunityServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class BannersFragmentViewTest {
	/**
	 * Set per test; tests change its banner layout or clear its banners before the SDK starts,
	 * because the home reads them at load.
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

	/** Starts the SDK at home and waits until one of the two banner layouts shows. */
	static View startHome() {
		// Returns only after a layout is visible, so callers can read the pager, main banner or
		// small-banner list at once.
		TestHost.start(false, StartTo.home());
		// Checks that home exists before reading its views, since the fragment is added
		// asynchronously.
		waitFor(() -> home() != null && (shown(R.id.full_banners_layout) || shown(R.id.main_and_banners_layout)));
		return home();
	}

	private static View home() {
		// Returns null until the banners tab fragment is added, which startHome waits on.
		return DialogFragmentManager.getInstance().findFragment(Tab.Type.BANNERS.fragmentTag);
	}

	private static boolean shown(int id) {
		// Assumes both layout views exist in the home view; only visibility tells which layout was
		// chosen.
		return home().findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Taps a row of the small banners' list (seed: article 4, a photo, app scheme, image only). */
	private static void tapSmallBanner(int position) {
		// Starts the SDK on each call, so a test may tap only one small banner.
		ListView list = startHome().findViewById(R.id.list_view);
		// Builds the row view from the adapter and clicks it, so the row's own click handling runs
		// without the list laying it out.
		list.getAdapter().getView(position, null, list).performClick();
	}

	@Test
	public void pagerLayoutShowsTheMainsAsPages() {
		// Applied before start so the home is built with this layout; the assertions expect the
		// full-banner pager.
		server.setBannerLayout(101);
		View home = startHome();

		assertTrue(shown(R.id.full_banners_layout));
		assertEquals(3, ((ViewPager) home.findViewById(R.id.pager)).getAdapter().getCount());
		// Waits for the home scene-enter event that the server records, since it is sent
		// asynchronously.
		waitFor(() -> server.jackpotEvents().contains("SCENE_ENTER.HOME_PORTRAIT_TYPE1"));
	}

	@Test
	public void mainAndListLayoutFixesTheFirstMainAboveTheSmallBanners() {
		View home = startHome();

		assertTrue(shown(R.id.main_and_banners_layout));
		// The default layout shows exactly one main banner, with the four small banners listed
		// below it.
		assertEquals(1, ((ViewGroup) home.findViewById(R.id.main_banner)).getChildCount());
		assertEquals(4, ((ListView) home.findViewById(R.id.list_view)).getAdapter().getCount());
	}

	@Test
	public void articleBannerOpensItsArticle() {
		tapSmallBanner(0);
		ArticleFragmentView article = DialogFragmentManager.getInstance().findFragment(TabNavigator.ARTICLE_TAG);
		// The article loads after the tap; its first adapter item is the article info with the
		// subject.
		waitFor(() -> article.getListAdapter().getCount() > 0);
		assertEquals("이벤트 게시글 1", ((ArticleInfo) article.getListAdapter().getItem(0)).subject);
	}

	@Test
	public void mediaBannerOpensTheViewer() {
		tapSmallBanner(1);
		// The photo banner opens the viewer synchronously, so the dialog is checked without
		// waiting.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.viewer_view_pager) != null);
	}

	@Test
	public void mainVideoBannerPlaysItsVideoInTheViewer() {
		// Registers the video source with the shadow player, 1000 ms long and with no preparation
		// delay, so the player can prepare.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MediaViewerDialogTest.VIDEO), new ShadowMediaPlayer.MediaInfo(1000, 0));
		((ViewGroup) startHome().findViewById(R.id.main_banner)).getChildAt(0).performClick();
		// Runs queued main-thread work so the viewer dialog and its video layout are built.
		ShadowLooper.idleMainLooper();
		ViewerVideoLayout video = ShadowDialog.getLatestDialog().findViewById(R.id.viewer_video);
		// Invokes the surface callback by hand so the layout has a surface and can start playback.
		video.surfaceCreated(null);
		waitFor(video::isPlaying);
	}

	@Test
	public void appSchemeBannerHandsItsSchemeToTheHost() {
		tapSmallBanner(2);
		// The app-scheme banner hands its link to the host as a view intent, recorded as the next
		// started activity.
		Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("glinkgame://shop", intent.getDataString());
	}

	@Test
	public void noBannersShowAnEmptyHome() {
		// With no banners, the default layout still shows but the main banner and the list must
		// both stay empty.
		server.clearBanners();
		View home = startHome();
		assertEquals(0, ((ViewGroup) home.findViewById(R.id.main_banner)).getChildCount());
		assertEquals(0, ((ListView) home.findViewById(R.id.list_view)).getAdapter().getCount());
	}
}
