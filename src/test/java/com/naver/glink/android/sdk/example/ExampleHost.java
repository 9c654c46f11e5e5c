/*
 * Runs the SDK end to end the way a game would: init and start on a Robolectric Activity. It then
 * reads the SDK dialog's views to print the tab count and the visible texts after clicking the
 * second tab. There are no assertions; the test fails only if waitFor times out because the tabs
 * or the expected notice text never appear.
 */
package com.naver.glink.android.sdk.example;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfigure;
import com.naver.glink.android.sdk.StartTo;
import com.naver.glink.android.sdk.TestHost;
import com.naver.glink.stub.server.CommunityServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's example host: a game's activity starts the SDK (DEV build phase) against the
 * community server stand-in and prints what the SDK window shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

	@Test
	public void run() {
		CommunityServer server = CommunityServer.start();
		server.useAsProxy();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();

		Glink.init(game, SdkConfigure.toBuilder(null).setBuildPhase(SdkConfigure.BuildPhase.DEV).build());
		Glink.start(game, StartTo.home());

		// The SDK window is the latest Dialog shown, so its decor view is the root to search.
		View window = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		ViewGroup strip = window.findViewById(R.id.tabs_view);
		TestHost.waitFor(() -> strip.getChildCount() > 0);
		System.out.println("The SDK window shows " + strip.getChildCount() + " tabs. The article tab shows:");
		// Index 1 is the second child of the tab strip, the one the printout calls the article
		// tab.
		strip.getChildAt(1).performClick();
		TestHost.waitFor(() -> texts(window).contains("공지 게시글 1"));
		for (String text : texts(window)) {
			System.out.println("  " + text);
		}
		Glink.stop(game);
		server.stop();
	}

	/** The texts of the visible views, in layout order. */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		// A view that isn't VISIBLE, whether INVISIBLE or GONE, drops its whole subtree, because
		// its children are never visited.
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		// Empty texts are skipped. For example, a group holding the texts A, an empty label and B,
		// in that order, yields [A, B].
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
