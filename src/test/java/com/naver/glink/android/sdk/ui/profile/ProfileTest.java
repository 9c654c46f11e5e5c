/*
 * Covers the profile tab for signed-in, signed-out and not-joined members, the nickname and image
 * dialog, logout, another member's profile, and the cafe info screen. Each test starts from a
 * fresh server with every login type logged out, then opens the profile through the tab strip. The
 * strip and host activity are kept in fields so the tab can be left and re-entered. Server
 * failures and member flags are queued before a reselect, so the next profile load shows the login
 * or join overlay. The assertions read the screen's text and the server's stored member data.
 */
package com.naver.glink.android.sdk.ui.profile;

import static com.naver.glink.android.sdk.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.StartTo;
import com.naver.glink.android.sdk.TestHost;
import com.naver.glink.android.sdk.login.LoginHelper;
import com.naver.glink.android.sdk.model.Article;
import com.naver.glink.android.sdk.ui.article.ArticleFragmentView;
import com.naver.glink.android.sdk.ui.parent.PlugFragmentView;
import com.naver.glink.android.sdk.ui.parent.plugfragment.DialogFragmentManager;
import com.naver.glink.android.sdk.ui.parent.plugfragment.activityresult.RequestActivity;
import com.naver.glink.android.sdk.ui.tabs.Tab;
import com.naver.glink.android.sdk.ui.tabs.TabNavigator;
import com.naver.glink.stub.server.CommunityServer;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	private CommunityServer server;
	/**
	 * Set by the start calls; used to read the login state and the intents the SDK starts.
	 */
	private Activity activity;
	/**
	 * Kept from openProfile so tapProfileTab and reselect can tap tabs later in the test.
	 */
	private ViewGroup strip;

	@Before
	public void setUp() {
		server = TestHost.startServer();
		// Logs out first so a login left by an earlier test cannot change what the profile shows.
		logOut();
	}

	@After
	public void tearDown() {
		// Drops every open screen before logging out, so no screen reacts to the logout after its
		// test ended.
		DialogFragmentManager.getInstance().removeAll();
		logOut();
		server.stop();
	}

	private static void logOut() {
		// Logs out of every login type, since the one in use is not fixed across tests.
		for (LoginHelper.LoginType type : LoginHelper.LoginType.values()) {
			type.logout(RuntimeEnvironment.getApplication());
		}
	}

	private static <T extends PlugFragmentView> T screen(String tag) {
		waitFor(() -> DialogFragmentManager.getInstance().findFragment(tag) != null);
		return DialogFragmentManager.getInstance().findFragment(tag);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void waitForText(View root, int id, String expected) {
		// The null check covers a view not yet inflated, which would otherwise throw inside the
		// wait.
		waitFor(() -> root.findViewById(id) != null && expected.equals(text(root, id)));
	}

	/** Starts the SDK and taps the profile tab (the stand-in sign-in completes at once); waits for both loads. */
	private ProfileMainFragmentView openProfile(boolean global, String nickname) {
		activity = TestHost.start(global, StartTo.home());
		strip = screen("com.naver.glink.TABS").findViewById(R.id.tabs_view);
		// Waits until the strip reports the banners tab as current, so the profile tap below is
		// not lost while the start is still running.
		waitFor(() -> TabNavigator.getCurrentTabType() == Tab.Type.BANNERS);
		tapProfileTab();
		ProfileMainFragmentView profile = screen(Tab.Type.PROFILE.fragmentTag);
		// The profile sends at least two requests to the member-articles path; both must be
		// counted before the header is read.
		waitFor(() -> server.requestCount("/members/articles") >= 2);
		waitForText(profile, R.id.header_nickname, nickname);
		return profile;
	}

	private void tapProfileTab() {
		// The profile tab's index shifts by one when the live tab is present.
		strip.getChildAt(SdkConfig.isLiveEnabled() ? 3 : 2).performClick();
	}

	/** Leaves the profile tab and comes back, which loads the profile once more. */
	private void reselect() {
		// Tab 0 is left and the profile tab tapped again, which makes the profile load again.
		strip.getChildAt(0).performClick();
		tapProfileTab();
	}

	private ProfileMainFragmentView showLoginOverlay() {
		ProfileMainFragmentView profile = openProfile(true, "첫회원");
		// The next member-articles request answers 401, so the reload from reselect must show the
		// login overlay.
		server.failNext("/members/articles", 401, "LOGIN_REQUIRED", "로그인이 필요합니다.");
		reselect();
		waitFor(() -> profile.findViewById(R.id.login) != null);
		// The 401 must also leave the current login type signed out, not only show the overlay.
		assertFalse(LoginHelper.getLoginType().isLogin(activity));
		return profile;
	}

	private static List<Integer> articles(ListView list) {
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			// Only Article rows are counted; headers and loading rows are skipped.
			if (list.getItemAtPosition(i) instanceof Article) {
				ids.add(((Article) list.getItemAtPosition(i)).articleId);
			}
		}
		return ids;
	}

	private static ListView openList(ProfileMainFragmentView profile, int row, int rows) {
		profile.findViewById(row).performClick();
		ListView list = ((ProfileArticlesFragmentView) screen("com.naver.glink.PROFILE_ARTICLES")).getListView();
		// Waits for the first page only; callers pass the row count that page should hold.
		waitFor(() -> articles(list).size() == rows);
		return list;
	}

	private static void pick(String label) {
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.item_dialog_list) != null);
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.item_dialog_list);
		for (int i = 0; i < items.getCount(); i++) {
			// Taps every row whose name matches the label; when none match, nothing is tapped.
			if (label.equals(text(items.getAdapter().getView(i, null, items), R.id.name))) {
				items.performItemClick(null, i, i);
			}
		}
	}

	private ProfileModifyDialogFragmentView openModify(ProfileMainFragmentView profile) {
		profile.findViewById(R.id.header_mem_name_layout).performClick();
		// Tapping the name row opens the modify dialog, which is added under the tag nickName.
		return screen("nickName");
	}

	@Test
	public void signedInMemberSeesTheProfileAndEachRowOpensItsPagedList() {
		// The like is added before the profile loads, so the liked count and the liked list
		// include article 3.
		server.addLike(3, "member2");
		ProfileMainFragmentView profile = openProfile(false, "둘째회원");
		// Expected grade, visit count, article count, comment count and liked count for the second
		// member.
		assertEquals(Arrays.asList("일반회원", "56", "13", "1", "1"), Arrays.asList(text(profile, R.id.header_grade),
			text(profile, R.id.header_visit_count), text(profile, R.id.article_count),
			text(profile, R.id.written_comment_count), text(profile, R.id.like_article_count)));

		ListView written = openList(profile, R.id.profile_articles_post_layout, 10);
		// The written list shows 10 of 13 articles; selecting the last row loads the remaining 3.
		written.setSelection(written.getCount() - 1);
		waitFor(() -> articles(written).size() == 13);
		// Newest first across the page boundary: id 26 first and id 2 as the 13th.
		assertEquals(Arrays.asList(26, 2), Arrays.asList(articles(written).get(0), articles(written).get(12)));
		// The back button closes the article list so the next row can be opened from the profile.
		screen("com.naver.glink.PROFILE_ARTICLES").findViewById(R.id.back).performClick();
		assertEquals(Arrays.asList(7), articles(openList(profile, R.id.profile_articles_comment_layout, 1)));
		// Going back through the navigator must also close the list before the liked row is
		// opened.
		TabNavigator.goBack();
		assertEquals(Arrays.asList(3), articles(openList(profile, R.id.profile_articles_like_layout, 1)));
	}

	@Test
	public void anotherMembersProfileOpensFromTheArticle() {
		activity = TestHost.start(false, StartTo.article(7));
		// Logs in after the start, before the article loads.
		LoginHelper.getLoginType().login(activity, null);
		ArticleFragmentView article = screen(TabNavigator.ARTICLE_TAG);
		waitFor(() -> article.getListAdapter().getCount() > 0);
		// Tapping the writer in the article header opens that member's profile, not the viewer's
		// own.
		article.getListAdapter().getView(0, null, article.getListView()).findViewById(R.id.article_writer).performClick();
		ProfileMainFragmentView other = screen("com.naver.glink.PROFILE");
		waitForText(other, R.id.header_nickname, "첫회원");
		// Another member's profile shows a back button but hides the nickname setting and the
		// liked-articles row.
		assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.GONE), Arrays.asList(other.findViewById(R.id.back).getVisibility(),
			other.findViewById(R.id.header_nickname_setting).getVisibility(), other.findViewById(R.id.profile_articles_like_layout).getVisibility()));
		assertEquals("13", text(other, R.id.article_count));
		// the member id kept on the device stays the member's own
		assertNotEquals("member1", RuntimeEnvironment.getApplication().getSharedPreferences("com.naver.glink.device", 0).getString("userId", null));
	}

	@Test
	public void signedOutMemberSeesTheLoginOverlayAndLogsInFromIt() {
		ProfileMainFragmentView profile = showLoginOverlay();
		profile.findViewById(R.id.login).performClick();
		// The overlay view is removed once login completes, and the profile then loads the first
		// member.
		waitFor(() -> profile.findViewById(R.id.login) == null);
		waitForText(profile, R.id.header_nickname, "첫회원");
	}

	@Test
	public void memberWhoHasNotJoinedSeesTheJoinOverlayAndJoins() {
		ProfileMainFragmentView profile = openProfile(false, "둘째회원");
		// Marks the member as not joined on the server, so the reload from reselect shows the join
		// overlay.
		server.setJoined("member2", false);
		reselect();
		waitFor(() -> profile.findViewById(R.id.join) != null);
		assertEquals("카페 가입이 필요합니다.", text(profile, R.id.join_message));
		profile.findViewById(R.id.join).performClick();
		waitFor(() -> profile.findViewById(R.id.join) == null);
		// The join tap must send exactly one join for this member and then show the profile
		// content.
		assertEquals(Arrays.asList("member2"), server.joins());
		assertEquals(View.VISIBLE, profile.findViewById(R.id.swipe_refresh_layout).getVisibility());
	}

	@Test
	public void nicknameDialogRefusesABadNicknameWithItsHintAndSavesAGoodOne() {
		ProfileMainFragmentView profile = openProfile(true, "첫회원");
		ProfileModifyDialogFragmentView modify = openModify(profile);
		EditText nickname = modify.findViewById(R.id.nickname);
		View confirm = modify.findViewById(R.id.btn_confirm);
		// Each pair is a rejected nickname and its hint: one already taken by another member, one
		// breaking the format rule.
		for (String[] bad : new String[][]{{"둘째회원", "이미 사용 중인 닉네임입니다."}, {"a!", "닉네임은 한글, 영문, 숫자로 2~10자까지 쓸 수 있습니다."}}) {
			nickname.setText(bad[0]);
			waitForText(modify, R.id.valid_check_text, bad[1]);
			// The confirm button stays disabled while the hint is shown.
			assertFalse(confirm.isEnabled());
		}
		Spanned hint = (Spanned) ((TextView) modify.findViewById(R.id.valid_check_text)).getText();
		// The hint is styled with a foreground colour span, and the first span must carry this
		// exact colour value.
		assertEquals(0xFFE53935, hint.getSpans(0, hint.length(), ForegroundColorSpan.class)[0].getForegroundColor());
		nickname.setText("새닉네임");
		// A valid nickname enables confirm only after its check finishes, hence the wait.
		waitFor(confirm::isEnabled);
		confirm.performClick();
		waitForText(profile, R.id.header_nickname, "새닉네임");
		// Saving must reach the server, not only update the header.
		assertEquals("새닉네임", server.member("member1").get("nickname").getAsString());
	}

	@Test
	public void profileImageIsChangedThroughThePickerAndCropThenDeleted() throws Exception {
		ProfileMainFragmentView profile = openProfile(false, "둘째회원");
		// The album path needs read permission, which the shadow application grants here.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			// Writes a 40 by 20 PNG for the picker result to return.
			Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ProfileModifyDialogFragmentView modify = openModify(profile);
		modify.findViewById(R.id.profile_image).performClick();
		pick(SdkConfig.getString(R.string.photo_album));
		// The picker is launched through a request activity; building it from the started intent
		// runs its setup.
		RequestActivity picking = Robolectric.buildActivity(RequestActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		// Answers that activity's own request with RESULT_OK and the file's URI, as the gallery
		// would.
		shadowOf(picking).receiveResult(shadowOf(picking).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
			new Intent().setData(Uri.fromFile(picked)));
		// Confirming the crop hands the image back to the modify dialog, which then enables its
		// confirm button.
		screen("imagecrop").findViewById(R.id.confirm).performClick();
		waitFor(modify.findViewById(R.id.btn_confirm)::isEnabled);
		modify.findViewById(R.id.btn_confirm).performClick();
		waitFor(() -> DialogFragmentManager.getInstance().findFragment("nickName") == null);
		// The saved image name is only checked for its ending, since the server names the file
		// itself.
		assertTrue(server.member("member2").get("profileImage").getAsString().endsWith(".jpg"));

		ProfileModifyDialogFragmentView again = openModify(profile);
		again.findViewById(R.id.profile_image).performClick();
		// Picking delete and confirming must remove the image field from the server member
		// entirely.
		pick(SdkConfig.getString(R.string.delete));
		again.findViewById(R.id.btn_confirm).performClick();
		waitFor(() -> !server.member("member2").has("profileImage"));
	}

	@Test
	public void logoutReturnsToTheSignedOutProfile() {
		ProfileMainFragmentView profile = openProfile(true, "첫회원");
		openModify(profile).findViewById(R.id.btn_logout).performClick();
		// Logout asks for confirmation first; its confirm button finishes the logout.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
		assertFalse(LoginHelper.getLoginType().isLogin(activity));
		// After logout the navigator switches back to the banners tab.
		assertEquals(Tab.Type.BANNERS, TabNavigator.getCurrentTabType());
		// The profile content is hidden and the modify dialog is closed.
		assertEquals(View.GONE, profile.findViewById(R.id.swipe_refresh_layout).getVisibility());
		assertNull(DialogFragmentManager.getInstance().findFragment("nickName"));
	}

	@Test
	public void cafeInfoScreenShowsTheNameManagersAndCounts() {
		// The cafe info button works from the login overlay, without signing in.
		showLoginOverlay().findViewById(R.id.cafe_info).performClick();
		View info = screen("com.naver.glink.CAFE_INFO");
		waitForText(info, R.id.cafe_name, "글링크 게임 카페");
		// Expected manager line, member count, today's visits and total articles from the seeded
		// cafe.
		assertEquals(Arrays.asList("첫회원 외 1명", "2", "1", "26"), Arrays.asList(text(info, R.id.member_name),
			text(info, R.id.cafe_member_count), text(info, R.id.today_visit_count), text(info, R.id.total_article_count)));
		info.findViewById(R.id.close).performClick();
		// The close button removes the info screen from the dialog manager.
		assertNull(DialogFragmentManager.getInstance().findFragment("com.naver.glink.CAFE_INFO"));
	}
}
