/*
 * Covers writing and editing articles against a stub server that records saved articles per menu.
 * open starts the SDK at a StartTo target, logs out and optionally back in so each start has a
 * known session, and waits for TabNavigator's write view. waitForList then waits for the form
 * itself. Attachments go through pick, which answers the picker and, when asked, the storage
 * permission request, both via RequestActivity. Results are checked through server.articlesIn, the
 * screen's toasts and dialogs, and ArticleNotifier's callback.
 */
package com.naver.glink.android.sdk.ui.write;

import static com.naver.glink.android.sdk.TestHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.naver.glink.android.sdk.ArticleNotifier;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.StartTo;
import com.naver.glink.android.sdk.TestHost;
import com.naver.glink.android.sdk.login.LoginHelper;
import com.naver.glink.android.sdk.ui.parent.plugfragment.DialogFragmentManager;
import com.naver.glink.android.sdk.ui.parent.plugfragment.activityresult.RequestActivity;
import com.naver.glink.android.sdk.ui.tabs.TabNavigator;
import com.naver.glink.android.sdk.ui.write.model.WritingArticle;
import com.naver.glink.stub.server.CommunityServer;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WriteFragmentViewTest {
	private CommunityServer server;
	/**
	 * Host activity from the latest start; pick and registerPickers read its started intents and
	 * its package manager.
	 */
	private Activity activity;
	/**
	 * Set by the wait in open or directly by a test. Closing the screen does not clear it, so
	 * tests check closing through TabNavigator.getWriteFragmentView instead.
	 */
	private WriteFragmentView write;

	@Before
	public void setUp() {
		server = TestHost.startServer();
	}

	@After
	public void tearDown() {
		TestHost.stop(server);
	}

	/** Opens the SDK at startTo, signed in or out, and waits until the write screen has loaded. */
	private void open(boolean global, StartTo startTo, boolean signedIn) {
		activity = TestHost.start(global, startTo);
		// Logging out first makes the signed-out case real, even when an earlier start in the same
		// test signed in.
		LoginHelper.getLoginType().logout(activity);
		if (signedIn) {
			LoginHelper.getLoginType().login(activity, null);
		}
		// The assignment inside the condition stores the view as soon as TabNavigator returns it.
		waitFor(() -> (write = TabNavigator.getWriteFragmentView()) != null);
	}

	private void waitForList() {
		// The adapter and subject field exist only once the form has loaded, so typing is held
		// until then.
		waitFor(() -> write.getListAdapter() != null && write.findViewById(R.id.subject) != null);
	}

	private void type(int id, String text) {
		((TextView) write.findViewById(id)).setText(text);
	}

	private static String latestDialogMessage() {
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
		// Null when the latest dialog has no message view, such as a list dialog. Callers compare
		// with getString(...).equals(...), so a null just reads as no match.
		return message == null ? null : message.getText().toString();
	}

	private static void press(int buttonId) {
		ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
	}

	private JsonObject lastArticleIn(int menuId) {
		// The last element is taken as the newest saved article in that menu.
		List<JsonObject> list = server.articlesIn(menuId);
		return list.get(list.size() - 1);
	}

	@Test
	public void theBoardsWriteButtonWritesAnArticleThatTheBoardThenLists() {
		activity = TestHost.start(false, StartTo.menu(3));
		LoginHelper.getLoginType().login(activity, null);
		// The board is the fragment under the MENU tag. Its list must pass ten rows before the
		// write button is tapped.
		waitFor(() -> DialogFragmentManager.getInstance().findFragment("com.naver.glink.MENU") != null);
		ViewGroup board = DialogFragmentManager.getInstance().findFragment("com.naver.glink.MENU");
		ListView list = board.findViewById(android.R.id.list);
		waitFor(() -> list.getCount() > 10);
		board.findViewById(R.id.article_write).performClick();
		waitFor(() -> (write = TabNavigator.getWriteFragmentView()) != null);
		waitForList();
		type(R.id.subject, "게시판에서 쓴 글");
		write.findViewById(R.id.save).performClick();
		waitFor(() -> TabNavigator.getWriteFragmentView() == null);
		// After saving, the board reloads and its top article row must show the new subject.
		waitFor(() -> "게시판에서 쓴 글".equals(firstSubject(list)));
	}

	private static String firstSubject(ListView list) {
		for (int i = 0; i < list.getCount(); i++) {
			// Rows without an article_subject view are skipped, so the first row that has one
			// gives the top article.
			TextView subject = list.getAdapter().getView(i, null, list).findViewById(R.id.article_subject);
			if (subject != null) {
				return subject.getText().toString();
			}
		}
		return null;
	}

	@Test
	public void writingFromStartToSavesTheArticleInThatMenu() {
		open(false, StartTo.write(3), true);
		waitForList();
		type(R.id.subject, "새 글 제목");
		type(R.id.content, "새 글 본문");
		write.findViewById(R.id.save).performClick();
		waitFor(() -> TabNavigator.getWriteFragmentView() == null);
		JsonObject saved = lastArticleIn(3);
		assertEquals("새 글 제목", saved.get("subject").getAsString());
		assertEquals("새 글 본문", saved.get("content").getAsString());
		// The test login is expected to write as member2.
		assertEquals("member2", saved.get("writerId").getAsString());
	}

	@Test
	public void attachedImagesAndVideosAreUploadedAndCarriedByTheArticleInBothModes() throws Exception {
		// Runs once per mode. permissionRequests spans both runs, and the final check of 1 shows
		// storage permission is asked only on the very first pick.
		for (boolean global : new boolean[]{false, true}) {
			List<Integer> told = new ArrayList<>();
			// The listener gets the menu id and the image and video counts. told is new each run,
			// so each run must report exactly 4, 2, 2.
			ArticleNotifier.setOnArticleWrittenListener((menu, images, videos) -> told.addAll(Arrays.asList(menu, images, videos)));
			open(global, StartTo.write(4), true);
			waitForList();
			type(R.id.subject, "사진과 동영상");
			registerPickers();
			File first = file("a.png", 1);
			pick(R.id.pick_image, first);
			pick(R.id.pick_image, file("b.png", 2));
			pick(R.id.pick_movie, file("c.mp4", 3));
			pick(R.id.pick_movie, file("d.mp4", 4));
			// Contents count one more than the attachments: the single-image test waits for 2, and
			// four attachments here give 5.
			waitFor(() -> write.getArticle().getContents().size() == 5);
			write.findViewById(R.id.save).performClick();
			waitFor(() -> TabNavigator.getWriteFragmentView() == null);

			JsonObject saved = lastArticleIn(4);
			assertEquals(2, saved.getAsJsonArray("images").size());
			assertEquals(2, saved.getAsJsonArray("videos").size());
			// The first image URL must serve the exact bytes of a.png, showing the upload carried
			// the file's contents.
			try (InputStream in = new URL(saved.getAsJsonArray("images").get(0).getAsString()).openStream()) {
				assertArrayEquals(Files.readAllBytes(first.toPath()), in.readAllBytes());
			}
			assertEquals(Arrays.asList(4, 2, 2), told);
		}
		assertEquals(1, permissionRequests);
	}

	private int permissionRequests;

	private void registerPickers() {
		for (String type : new String[]{"image/*", "video/*"}) {
			// Gives the package manager an activity for ACTION_PICK of image and video types, so
			// looking up a picker finds one.
			shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType(type), new ResolveInfo());
		}
	}

	@Test
	public void aFailedUploadAsksToRetryAndTheRetrySaves() throws Exception {
		open(false, StartTo.write(3), true);
		waitForList();
		type(R.id.subject, "다시 올리기");
		registerPickers();
		pick(R.id.pick_image, file("a.png", 1));
		waitFor(() -> write.getArticle().getContents().size() == 2);
		// The next image upload answers 503. The save then fails with the retry dialog, and
		// confirming it resends and succeeds.
		server.failNext("/upload/image", 503, "NETWORK", "연결 실패");
		write.findViewById(R.id.save).performClick();
		waitFor(() -> SdkConfig.getString(R.string.article_save_fail_message).equals(latestDialogMessage()));
		press(R.id.dialog_confirm);
		waitFor(() -> TabNavigator.getWriteFragmentView() == null);
		assertEquals(1, lastArticleIn(3).getAsJsonArray("images").size());
	}

	private static File file(String name, int seed) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		// Four bytes with the seed at both ends, so every test file's content differs from the
		// others.
		Files.write(file.toPath(), new byte[]{(byte) seed, 7, 8, (byte) seed});
		return file;
	}

	/** Taps the pick button and hands the file back through RequestActivity, granting storage when asked. */
	private void pick(int button, File file) {
		write.findViewById(button).performClick();
		Intent request = shadowOf(activity).getNextStartedActivity();
		// A pick may first start RequestActivity with the permission action. The test grants
		// READ_EXTERNAL_STORAGE, feeds the grant back, then takes the next started intent, which
		// is the picker request.
		if (RequestActivity.PERMISSION_REQUEST_ACTION.equals(request.getAction())) {
			permissionRequests++;
			RequestActivity asking = Robolectric.buildActivity(RequestActivity.class, request).setup().get();
			ShadowActivity.PermissionsRequest asked = shadowOf(asking).getLastRequestedPermission();
			assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, asked.requestedPermissions);
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
			asking.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
			request = shadowOf(activity).getNextStartedActivity();
		}
		// The picking RequestActivity starts the picker for result, and the test answers with the
		// file's URI as the chosen item.
		RequestActivity picking = Robolectric.buildActivity(RequestActivity.class, request).setup().get();
		shadowOf(picking).receiveResult(shadowOf(picking).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
			new Intent().setData(Uri.fromFile(file)));
	}

	@Test
	public void editingAnArticleChangesIt() {
		activity = TestHost.start(false, StartTo.home());
		LoginHelper.getLoginType().login(activity, null);
		ViewGroup strip = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.tabs_view);
		waitFor(() -> strip.getChildCount() == 4);
		// Opens the editor for article 8. The wait lasts until the loaded subject appears, so
		// typing does not race the load.
		TabNavigator.showWrite(WritingArticle.editArticle(8));
		write = TabNavigator.getWriteFragmentView();
		waitFor(() -> ((TextView) write.findViewById(R.id.subject)) != null
			&& "자유 게시글 2".equals(((TextView) write.findViewById(R.id.subject)).getText().toString()));
		type(R.id.subject, "고친 제목");
		write.findViewById(R.id.save).performClick();
		waitFor(() -> TabNavigator.getWriteFragmentView() == null);
		// The edited article is read at index 1 of menu 3 and must keep articleId 8 with the new
		// subject.
		JsonObject edited = server.articlesIn(3).get(1);
		assertEquals(8, edited.get("articleId").getAsInt());
		assertEquals("고친 제목", edited.get("subject").getAsString());
	}

	@Test
	public void missingMenuOrTitleIsRefusedAndLeavingWithTextAsksFirst() {
		// Starting at menu 1 in global mode first shows the write-permission error. Once it is
		// confirmed, the form has no menu, so the saves below hit the menu check before the
		// subject check.
		open(true, StartTo.write(1), true);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && SdkConfig.getString(R.string.write_permission_error).equals(latestDialogMessage()));
		press(R.id.dialog_confirm);
		waitForList();
		type(R.id.subject, "제목만");
		write.findViewById(R.id.save).performClick();
		assertEquals(SdkConfig.getString(R.string.write_menu_required), ShadowToast.getTextOfLatestToast());

		write.findViewById(R.id.menus_button).performClick();
		ListView menus = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.item_dialog_list);
		// Picks the first menu in the list dialog, then clears the subject so the next save fails
		// on the subject instead.
		menus.performItemClick(null, 0, 0);
		type(R.id.subject, "");
		write.findViewById(R.id.save).performClick();
		assertEquals(SdkConfig.getString(R.string.write_subject_required), ShadowToast.getTextOfLatestToast());

		type(R.id.content, "쓰다 만 글");
		// Leaving with text asks for confirmation. Confirming closes the screen, and the server
		// must show no save request at all.
		write.findViewById(R.id.cancel).performClick();
		assertEquals(SdkConfig.getString(R.string.cancel_article_write_confirm_message), latestDialogMessage());
		press(R.id.dialog_confirm);
		assertEquals(null, TabNavigator.getWriteFragmentView());
		assertEquals(0, server.requestCount("/articles/save"));
	}

	@Test
	public void signedOutMemberIsAskedToLogInAndLeavesOnRefusal() {
		for (boolean logIn : new boolean[]{false, true}) {
			// Each pass starts signed out. Refusing the login dialog closes the write screen,
			// while accepting signs in and loads the form, which shows the name of menu 3 from
			// StartTo.write(3).
			open(false, StartTo.write(3), false);
			waitFor(() -> ShadowDialog.getLatestDialog() != null && SdkConfig.getString(R.string.need_login).equals(latestDialogMessage()));
			press(logIn ? R.id.dialog_confirm : R.id.dialog_cancel);
			if (logIn) {
				waitForList();
				waitFor(() -> "자유게시판".equals(((TextView) write.findViewById(R.id.menus_button)).getText().toString()));
			} else {
				assertEquals(null, TabNavigator.getWriteFragmentView());
			}
		}
	}
}
