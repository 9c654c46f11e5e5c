package com.naver.glink.android.sdk.ui.article;

import static com.naver.glink.android.sdk.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import com.naver.glink.android.sdk.ArticleNotifier;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.StartTo;
import com.naver.glink.android.sdk.TestHost;
import com.naver.glink.android.sdk.api.requests.ArticleRequests;
import com.naver.glink.android.sdk.login.LoginHelper;
import com.naver.glink.android.sdk.ui.input.TextInputFragmentView;
import com.naver.glink.android.sdk.ui.parent.PlugFragmentView;
import com.naver.glink.android.sdk.ui.parent.plugfragment.DialogFragmentManager;
import com.naver.glink.android.sdk.ui.tabs.TabNavigator;
import com.naver.glink.android.sdk.util.bus.EventBus;
import com.naver.glink.stub.server.CommunityServer;
import com.nhn.android.naverlogin.OAuthLogin;
import com.squareup.otto.Subscribe;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WebViewArticleFragmentViewTest.PageWebView.class})
public class WebViewArticleFragmentViewTest {
	// Path of the article page. Tests count its requests and read the member the server saw for
	// it.
	private static final String PAGE = "/cafe/articles/page";
	private CommunityServer server;
	private WebView webView;
	private final AtomicInteger changed = new AtomicInteger();

	/** The page behind the WebView: loadUrl(url, headers) fetches it from the server stand-in; findAllAsync searches it. */
	@Implements(WebView.class)
	public static class PageWebView extends ShadowWebView {
		/**
		 * Static, so helpers like link can read the page without the shadow instance. It holds the
		 * body of the most recent non-javascript load, error bodies included.
		 */
		static String page;
		private WebView.FindListener findListener;

		@Implementation
		protected void loadUrl(String url, Map<String, String> headers) {
			super.loadUrl(url, headers);
			// javascript: loads are the screen's calls into the page. super records them, but they
			// aren't fetched, so page keeps the article HTML.
			if (url.startsWith("javascript:")) {
				return;
			}
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				// The headers the screen passes, such as Authorization, are forwarded, so the
				// server sees the signed-in member.
				headers.forEach(connection::setRequestProperty);
				// A status of 400 or above is read from the error stream, so a failed load such as
				// a 401 still leaves its body in page.
				try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
					page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}

		@Implementation
		protected void setFindListener(WebView.FindListener listener) {
			findListener = listener;
		}

		@Implementation
		protected void findAllAsync(String find) {
			// Reports one match if the page text contains the string and zero otherwise, as a
			// single final result. setFindListener must have been called before this.
			findListener.onFindResultReceived(0, page.contains(find) ? 1 : 0, true);
		}
	}

	@Before
	public void setUp() {
		server = TestHost.startServer();
		OAuthLogin.getInstance().logout(null);
		EventBus.register(this);
	}

	@After
	public void tearDown() {
		EventBus.unregister(this);
		TestHost.stop(server);
	}

	@Subscribe
	public void onArticleChanged(ArticleNotifier.ArticleChangedEvent event) {
		changed.set(event.articleId);
	}

	private void open(int articleId, boolean signedIn) {
		TestHost.start(true, StartTo.article(articleId));
		if (signedIn) {
			LoginHelper.getLoginType().login(DialogFragmentManager.getInstance().getActivity(), null);
		}
		waitFor(() -> screen(TabNavigator.ARTICLE_TAG) != null);
		webView = screen(TabNavigator.ARTICLE_TAG).findViewById(R.id.web_view);
		// The screen has loaded once the shadow has recorded a URL.
		waitFor(() -> Shadows.shadowOf(webView).getLastLoadedUrl() != null);
	}

	private static <T extends PlugFragmentView> T screen(String tag) {
		return DialogFragmentManager.getInstance().findFragment(tag);
	}

	private WebViewClient client() {
		return Shadows.shadowOf(webView).getWebViewClient();
	}

	/** The page follows a link. */
	private void click(String url) {
		// true means the screen handled the URL itself instead of letting the WebView navigate.
		// The 200 ms of looper time lets its follow-up work run.
		assertTrue(client().shouldOverrideUrlLoading(webView, url));
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
	}

