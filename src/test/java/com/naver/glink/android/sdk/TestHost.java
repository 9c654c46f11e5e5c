/*
 * Shared setup for the Robolectric tests. startServer brings up a CommunityServer and routes
 * traffic to it, configure resets the SDK's static state and binds a fresh Activity, start also
 * opens the SDK window, and stop undoes the static sign-in and window state. Tests call
 * startServer, then configure or start, and finally stop in teardown. waitFor and await turn the
 * SDK's asynchronous network callbacks into blocking checks by draining the main looper until a
 * condition holds.
 */
package com.naver.glink.android.sdk;

import android.app.Activity;
import com.naver.glink.android.sdk.api.requests.ArticleRequests;
import com.naver.glink.android.sdk.login.neoid.NeoIdSdkManager;
import com.nhn.android.naverlogin.OAuthLogin;
import com.naver.glink.android.sdk.ui.parent.plugfragment.DialogFragmentManager;
import com.naver.glink.stub.server.CommunityServer;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host side of the tests: the server stand-in in-process as the JVM's http proxy, the SDK
 * configured for the DEV build phase, and an Activity that the SDK's windows show on.
 */
public final class TestHost {
	private TestHost() {
	}

	public static CommunityServer startServer() {
		CommunityServer server = CommunityServer.start();
		// Called before returning, so every request the test makes afterwards goes through this
		// server.
		server.useAsProxy();
		return server;
	}

	/**
	 * Closes the SDK's windows while this test's looper still runs them, signs both sign-in
	 * stand-ins out (their state is static) and stops the server.
	 */
	public static void stop(CommunityServer server) {
		DialogFragmentManager.getInstance().removeAll();
		NeoIdSdkManager.logout();
		OAuthLogin.getInstance().logout(RuntimeEnvironment.getApplication());
		server.stop();
	}

	/** Configures the SDK; global mode has enabled client info and a non-Korean language. */
	public static Activity configure(boolean global) {
		// Only the client info's first value and the language differ between the modes: 1 and en
		// for global, 0 and ko otherwise.
		SdkConfigure configure = SdkConfigure.toBuilder(null)
			.setBuildPhase(SdkConfigure.BuildPhase.DEV)
			.setServiceInfo(new SdkConfigure.ServiceInfo(1, "neoid-service", "neoid-key"))
			.setClientInfo(new SdkConfigure.ServiceInfo(global ? 1 : 0, "client-id", "client-secret"))
			.setLanguage(global ? "en" : "ko")
			.build();
		// Windows left over from an earlier test are removed before init, so the SDK starts with
		// no windows from a previous test.
		DialogFragmentManager.getInstance().removeAll();
		SdkConfig.init(RuntimeEnvironment.getApplication(), configure);
		// The channel and the cached article data are static, so clearing them keeps one test's
		// cafe info or channel change from leaking into the next.
		SdkConfig.setChannel(null);
		ArticleRequests.clear();
		// setup() drives the Activity through create, start and resume, so the SDK's dialogs have
		// a live Activity to attach to.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DialogFragmentManager.getInstance().setActivity(activity);
		return activity;
	}

	/**
	 * Starts the SDK window on a new host Activity at startTo, as the host does. Wait for what the
	 * test needs with {@link #waitFor}.
	 */
	public static Activity start(boolean global, final StartTo startTo) {
		Activity activity = configure(global);
		Glink.start(activity, startTo);
		return activity;
	}

	/** Runs the main looper until the condition holds, as the network answers on other threads. */
	public static void waitFor(BooleanSupplier condition) {
		// The 10-second deadline is wall-clock time. The looper is idled once before the first
		// check so that callbacks already posted count.
		long end = System.currentTimeMillis() + 10_000;
		ShadowLooper.idleMainLooper();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("not reached in time");
			}
			// Yielding gives the network threads a chance to post their answers before the looper
			// is drained again.
			Thread.yield();
			ShadowLooper.idleMainLooper();
		}
	}

	/** Runs the main looper until the value is set, as the network answers on other threads. */
	public static <T> T await(AtomicReference<T> value) {
		// A listener that never sets the value ends in waitFor's AssertionError, so await never
		// returns null.
		waitFor(() -> value.get() != null);
		return value.get();
	}
}
