package com.naver.glink.android.sdk;

import android.app.Activity;
import com.naver.glink.android.sdk.ui.parent.plugfragment.DialogFragmentManager;
import com.naver.glink.stub.server.CommunityServer;
import java.util.concurrent.atomic.AtomicReference;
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
		server.useAsProxy();
		return server;
	}

	/** Configures the SDK; global mode has enabled client info and a non-Korean language. */
	public static Activity configure(boolean global) {
		SdkConfigure configure = SdkConfigure.toBuilder(null)
			.setBuildPhase(SdkConfigure.BuildPhase.DEV)
			.setServiceInfo(new SdkConfigure.ServiceInfo(1, "neoid-service", "neoid-key"))
			.setClientInfo(new SdkConfigure.ServiceInfo(global ? 1 : 0, "client-id", "client-secret"))
			.setLanguage(global ? "en" : "ko")
			.build();
		SdkConfig.init(RuntimeEnvironment.getApplication(), configure);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DialogFragmentManager.getInstance().setActivity(activity);
		return activity;
	}

	/** Runs the main looper until the value is set, as the network answers on other threads. */
	public static <T> T await(AtomicReference<T> value) {
		long end = System.currentTimeMillis() + 10_000;
		while (value.get() == null) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no answer in time");
			}
			ShadowLooper.idleMainLooper();
			Thread.yield();
		}
		return value.get();
	}
}
