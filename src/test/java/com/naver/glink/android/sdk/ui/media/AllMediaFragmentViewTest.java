/*
 * Opens the all-images menu and checks that the media viewer and the image list stay in step.
 * Tapping a row opens the viewer at that image with its page count, subject and writer. Paging
 * inside the viewer moves the list's checked row, and the viewer's post button opens the article
 * the image came from. The server is restarted around the test.
 */
package com.naver.glink.android.sdk.ui.media;

import static com.naver.glink.android.sdk.TestHost.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.StartTo;
import com.naver.glink.android.sdk.TestHost;
import com.naver.glink.android.sdk.ui.article.ArticleFragmentView;
import com.naver.glink.android.sdk.ui.parent.plugfragment.DialogFragmentManager;
import com.naver.glink.android.sdk.ui.tabs.TabNavigator;
import com.naver.glink.stub.server.CommunityServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AllMediaFragmentViewTest {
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
	 * Clicks the row with its position as id, then runs queued main-thread work so the viewer
	 * dialog exists before it is returned.
	 */
	private static Dialog tap(ListView list, int position) {
		list.performItemClick(null, position, position);
		ShadowLooper.idleMainLooper();
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Reads a text view from the viewer dialog as a plain string.
	 */
	private static String text(Dialog viewer, int id) {
		return ((TextView) viewer.findViewById(id)).getText().toString();
	}

	@Test
	public void theViewerOpensAtATappedImageAndTheListFollowsIt() {
		TestHost.start(false, StartTo.allImages());
		// The all-images screen is added under the menu tag; waiting on its type avoids catching
		// another fragment under that tag.
		waitFor(() -> DialogFragmentManager.getInstance().findFragment("com.naver.glink.MENU") instanceof AllMediaFragmentView);
		ListView list = ((AllMediaFragmentView) DialogFragmentManager.getInstance().findFragment("com.naver.glink.MENU")).getListView();
		// seed, newest first: the images of articles 24, 18 and 12 (two)
		waitFor(() -> list.getCount() == 4);

		// Tapping position 2 opens the viewer on page 3 of 4, with that image's article subject
		// and writer.
		Dialog viewer = tap(list, 2);
		assertEquals("3/4 자유 게시글 6 둘째회원", text(viewer, R.id.viewer_page) + "/" + text(viewer, R.id.viewer_total_page) + " "
			+ text(viewer, R.id.viewer_subject) + " " + text(viewer, R.id.viewer_nickname));
		((ViewPager) viewer.findViewById(R.id.viewer_view_pager)).setCurrentItem(3);
		viewer.findViewById(R.id.viewer_close).performClick();
		assertEquals(3, list.getCheckedItemPosition());

		// Position 0 is the newest image, and its post button opens the article that holds it.
		tap(list, 0).findViewById(R.id.viewer_view_post).performClick();
		waitFor(() -> DialogFragmentManager.getInstance().findFragment(TabNavigator.ARTICLE_TAG) != null);
		ArticleFragmentView article = DialogFragmentManager.getInstance().findFragment(TabNavigator.ARTICLE_TAG);
		// The article loads asynchronously; row 0 of its adapter carries the subject view.
		waitFor(() -> article.getListAdapter() != null && article.getListAdapter().getCount() > 0);
		TextView subject = article.getListAdapter().getView(0, null, article.getListView()).findViewById(R.id.article_subject);
		assertEquals("팁 게시글 2", subject.getText().toString());
	}
}
