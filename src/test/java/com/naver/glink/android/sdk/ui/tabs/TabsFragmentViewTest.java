/*
 * Checks the tab strip against a stub server. startAndWaitForTabs starts the SDK at home, waits
 * for four tabs with banners selected, and stores tabs and strip for the test. Tests change server
 * flags such as the live flag or the notice timestamp, then restart the SDK to see the strip
 * rebuilt. badge reads a tab's new-icon view by strip index: 1 is notice, 2 is streaming.
 * chooseTheOtherChannel switches channel through the home tab's dialog.
 */
package com.naver.glink.android.sdk.ui.tabs;

import static com.naver.glink.android.sdk.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.PixelFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.StartTo;
import com.naver.glink.android.sdk.TestHost;
import com.naver.glink.android.sdk.ui.parent.plugfragment.DialogFragmentManager;
import com.naver.glink.android.sdk.ui.profile.articles.ProfileTab;
import com.naver.glink.stub.server.CommunityServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TabsFragmentViewTest {
	private CommunityServer server;
	/**
	 * Reassigned on every startAndWaitForTabs, so after a restart the tests always read the newest
	 * strip.
	 */
	private TabsFragmentView tabs;
	private ViewGroup strip;

	@Before
	public void setUp() {
		server = TestHost.startServer();
	}

	@After
	public void tearDown() {
		TestHost.stop(server);
	}

	private void startAndWaitForTabs(boolean global) {
		TestHost.start(global, StartTo.home());
		tabs = DialogFragmentManager.getInstance().findFragment(TabNavigator.TABS_TAG);
		strip = (ViewGroup) tabs.findViewById(R.id.tabs_view);
		// Waiting for both the child count and the banners selection keeps tests from acting on a
		// strip that is still being set up.
		waitFor(() -> strip.getChildCount() == 4 && tabs.getSelectedTabType() == Tab.Type.BANNERS);
	}

	private View badge(int tab) {
		return strip.getChildAt(tab).findViewById(R.id.new_icon);
	}

	@Test
	public void startingShowsTheTabStripWhoseTabsFollowTheServersLiveFlag() {
		startAndWaitForTabs(false);
		assertNotNull(tabs.findTab(Tab.Type.STREAMING));

		server.setLive("ko", false);
		// The restart picks up the cleared live flag. The streaming slot then becomes a NONE tab,
		// so the wait for four children still passes.
		startAndWaitForTabs(false);
		assertNull(tabs.findTab(Tab.Type.STREAMING));
		assertNotNull(tabs.findTab(Tab.Type.NONE));
	}

	@Test
	public void tappingATabShowsItsScreenAndHidesTheOther() {
		startAndWaitForTabs(false);
		strip.getChildAt(1).performClick();
		assertEquals(Tab.Type.NOTICE, tabs.getSelectedTabType());
		assertEquals(View.VISIBLE, tabs.findTab(Tab.Type.NOTICE).fragmentView.getVisibility());
		assertEquals(View.GONE, tabs.findTab(Tab.Type.BANNERS).fragmentView.getVisibility());
	}

	@Test
	public void theNoticeBadgeShowsANewerNoticeAndClearsWhenTheNoticeTabOpens() {
		startAndWaitForTabs(false);
		waitFor(() -> badge(1).getVisibility() == View.VISIBLE);
		strip.getChildAt(1).performClick();
		// The cleared badge stays cleared across a restart, until the server's notice timestamp
		// moves past what was seen.
		assertEquals(View.GONE, badge(1).getVisibility());

		startAndWaitForTabs(false);
		assertEquals(View.GONE, badge(1).getVisibility());
		// A timestamp one minute ahead of now makes the server's notice newer than the one already
		// opened, so the next start shows the badge again.
		server.setNoticeUpdateTimestamp("ko", System.currentTimeMillis() + 60_000);
		startAndWaitForTabs(false);
		waitFor(() -> badge(1).getVisibility() == View.VISIBLE);
	}

	/** Taps the home tab again, picks the second (en) channel and confirms. */
	private void chooseTheOtherChannel() {
		// Tapping the already selected home tab opens the channel list dialog. The list fills
		// after it is shown, hence the wait for two children.
		strip.getChildAt(0).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.item_dialog_list) != null);
		ListView channels = ShadowDialog.getLatestDialog().findViewById(R.id.item_dialog_list);
		waitFor(() -> channels.getChildCount() == 2);
		// Index 1 is the second channel, en here, and the switch happens only after the confirm
		// dialog is accepted.
		channels.performItemClick(channels.getChildAt(1), 1, 1);
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
	}

	@Test
	public void choosingTheOtherChannelReloadsTheTabsForIt() {
		startAndWaitForTabs(false);
		chooseTheOtherChannel();
		// en is not live unless set, so its strip has no streaming tab, and the selection falls
		// back to banners.
		waitFor(() -> "en".equals(SdkConfig.getChannel().getChannelCode()) && tabs.findTab(Tab.Type.STREAMING) == null);
		assertEquals(Tab.Type.BANNERS, tabs.getSelectedTabType());
	}

	@Test
	public void aLiveChannelMarksTheStreamingTabUntilItOpens() {
		// Marking en live before the switch puts a badged streaming tab in the reloaded strip.
		server.setLive("en", true);
		startAndWaitForTabs(false);
		chooseTheOtherChannel();
		waitFor(() -> "en".equals(SdkConfig.getChannel().getChannelCode()) && badge(2).getVisibility() == View.VISIBLE);
		strip.getChildAt(2).performClick();
		assertEquals(Tab.Type.STREAMING, tabs.getSelectedTabType());
		assertEquals(View.GONE, badge(2).getVisibility());
	}

	@Test
	public void screensPushedOverATabHideItWithAnOpaqueBackground() {
		// Starting at menu 4, then pushing the popular, search and profile streamings screens,
		// stacks four screens over the tabs.
		TestHost.start(false, StartTo.menu(4));
		waitFor(() -> DialogFragmentManager.getInstance().findFragment(TabNavigator.MENU_TAG) != null);
		TabNavigator.showPopularArticles(false);
		TabNavigator.showSearch();
		TabNavigator.openProfileArticles("member1", false, ProfileTab.Type.STREAMING);
		for (String tag : new String[]{TabNavigator.MENU_TAG, TabNavigator.POPULAR_TAG, TabNavigator.SEARCH_TAG, TabNavigator.PROFILE_STREAMINGS_TAG}) {
			waitFor(() -> DialogFragmentManager.getInstance().findFragment(tag) != null);
			ViewGroup screen = DialogFragmentManager.getInstance().findFragment(tag);
			// Each pushed screen's first child must paint an opaque background so nothing beneath
			// shows through; the tag serves as the assertion message.
			assertEquals(tag, PixelFormat.OPAQUE, screen.getChildAt(0).getBackground().getOpacity());
		}
	}
}
