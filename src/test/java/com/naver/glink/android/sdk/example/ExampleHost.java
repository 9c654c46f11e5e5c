package com.naver.glink.android.sdk.example;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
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

		View window = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		ViewGroup strip = window.findViewById(R.id.tabs_view);
		TestHost.waitFor(() -> strip.getChildCount() > 0);
		System.out.println("The SDK window shows " + strip.getChildCount() + " tabs; its texts:");
		print(window);
		Glink.stop(game);
		server.stop();
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
