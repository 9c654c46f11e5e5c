package com.naver.glink.android.sdk.ui.tabs;

import static com.naver.glink.android.sdk.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.ViewGroup;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.StartTo;
import com.naver.glink.android.sdk.TestHost;
import com.naver.glink.android.sdk.ui.parent.plugfragment.DialogFragmentManager;
import com.naver.glink.stub.server.CommunityServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabsFragmentViewTest {
	private CommunityServer server;

	@Before
	public void setUp() {
		server = TestHost.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private TabsFragmentView startAndWaitForTabs() {
		TestHost.start(false, StartTo.home());
		TabsFragmentView tabs = DialogFragmentManager.getInstance().findFragment(TabNavigator.TABS_TAG);
		ViewGroup strip = (ViewGroup) tabs.findViewById(R.id.tabs_view);
		waitFor(() -> strip.getChildCount() == 4);
		return tabs;
	}

	@Test
	public void startingShowsTheTabStripWhoseTabsFollowTheServersLiveFlag() {
		assertNotNull(startAndWaitForTabs().findTab(Tab.Type.STREAMING));

		server.setLive("ko", false);
		TabsFragmentView tabs = startAndWaitForTabs();
		assertNull(tabs.findTab(Tab.Type.STREAMING));
		assertEquals(Tab.Type.NONE, tabs.findTab(Tab.Type.NONE).type);
	}
}