	/** The first link of the page that starts so. */
	private static String link(String start) {
		Matcher matcher = Pattern.compile("href=\"(" + Pattern.quote(start) + "[^\"]*)\"").matcher(PageWebView.page);
		assertTrue(start, matcher.find());
		return matcher.group(1).replace("&amp;", "&");
	}

	/** Waits for the page's script to be called with a result that holds this text. */
	private String script(String function, String holds) {
		// Only the most recent load is checked, and a later load would replace it, so each script
		// is awaited right after the action that triggers it.
		waitFor(() -> Shadows.shadowOf(webView).getLastLoadedUrl().startsWith("javascript:" + function + "(")
			&& Shadows.shadowOf(webView).getLastLoadedUrl().contains(holds));
		return Shadows.shadowOf(webView).getLastLoadedUrl();
	}

	private static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
	}

	/** Types into the open comment input and saves; answers what the input held. */
	private static String write(String content) {
		waitFor(() -> screen(TextInputFragmentView.class.getName()) != null);
		EditText edit = screen(TextInputFragmentView.class.getName()).findViewById(R.id.comment_edit);
		// The text is read before it is overwritten, so edit tests can check what the input was
		// prefilled with.
		String held = edit.getText().toString();
		edit.setText(content);
		screen(TextInputFragmentView.class.getName()).findViewById(R.id.comment_save).performClick();
		return held;
	}

	@Test
	public void opensTheArticlePageWithTheMembersHeaders() {
		open(7, true);
		// The first load carries articleId=7 and a bearer token, and the server attributes it to
		// member1.
		assertTrue(Shadows.shadowOf(webView).getLastLoadedUrl().startsWith(SdkConfig.getServerUrls().cafeUrl + PAGE + "?articleId=7"));
		assertEquals("Bearer naver-stub-token", Shadows.shadowOf(webView).getLastAdditionalHttpHeaders().get("Authorization"));
		assertEquals("member1", server.lastMemberId(PAGE));
		assertTrue(PageWebView.page.contains("<h1>자유 게시글 1</h1>") && PageWebView.page.contains("glink://updateArticle"));
	}

	@Test
	public void commentsAreWrittenRepliedEditedDeletedAndPaged() {
		open(7, true);
		click("glink://createComment");
		write("새 댓글");
		script("addComment", "\"content\":\"새 댓글\"");
		// The reply link for comment 1 is taken from the page, and the script answer must name 1
		// as the parent.
		click(link("glink://createComment?refCommentId=1"));
		write("답글");
		assertTrue(script("addComment", "\"content\":\"답글\"").contains("\"parentCommentNo\":1"));

		click(link("glink://updateComment?commentId=2"));
		// Editing comment 2 opens the input holding its current text.
		assertEquals("두 번째 댓글입니다.", write("고친 댓글"));
		script("modifyComment", "\"content\":\"고친 댓글\"");
		click(link("glink://deleteComment?commentId=2"));
		confirm();
		script("removeComment", "{\"commentNo\":2}");

		click("glink://readComments?page=1");
		String comments = script("listComments", "\"page\":1");
		// After the delete, page 1 lists the new comment and the reply but not the edited comment,
		// which was deleted.
		assertTrue(comments.contains("새 댓글") && comments.contains("답글") && !comments.contains("고친 댓글"));
	}

	@Test
	public void scrollingThePageKeepsTheCommentInputWhichATapCloses() {
		open(7, true);
		screen(TabNavigator.ARTICLE_TAG).findViewById(R.id.comment_write).performClick();
		waitFor(() -> TextInputFragmentView.isShowing(DialogFragmentManager.getInstance()));
		// A move of 200 px is a scroll and leaves the input open, while a move of 0 is a tap and
		// closes it. One second of looper time lets queued work run before the check.
		for (int moveY : new int[]{200, 0}) {
			webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
			webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 101, 100 + moveY, 0));
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			assertEquals(moveY != 0, TextInputFragmentView.isShowing(DialogFragmentManager.getInstance()));
		}
	}

	@Test
	public void theWriterEditsOrDeletesTheArticle() {
		open(9, true);
		click(link("glink://updateArticle"));
		waitFor(() -> TabNavigator.getWriteFragmentView() != null);
		assertEquals(9, TabNavigator.getWriteFragmentView().getArticle().getArticleId());
		// Going back from the write screen returns to the article, where delete is tried next.
		TabNavigator.goBack();

		click(link("glink://deleteArticle"));
		confirm();
		waitFor(() -> !server.hasArticle(9));
		waitFor(() -> screen(TabNavigator.ARTICLE_TAG) == null);
	}

	@Test
	public void aSignedOutLikeSignsInThenLikesAndAVoteIsNotified() {
		open(8, false);
		click(link("glink://likeIt"));
		confirm();
		// The confirm accepts the login prompt. After sign-in the like goes through, and the
		// page's likeIt script gets a count of 1 with isReacted true.
		assertTrue(script("likeIt", "\"count\":1").contains("\"isReacted\":true"));

		click("glink://voteSuccess");
		// voteSuccess posts an ArticleChangedEvent carrying the open article's id, 8.
		assertEquals(8, changed.get());
	}

	@Test
	public void linksOpenPhotosProfileOtherArticlesOutsidePagesAndLeave() {
		open(7, true);
		// index=1 selects the second of the two image URLs, which the viewer shows as page 2.
		click("glink://showArticlePhotoList?index=1&imgUrl=http%3A%2F%2Fx.example%2F1.png&imgUrl=http%3A%2F%2Fx.example%2F2.png");
		assertEquals("2", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.viewer_page)).getText().toString());
		click(link("glink://goProfile"));
		// The writer's own profile shows the liked-articles row.
		waitFor(() -> screen("com.naver.glink.PROFILE") != null);
		assertEquals(View.VISIBLE, screen("com.naver.glink.PROFILE").findViewById(R.id.profile_articles_like_layout).getVisibility());
		TabNavigator.goBack();

		Intent outside = new Intent(Intent.ACTION_VIEW, Uri.parse("https://outside.example/page"));
		// Registering a resolver for the outside URL lets the screen start an external activity
		// for it, which the test then reads back.
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(outside, new ResolveInfo());
		click("https://outside.example/page");
		assertEquals(outside.getData(), Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());

		waitFor(() -> ArticleRequests.getConfig() != null);
		int screens = DialogFragmentManager.getInstance().getBackStackCount();
		click("http://m.cafe.naver.com/glinkgame/9");
		waitFor(() -> PageWebView.page.contains("<h1>자유 게시글 3</h1>"));
		assertEquals(screens + 1, DialogFragmentManager.getInstance().getBackStackCount());
		click("glink://back");
		assertEquals(screens, DialogFragmentManager.getInstance().getBackStackCount());

		// A menu link replaces the article screen with the menu screen.
		click(link("glink://goMenu?menuId=3"));
		assertNull(screen(TabNavigator.ARTICLE_TAG));
		assertTrue(screen("com.naver.glink.MENU") != null);
	}

	@Test
	public void loginReloadsSignedInJoinLeavesAndAnExpiredLoginSignsInOnce() {
		open(7, false);
		click(link("glink://login"));
		// The login link signs in, and the page reloads, now attributed to member1.
		waitFor(() -> "member1".equals(server.lastMemberId(PAGE)));
		click("glink://joinCafe");
		// Joining the cafe closes the article screen.
		assertNull(screen(TabNavigator.ARTICLE_TAG));

		// The next page load fails with 401, and the page body then holds the error code checked
		// below.
		server.failNext(PAGE, 401, "AUTHENTICATION", "다시 로그인해 주세요.");
		open(8, true);
		assertTrue(PageWebView.page.contains("\"error_code\":\"024\""));
		int loads = server.requestCount(PAGE);
		server.failNext(PAGE, 401, "AUTHENTICATION", "다시 로그인해 주세요.");
		// The sign-out and a second armed 401 mean the reload fails as well. The first
		// onPageFinished signs in and reloads once, and the second must not reload again, so the
		// count stays at loads + 1.
		OAuthLogin.getInstance().logout(null);
		client().onPageFinished(webView, Shadows.shadowOf(webView).getLastLoadedUrl());
		assertTrue(LoginHelper.getLoginType().isLogin(webView.getContext()));
		assertEquals(loads + 1, server.requestCount(PAGE));
		client().onPageFinished(webView, Shadows.shadowOf(webView).getLastLoadedUrl());
		assertEquals(loads + 1, server.requestCount(PAGE));
	}
}
