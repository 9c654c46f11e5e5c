/*
 * Exercises the streaming list screen against a stub server that each test starts and stops.
 * openStreamingTab, also used by BroadcastTest, starts the SDK, optionally signs in, taps the
 * third tab and waits until the list has loaded its metadata. rows and rowView read the adapter
 * directly: rows collects item ids and rowView builds a fresh row view. This lets tests check
 * order, paging, sorting, the viewer each row opens and the broadcast button without relying on
 * laid-out children.
 */
package com.naver.glink.android.sdk.ui.streaming.streamings;

import static com.naver.glink.android.sdk.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.StartTo;
import com.naver.glink.android.sdk.TestHost;
import com.naver.glink.android.sdk.api.streaming.StreamingVideosResponse;
import com.naver.glink.android.sdk.api.streaming.StreamingsResponse;
import com.naver.glink.android.sdk.login.LoginHelper;
import com.naver.glink.android.sdk.ui.parent.plugfragment.DialogFragmentManager;
import com.naver.glink.android.sdk.ui.profile.articles.ProfileTab;
import com.naver.glink.android.sdk.ui.streaming.viewer.ViewerFragmentView;
import com.naver.glink.android.sdk.ui.tabs.Tab;
import com.naver.glink.android.sdk.ui.tabs.TabNavigator;
import com.naver.glink.stub.server.CommunityServer;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StreamingsFragmentViewTest {
	private CommunityServer server;

	@Before
	public void setUp() {
		server = TestHost.startServer();
	}

	@After
	public void tearDown() {
		TestHost.stop(server);
	}

	/** Starts the SDK, signs in (unless signIn is false) and taps the streaming tab. */
	public static StreamingsFragmentView openStreamingTab(boolean global, boolean signIn) {
		// global is passed straight to TestHost.start. signIn only decides whether the test login
		// runs before the tab is opened.
		Activity activity = TestHost.start(global, StartTo.home());
		if (signIn) {
			LoginHelper.getLoginType().login(activity, null);
		}
		ViewGroup strip = DialogFragmentManager.getInstance().findFragment("com.naver.glink.TABS").findViewById(R.id.tabs_view);
		// The tabs arrive from the server asynchronously, so the test waits for all four before
		// clicking index 2, the streaming tab.
		waitFor(() -> strip.getChildCount() == 4);
		strip.getChildAt(2).performClick();
		StreamingsFragmentView list = DialogFragmentManager.getInstance().findFragment(Tab.Type.STREAMING.fragmentTag);
		// A non-null streamingMetadata marks the first load as finished. Callers that need rows
		// still wait for their count separately.
		waitFor(() -> list.streamingMetadata != null);
		return list;
	}

	/** The ids of the rows that hold a live or a video, in order. */
	private static List<String> rows(StreamingsFragmentView list) {
		List<String> ids = new ArrayList<>();
		ListView listView = list.getListView();
		for (int i = 0; i < listView.getCount(); i++) {
			Object row = listView.getItemAtPosition(i);
			// Rows without a live or video item, such as a null header entry or the more and sort
			// rows, are skipped. Indexes here therefore differ from ListView positions: video 214
			// is id index 3 but sits at position 5.
			Object item = row == null ? null : ((StreamingsAdapter.Item) row).item;
			if (item instanceof StreamingsResponse.Streaming) {
				ids.add(((StreamingsResponse.Streaming) item).streamingId);
			} else if (item instanceof StreamingVideosResponse.StreamingVideo) {
				ids.add(((StreamingVideosResponse.StreamingVideo) item).streamingId);
			}
		}
		return ids;
	}

	private static View rowView(StreamingsFragmentView list, int position) {
		ListView listView = list.getListView();
		// Passing no convertView makes the adapter build a new view, so it reflects current data
		// even for rows the ListView has not laid out.
		return listView.getAdapter().getView(position, null, listView);
	}

	@Test
	public void theStreamingTabListsLivesAndVideosSortsVideosAndLoadsTheNextPages() {
		StreamingsFragmentView list = openStreamingTab(false, false);
		// The first load holds three lives and 14 videos. The more button later adds one live,
		// 101.
		waitFor(() -> rows(list).size() == 3 + 14);
		// Lives newest first, three a page, then the more button, the sort button and the videos.
		assertEquals("[104, 103, 102]", rows(list).subList(0, 3).toString());
		assertEquals("214", rows(list).get(3));
		assertEquals(View.GONE, list.findViewById(R.id.create_streaming).getVisibility());

		// Position 3 is the more row, right after the three lives. Once 101 is added, the sort row
		// moves to position 4.
		rowView(list, 3).findViewById(R.id.more).performClick();
		waitFor(() -> rows(list).size() == 4 + 14);
		assertEquals("101", rows(list).get(3));

		rowView(list, 4).findViewById(R.id.sort).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ShadowLooper.idleMainLooper();
		ListView options = dialog.findViewById(R.id.item_dialog_list);
		// Chooses the second sort option, most viewed by the expectations below. The list reloads,
		// so the wait checks the first video id rather than a count.
		options.performItemClick(options.getChildAt(1), 1, 1);
		waitFor(() -> rows(list).size() > 3 && rows(list).get(3).equals("207"));
		// Most viewed first: 207 (90), 202 (80), 211 (71), 204 (61) ...
		assertEquals("[207, 202, 211, 204]", rows(list).subList(3, 7).toString());
		// The count returns to 3 + 14 after the sort reload, one row fewer than after the more
		// tap.
		waitFor(() -> rows(list).size() == 3 + 14);
	}

	@Test
	public void aMembersListOpensFromTheirProfileAndGoesBack() {
		openStreamingTab(false, false);
		// A member's streamings open as a second StreamingsFragmentView under their own tag, here
		// expected with two lives and seven videos.
		TabNavigator.openProfileArticles("member1", false, ProfileTab.Type.STREAMING);
		StreamingsFragmentView mine = DialogFragmentManager.getInstance().findFragment("com.naver.glink.PROFILE_STREAMINGS");
		waitFor(() -> mine.streamingMetadata != null && rows(mine).size() == 2 + 7);
		assertEquals("[103, 101]", rows(mine).subList(0, 2).toString());
		// Position 0 of this list is a header spacer, so position 1 is the first live. Its
		// nickname is hidden in a single member's list.
		assertEquals(View.GONE, rowView(mine, 1).findViewById(R.id.nick_name).getVisibility());

		// The spacer has no item, so the click must open nothing and must not throw.
		mine.getListView().performItemClick(null, 0, 0); // the header spacer opens nothing
		View back = mine.findViewById(R.id.back);
		assertEquals(View.VISIBLE, back.getVisibility());
		back.performClick();
		assertNull(DialogFragmentManager.getInstance().findFragment("com.naver.glink.PROFILE_STREAMINGS"));
	}

	@Test
	public void tappingALiveOrAVideoOpensTheViewerOnItsUrlWhereALikeFloatsUp() {
		StreamingsFragmentView list = openStreamingTab(false, false);
		ViewerFragmentView viewer = tapAndWatch(list, 0, "http://video.glink.stub/104/480p.m3u8");
		// Watching counts a view, and the list's row shows it.
		assertEquals("LIVE · 시청 26", ((TextView) rowView(list, 0).findViewById(R.id.info)).getText().toString());

		viewer.findViewById(R.id.like).performClick();
		// likes is read from the like view by reflection; one tap must add exactly one entry.
		assertEquals(1, ReflectionHelpers.<List<?>>getField(viewer.findViewById(R.id.like_view), "likes").size());
		viewer.findViewById(R.id.close).performClick();
		// Position 5 is video 214: three lives, then the more row and the sort row.
		tapAndWatch(list, 5, "http://video.glink.stub/214/480p.m3u8");
	}

	/** Taps the row and checks the viewer it opens plays the url (the default quality). */
	private static ViewerFragmentView tapAndWatch(StreamingsFragmentView list, int position, String url) {
		// performItemClick with a built row fires the list's click handling without a touch. The
		// viewer appears asynchronously, so the test waits for its tag.
		list.getListView().performItemClick(rowView(list, position), position, position);
		waitFor(() -> DialogFragmentManager.getInstance().findFragment(ViewerFragmentView.TAG) != null);
		ViewerFragmentView viewer = DialogFragmentManager.getInstance().findFragment(ViewerFragmentView.TAG);
		assertEquals(url, Shadows.shadowOf((VideoView) viewer.findViewById(R.id.video_view)).getVideoURIString());
		return viewer;
	}

	@Test
	public void aMemberWithoutLiveAuthorityGetsNoBroadcastButton() {
		StreamingsFragmentView list = openStreamingTab(false, true);
		// lastMemberId shows which member the cafe info request carried. Signing in here is
		// expected to give member2, for whom the create button stays hidden.
		assertEquals("member2", server.lastMemberId("/cafe/info"));
		assertEquals(View.GONE, list.findViewById(R.id.create_streaming).getVisibility());
	}
}
