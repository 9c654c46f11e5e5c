/*
 * Robolectric test that a back press first closes an alert shown over the SDK window, and only a
 * second press closes the window itself.
 */
package com.naver.glink.android.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import com.naver.glink.android.sdk.ui.AlertDialogFragmentView;
import com.naver.glink.stub.server.CommunityServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GlinkTest {
	/**
	 * Stub server started before and stopped after each test.
	 */
	private CommunityServer server;

	@Before
	public void setUp() {
		server = TestHost.startServer();
	}

	@After
	public void tearDown() {
		TestHost.stop(server);
	}

	private static void pressBack(Dialog window) {
		// Sends a full press, down then up, as the platform delivers it, so handlers that act on
		// the release get their event.
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void theBackKeyClosesADialogFirstThenTheWindow() {
		TestHost.start(false, StartTo.home());
		// Right after start, the latest dialog is the SDK's main window; the alert opened next
		// becomes the new latest dialog.
		Dialog mainWindow = ShadowDialog.getLatestDialog();
		AlertDialogFragmentView.createMessageDialog(mainWindow.getContext(), "나갈까요?").show();
		Dialog alert = ShadowDialog.getLatestDialog();

		pressBack(alert);
		// The first press must close only the top dialog.
		assertFalse(alert.isShowing());
		// SdkConfig still reports the window as showing, so the first press stopped at the alert.
		assertTrue(SdkConfig.isShowing());

		pressBack(mainWindow);
		assertFalse(mainWindow.isShowing());
		// The second press closes the window, and SdkConfig reports it gone.
		assertFalse(SdkConfig.isShowing());
	}
}
