/*
 * Drives the native article screen, a list holding the body and its comments, through clicks
 * against the CommunityServer. open starts the SDK on one article, optionally signs in, and waits
 * until the list shows the expected number of rows and the like state has arrived. The helpers
 * then render rows, tap their buttons, pick popup menu items and confirm dialogs. Results are read
 * from the list adapter, from the server's records, and from two EventBus subscriptions: article
 * updates and like events. The tests expect article 7 to open with two comments, and article 8 to
 * open with its body only and be deletable by the signed-in member.
 */
package com.naver.glink.android.sdk.ui.article;

import static com.naver.glink.android.sdk.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.StartTo;
import com.naver.glink.android.sdk.TestHost;
import com.naver.glink.android.sdk.api.requests.ArticleLikeRequest;
import com.naver.glink.android.sdk.login.LoginHelper;
import com.naver.glink.android.sdk.login.neoid.NeoIdSdkManager;
import com.naver.glink.android.sdk.ui.article.event.ArticleUpdatedEvent;
import com.naver.glink.android.sdk.ui.input.TextInputFragmentView;
import com.naver.glink.android.sdk.ui.parent.PlugFragmentView;
import com.naver.glink.android.sdk.ui.parent.plugfragment.DialogFragmentManager;
import com.naver.glink.android.sdk.ui.tabs.TabNavigator;
import com.naver.glink.android.sdk.util.bus.EventBus;
import com.naver.glink.stub.server.CommunityServer;
import com.squareup.otto.Subscribe;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArticleFragmentViewTest {
	private CommunityServer server;
	private final AtomicReference<ArticleUpdatedEvent> updated = new AtomicReference<>();
	/**
	 * Counts like events. open waits for at least one, so the like state request isn't still in
	 * flight when a test taps like.
	 */
	private final AtomicInteger likes = new AtomicInteger();

	@Before
	public void setUp() {
		server = TestHost.startServer();
		// The sign-in state is static, so each test starts signed out whatever an earlier test
		// left behind.
		NeoIdSdkManager.logout();
		EventBus.register(this);
	}

	@After
	public void tearDown() {
		EventBus.unregister(this);
		TestHost.stop(server);
	}

	@Subscribe
	public void onArticleUpdated(ArticleUpdatedEvent event) {
		updated.set(event);
	}

	@Subscribe
	public void onLike(ArticleLikeRequest.LikeEvent event) {
		likes.incrementAndGet();
	}

	private ArticleFragmentView open(int articleId, boolean signedIn, int rows) {
		TestHost.start(false, StartTo.article(articleId));
		if (signedIn) {
			LoginHelper.getLoginType().login(DialogFragmentManager.getInstance().getActivity(), null);
		}
		waitFor(() -> screen(TabNavigator.ARTICLE_TAG) != null);
		ArticleFragmentView view = screen(TabNavigator.ARTICLE_TAG);
		// rows counts the body row plus the comment rows, for example 3 for article 7's body and
		// its two comments.
		waitFor(() -> view.getListAdapter().getCount() == rows);
		// the like state that the screen asks for as it opens has been answered too
		waitFor(() -> likes.get() > 0);
		return view;
	}

	private static <T extends PlugFragmentView> T screen(String tag) {
		return DialogFragmentManager.getInstance().findFragment(tag);
	}

	private static View row(ArticleFragmentView view, int position) {
		// The adapter builds a fresh view each time with no convertView, so the row reflects the
		// data at call time. That is why tests fetch rows again inside waitFor after a change.
		return view.getListAdapter().getView(position, null, view.getListView());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void tap(View row, int id) {
		row.findViewById(id).performClick();
	}

	private static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
	}

	private static void menu(int itemId) {
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		// The popup isn't clicked through its UI. Its recorded item-click listener is called
		// directly with the item looked up by id.
		Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
	}

	/**
	 * Accepts the login prompt and waits until the comment list that the login reloads (the
	 * requests-th to path) has been answered and shown, so that the comment typed next is not
	 * overtaken by it.
	 */
	private void confirmLoginAndWaitForReload(ArticleFragmentView view, String path, int requests) throws NoSuchFieldException {
		confirm();
		waitFor(() -> server.requestCount(path) == requests);
		// The private commentRequest field is read reflectively, and the wait ends once it is
		// null, with no comment list request left outstanding.
		Field pending = ArticleFragmentView.class.getDeclaredField("commentRequest");
		pending.setAccessible(true);
		waitFor(() -> {
			try {
				return pending.get(view) == null;
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/** Types into the open comment input and saves. */
	private static void write(String content) {
		waitFor(() -> screen(TextInputFragmentView.class.getName()) != null);
		TextInputFragmentView input = screen(TextInputFragmentView.class.getName());
		((EditText) input.findViewById(R.id.comment_edit)).setText(content);
		input.findViewById(R.id.comment_save).performClick();
	}

	@Test
	public void showsTheBodyAndTheNewestCommentPageThenEarlierPages() {
		// With 21 extra comments, the article has 23. It opens as five rows, with the last added
		// comment in row 4. Clicking row 1 loads the rest, giving 24 rows: the body plus one row
		// per comment.
		for (int i = 0; i < 21; i++) {
			server.addComment(7, 0, "member1", "추가 댓글 " + i);
		}
		ArticleFragmentView view = open(7, false, 5);
		assertEquals("자유 게시판의 1번째 글입니다.", text(row(view, 0), R.id.article_content));
		assertEquals("추가 댓글 20", text(row(view, 4), R.id.comment_content));

		row(view, 1).performClick();
		waitFor(() -> view.getListAdapter().getCount() == 24);
		assertEquals("첫 댓글입니다.", text(row(view, 1), R.id.comment_content));
	}

	@Test
	public void likeAndUnlikeChangeTheCount() {
		ArticleFragmentView view = open(7, true, 3);
		// The same like button toggles: the first tap raises the count to 1, and the second
		// returns it to 0.
		tap(row(view, 0), R.id.article_like);
		waitFor(() -> text(row(view, 0), R.id.article_like_count).equals("1"));
		tap(row(view, 0), R.id.article_like);
		waitFor(() -> text(row(view, 0), R.id.article_like_count).equals("0"));
	}

	@Test
	public void writingAddsAComment() {
		ArticleFragmentView view = open(7, true, 3);
		view.findViewById(R.id.comment_write).performClick();
		// back and write step aside while the input shows
		waitFor(() -> view.findViewById(R.id.back).getVisibility() == View.GONE);
		write("새 댓글");
		waitFor(() -> view.getListAdapter().getCount() == 4);
		assertEquals("새 댓글", text(row(view, 3), R.id.comment_content));
		// The body row's comment count goes from 2 to 3, so the body row reflects the new comment
		// too.
		assertEquals("댓글 3", text(row(view, 0), R.id.article_comment_count));
	}

	@Test
	public void anEmptyCommentIsNotSent() {
		ArticleFragmentView view = open(7, true, 3);
		view.findViewById(R.id.comment_write).performClick();
		// The count is taken after the input opens, so only requests caused by the save click
		// would change it.
		int requests = server.requestCount("/articles/comments");
		write("");
		// An empty text leaves the save button disabled, so the click in write does nothing.
		assertFalse(screen(TextInputFragmentView.class.getName()).findViewById(R.id.comment_save).isEnabled());
		// A condition that is already true makes waitFor drain the main looper once, giving any
		// queued request the chance to be sent before the count is compared.
		TestHost.waitFor(() -> true);
		assertEquals(requests, server.requestCount("/articles/comments"));
	}

	@Test
	public void editingACommentLongerThanTheInputKeepsWhatFits() {
		// 1001 characters is one more than the input keeps, so the edit opens holding 1000. The
		// added comment is the fourth row, row 3.
		server.addComment(7, 0, "member2", "가".repeat(1001));
		ArticleFragmentView view = open(7, true, 4);
		tap(row(view, 3), R.id.comment_more);
		menu(R.id.contents_edit);
		waitFor(() -> screen(TextInputFragmentView.class.getName()) != null);
		assertEquals(1000, ((EditText) screen(TextInputFragmentView.class.getName()).findViewById(R.id.comment_edit)).length());
	}

	@Test
	public void theWriterEditsAndDeletesAComment() {
		ArticleFragmentView view = open(7, true, 3);
		// Row 2's comment shows no more button to this member, while row 1's is used for edit and
		// delete.
		assertEquals(View.GONE, row(view, 2).findViewById(R.id.comment_more).getVisibility());
		tap(row(view, 1), R.id.comment_more);
		menu(R.id.contents_edit);
		write("고친 댓글");
		waitFor(() -> text(row(view, 1), R.id.comment_content).equals("고친 댓글"));

		tap(row(view, 1), R.id.comment_more);
		menu(R.id.contents_delete);
		confirm();
		// Deleting leaves two rows, and the comment that was in row 2 moves up to row 1.
		waitFor(() -> view.getListAdapter().getCount() == 2);
		assertEquals("두 번째 댓글입니다.", text(row(view, 1), R.id.comment_content));
	}

	@Test
	public void aReplyLandsUnderItsCommentInReplyMode() {
		// The added comment has parent 1, so the reply screen for comment 1 lists it under its
		// parent: two rows before writing, three after.
		server.addComment(7, 1, "member1", "먼저 단 답글");
		ArticleFragmentView view = open(7, true, 3);
		tap(row(view, 1), R.id.comment_reply);
		// The reply screen has loaded once the earlier reply shows under its comment.
		waitFor(() -> screen(TabNavigator.COMMENT_TAG) != null
			&& ((ArticleFragmentView) screen(TabNavigator.COMMENT_TAG)).getListAdapter().getCount() == 2);
		write("답글입니다");
		ArticleFragmentView replies = screen(TabNavigator.COMMENT_TAG);
		waitFor(() -> replies.getListAdapter().getCount() == 3);
		assertEquals("첫 댓글입니다.", text(row(replies, 0), R.id.comment_content));
		assertEquals("답글입니다", text(row(replies, 2), R.id.comment_content));
		// Back on the article screen, the reply button text of comment 1's row updates to the new
		// reply count of 2.
		waitFor(() -> "답글 2".equals(text(row(view, 1), R.id.comment_reply)));
	}

	@Test
	public void theWriterDeletesTheArticleWhichLeavesTheLists() {
		ArticleFragmentView view = open(8, true, 1);
		tap(row(view, 0), R.id.article_more);
		// For the writer, report is hidden in the article menu; anotherMemberReportsTheArticle
		// checks the reverse.
		assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.contents_report).isVisible());
		menu(R.id.contents_delete);
		confirm();
		waitFor(() -> updated.get() != null);
		assertEquals(8, updated.get().articleId);
		assertFalse(server.hasArticle(8));
		// After the delete, an ArticleUpdatedEvent carries the article id, the server no longer
		// has the article, and its screen is gone.
		assertNull(screen(TabNavigator.ARTICLE_TAG));
	}

	@Test
	public void anotherMemberReportsTheArticle() {
		ArticleFragmentView view = open(7, true, 3);
		tap(row(view, 0), R.id.article_more);
		assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.contents_delete).isVisible());
		menu(R.id.contents_report);
		confirm();
		waitFor(() -> !server.reports().isEmpty());
		// The report entry pairs the article id and the member id: article 7, reported by the
		// signed-in member2.
		assertEquals(Collections.singletonList("7:member2"), server.reports());
		waitFor(() -> "신고가 접수되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void signedOutLikeOrCommentAsksToLogInThenCompletes() throws NoSuchFieldException {
		ArticleFragmentView view = open(7, false, 3);
		tap(row(view, 0), R.id.article_like);
		// Signed out, the like tap opens a login prompt. Confirming signs in, and the like then
		// completes and is recorded for member2.
		confirm();
		waitFor(() -> server.likersOf(7).equals(Collections.singletonList("member2")));

		// Signing out again makes the comment button prompt for login too.
		NeoIdSdkManager.logout();
		view.findViewById(R.id.comment_write).performClick();
		confirmLoginAndWaitForReload(view, "/articles/comments", 3);
		write("로그인 후 댓글");
		waitFor(() -> view.getListAdapter().getCount() == 4);
		assertTrue(LoginHelper.getLoginType().isLogin(view.getContext()));
	}

	@Test
	public void aSignedOutReplyAsksToLogInThenStaysOnTheReplies() throws NoSuchFieldException {
		server.addComment(7, 1, "member1", "먼저 단 답글");
		ArticleFragmentView view = open(7, false, 3);
		tap(row(view, 1), R.id.comment_reply);
		waitFor(() -> screen(TabNavigator.COMMENT_TAG) != null
			&& ((ArticleFragmentView) screen(TabNavigator.COMMENT_TAG)).getListAdapter().getCount() == 2);
		ArticleFragmentView replies = screen(TabNavigator.COMMENT_TAG);
		// On the replies screen, clicking the first row, the parent comment, starts a reply, which
		// asks to log in first while signed out.
		row(replies, 0).performClick();
		confirmLoginAndWaitForReload(replies, "/articles/comments/replies", 2);
		write("로그인 후 답글");
		waitFor(() -> replies.getListAdapter().getCount() == 3);
		assertEquals("첫 댓글입니다.", text(row(replies, 0), R.id.comment_content));
		assertEquals("로그인 후 답글", text(row(replies, 2), R.id.comment_content));
	}
}
