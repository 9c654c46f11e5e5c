/*
 * Signs in and out through LoginHelper's login types. Each result is checked three ways: the
 * listener's success flag, the LoginResult posted on the EventBus, and the member id the server
 * saw on the next cafe-info request. loginAndOut configures the SDK in the given mode, checks that
 * the mode selects the expected type, and runs a full login, request, logout, request round. The
 * other tests cover the message prompt and the NEO_ID logout reaching the server. The test
 * registers on the bus in setUp and unregisters before the server stops.
 */
package com.naver.glink.android.sdk.login;

import static com.naver.glink.android.sdk.TestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.annotation.NonNull;
import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.TestHost;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.requests.ArticleRequests;
import com.naver.glink.android.sdk.util.bus.EventBus;
import com.naver.glink.stub.server.CommunityServer;
import com.naver.plug.android.core.api.request.RequestListener;
import com.squareup.otto.Subscribe;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LoginHelperTest {
	private CommunityServer server;
	private Activity activity;
	private final AtomicReference<Boolean> loggedIn = new AtomicReference<>();
	private final AtomicReference<LoginHelper.LoginResult> result = new AtomicReference<>();

	@Before
	public void setUp() {
		server = TestHost.startServer();
		EventBus.register(this);
	}

	@After
	public void tearDown() {
		EventBus.unregister(this);
		TestHost.stop(server);
	}

	/**
	 * Only the latest posted result is kept, so after logout this holds the logged-out result.
	 */
	@Subscribe
	public void onLoginResult(LoginHelper.LoginResult loginResult) {
		result.set(loginResult);
	}

	private String memberOfNextRequest() {
		final AtomicReference<Boolean> done = new AtomicReference<>();
		// Only onSuccess is overridden, so a failing request leaves done null and await times out
		// instead of returning.
		ArticleRequests.requestCafeInfo(activity, new RequestListener<Responses.CafeInfoResponse>() {
			@Override
			public void onSuccess(@NonNull Responses.CafeInfoResponse response) {
				done.set(true);
			}
		});
		await(done);
		// The member the server recorded for the latest /cafe/info call. The tests expect null
		// here when the request went out signed out.
		return server.lastMemberId("/cafe/info");
	}

	private void loginAndOut(boolean global, LoginHelper.LoginType type, String member) {
		activity = TestHost.configure(global);
		assertEquals(type, LoginHelper.getLoginType());
		assertFalse(type.isLogin(activity));

		type.login(activity, new Glink.OnLoggedInListener() {
			@Override
			public void onLoggedIn(boolean success) {
				loggedIn.set(success);
			}
		});
		assertTrue(await(loggedIn));
		assertTrue(result.get().loggedIn);
		assertEquals(member, memberOfNextRequest());

		type.logout(activity);
		// The logged-out result is read only after the main looper has run the work queued by
		// logout.
		ShadowLooper.idleMainLooper();
		assertFalse(result.get().loggedIn);
		assertFalse(type.isLogin(activity));
		assertNull(memberOfNextRequest());
	}

	@Test
	public void naverLoginInGlobalModeSignsInAsItsMemberAndLogsOut() {
		loginAndOut(true, LoginHelper.LoginType.NAVER, "member1");
	}

	@Test
	public void aLoginWithAMessageAsksFirstAndSignsInOnConfirm() {
		activity = TestHost.configure(false);
		LoginHelper.getLoginType().builder(activity, new Glink.OnLoggedInListener() {
			@Override
			public void onLoggedIn(boolean success) {
				loggedIn.set(success);
			}
		}).setMessage("로그인이 필요합니다.", null).start();
		// With a message set, start shows a prompt and doesn't sign in yet, so the listener hasn't
		// been called.
		assertNull(loggedIn.get());

		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
		assertTrue(await(loggedIn));
		assertEquals("member2", memberOfNextRequest());
		LoginHelper.getLoginType().logout(activity);
	}

	@Test
	public void neoIdLoginInPlugModeSignsInAsItsMemberAndLogsOutAtTheServer() {
		loginAndOut(false, LoginHelper.LoginType.NEO_ID, "member2");
		// The server may see the logout request only after logout returns, so the loop waits up to
		// 10 seconds. Unlike waitFor, it doesn't drain the looper, and on timeout it falls through
		// to the assertion.
		for (long end = System.currentTimeMillis() + 10_000; server.requestCount("/logout") == 0
			&& System.currentTimeMillis() < end; ) {
			Thread.yield();
		}
		assertEquals("member2", server.lastMemberId("/logout"));
	}
}
