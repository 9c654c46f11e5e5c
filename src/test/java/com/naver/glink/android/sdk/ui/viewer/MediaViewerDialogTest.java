/*
 * Opens the image and video viewer dialog through ImageViewer.show and checks its page counter,
 * captions, video autoplay, the view-post button and the three ways to close it. medias builds a
 * photo and a video from JSON with Gson. open shows the dialog, idles the main looper so its
 * content is set, and returns the latest dialog. setUp registers the test video with
 * ShadowMediaPlayer so it can be prepared. Only the view-post test starts a stub server, and
 * tearDown removes every SDK screen.
 */
package com.naver.glink.android.sdk.ui.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.github.rtoshiro.view.video.FullscreenVideoView;
import com.google.gson.Gson;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.StartTo;
import com.naver.glink.android.sdk.TestHost;
import com.naver.glink.android.sdk.api.model.ArticleInfo;
import com.naver.glink.android.sdk.api.response.ArticleMedia;
import com.naver.glink.android.sdk.ui.article.ArticleFragmentView;
import com.naver.glink.android.sdk.ui.parent.plugfragment.DialogFragmentManager;
import com.naver.glink.android.sdk.ui.tabs.TabNavigator;
import com.naver.glink.android.sdk.ui.viewer.MediaViewerDialog.From;
import com.naver.glink.android.sdk.ui.viewer.viewholder.ViewerVideoLayout;
import com.naver.glink.stub.server.CommunityServer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MediaViewerDialogTest {
	public static final String VIDEO = "http://beta.plug.images.example/banner-videos/main-1.mp4";

	@Before
	public void setUp() {
		// A MediaInfo with a 1000 ms duration and zero preparation delay lets the shadow player
		// prepare this URL at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(1000, 0));
		TestHost.configure(false);
	}

	@After
	public void tearDown() {
		// Removing every SDK screen leaves nothing from this test for the next one to find.
		DialogFragmentManager.getInstance().removeAll();
	}

	/** A photo of article 4 and a video of article 7. */
	private static List<ArticleMedia> medias() {
		return Arrays.asList(new Gson().fromJson("[{type:PHOTO,imageUrl:'http://x.example/a.png',articleId:4,subject:'이벤트 글',"
			+ "writerNickname:'첫회원',writeDate:1700000000000},{type:VIDEO,videoUrl:'" + VIDEO + "',articleId:7,subject:'자유 글',"
			+ "writerNickname:'둘째회원',writeDate:1700090000000}]", ArticleMedia[].class));
	}

	private static Dialog open(From from, List<ArticleMedia> medias, int position) {
		ImageViewer.show(from, medias, position);
		// Idling runs the posted work that shows and fills the dialog before it is read.
		ShadowLooper.idleMainLooper();
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog viewer, int id) {
		return ((TextView) viewer.findViewById(id)).getText().toString();
	}

	@Test
	public void pagesShowPageOfTotalSubjectNicknameAndDate() {
		Dialog viewer = open(From.ALL_MEDIA, medias(), 1);
		// Starting at position 1 opens the video page, so the counter reads 2/2 and the captions
		// come from the second item.
		assertEquals("2/2", text(viewer, R.id.viewer_page) + "/" + text(viewer, R.id.viewer_total_page));
		assertEquals("자유 글 둘째회원", text(viewer, R.id.viewer_subject) + " " + text(viewer, R.id.viewer_nickname));
		assertTrue(text(viewer, R.id.viewer_date).startsWith("2023.11.1"));
		// only a banner or an article plays its first video by itself
		ViewerVideoLayout video = viewer.findViewById(R.id.viewer_video);
		// surfaceCreated is called by hand because no real surface is made. Opened from ALL_MEDIA,
		// the video must still not play.
		video.surfaceCreated(null);
		ShadowLooper.idleMainLooper();
		assertFalse(video.isPlaying());

		((ViewPager) viewer.findViewById(R.id.viewer_view_pager)).setCurrentItem(0);
		assertEquals("1 이벤트 글", text(viewer, R.id.viewer_page) + " " + text(viewer, R.id.viewer_subject));
	}

	@Test
	public void aStartPastTheEndShowsTheFirstPageLoaded() {
		// Start position 3 is past the single item, and the viewer falls back to page 1 of 1.
		Dialog viewer = open(From.ALL_MEDIA, Collections.singletonList(medias().get(1)), 3);
		assertEquals("1/1", text(viewer, R.id.viewer_page) + "/" + text(viewer, R.id.viewer_total_page));
		ViewerVideoLayout video = viewer.findViewById(R.id.viewer_video);
		video.surfaceCreated(null);
		ShadowLooper.idleMainLooper();
		// Even here the video is only prepared, not started, since it is opened from ALL_MEDIA.
		assertEquals(FullscreenVideoView.State.PREPARED, video.getCurrentState());
	}

	@Test
	public void articlePhotosAndAProfileImageOpenThroughImageViewer() {
		// fromUrls gives media without article text, so the subject row is hidden while the
		// counter still reads 2/2.
		Dialog article = open(From.ARTICLE, ArticleMedia.fromUrls(Arrays.asList("http://x.example/1.png", "http://x.example/2.png")), 1);
		assertEquals("2/2", text(article, R.id.viewer_page) + "/" + text(article, R.id.viewer_total_page));
		assertEquals(View.GONE, article.findViewById(R.id.viewer_subject).getVisibility());

		// The single-URL overload opens a one-page viewer whose page counter is hidden.
		ImageViewer.show("http://x.example/profile.png");
		ShadowLooper.idleMainLooper();
		Dialog profile = ShadowDialog.getLatestDialog();
		assertEquals(1, ((ViewPager) profile.findViewById(R.id.viewer_view_pager)).getAdapter().getCount());
		assertEquals(View.GONE, profile.findViewById(R.id.viewer_page).getVisibility());
	}

	@Test
	public void viewPostOfAMediaNotReadyOpensItsArticle() {
		CommunityServer server = TestHost.startServer();
		TestHost.start(false, StartTo.home());
		ArticleMedia encoding = medias().get(1);
		// With videoUrl cleared, the media has no playable video, but its article id 7 is still
		// set for view post.
		encoding.videoUrl = null;
		Dialog viewer = open(From.ALL_MEDIA, Collections.singletonList(encoding), 0);
		// View post closes the viewer and pushes the article screen, which then loads its list
		// from the server.
		viewer.findViewById(R.id.viewer_view_post).performClick();

		assertFalse(viewer.isShowing());
		ArticleFragmentView article = DialogFragmentManager.getInstance().findFragment(TabNavigator.ARTICLE_TAG);
		TestHost.waitFor(() -> article.getListAdapter().getCount() > 0);
		assertEquals("자유 게시글 1", ((ArticleInfo) article.getListAdapter().getItem(0)).subject);
		TestHost.stop(server);
	}

	@Test
	public void closeButtonCloses() {
		Dialog viewer = open(From.ARTICLE, medias(), 0);
		viewer.findViewById(R.id.viewer_close).performClick();
		assertFalse(viewer.isShowing());
	}

	@Test
	public void backKeyCloses() {
		Dialog viewer = open(From.ARTICLE, medias(), 0);
		// Both the down and up events are sent, making a complete back press.
		viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(viewer.isShowing());
	}

	@Test
	public void draggingAwayCloses() {
		Dialog viewer = open(From.ARTICLE, medias(), 0);
		View drag = viewer.findViewById(R.id.drag_view);
		// Half the drag view's height is the distance dragged. The touch goes down at y 100, moves
		// by 50, then moves to 100 + away and is released there.
		int away = drag.getHeight() / 2;
		for (int[] move : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 50}, {MotionEvent.ACTION_MOVE, away},
			{MotionEvent.ACTION_UP, away}}) {
			drag.dispatchTouchEvent(MotionEvent.obtain(0, 0, move[0], 100, 100 + move[1], 0));
		}
		assertFalse(viewer.isShowing());
	}

	@Test
	public void anEmptyListOpensAndClosesWithoutACrash() {
		// An empty list at position 0 must still show the dialog, and a lone ACTION_UP back key
		// closes it.
		Dialog viewer = open(From.ARTICLE, Collections.emptyList(), 0);
		assertTrue(viewer.isShowing());
		viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(viewer.isShowing());
	}
}
