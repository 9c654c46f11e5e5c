/*
 * Drives a screen broadcast end to end under Robolectric against a stub community server.
 * startBroadcast opens the streaming tab, signs in so the create button appears, and grants
 * screen-capture consent with a proxied media projection. It then builds the PublishService from
 * the intent the SDK started. The tests send the streamer screen's button intents back into that
 * same service controller, or destroy it. They then read PublishService's log messages and the
 * recorded projection calls to check that publishing started, stopped and released the capture.
 */
package com.naver.glink.android.sdk.ui.streaming.publish.publisher;

import static com.naver.glink.android.sdk.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.view.View;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.TestHost;
import com.naver.glink.android.sdk.login.LoginHelper;
import com.naver.glink.android.sdk.ui.parent.plugfragment.DialogFragmentManager;
import com.naver.glink.android.sdk.ui.streaming.publish.PublishService;
import com.naver.glink.android.sdk.ui.streaming.streamer.StreamerFragmentView;
import com.naver.glink.android.sdk.ui.streaming.streamings.StreamingsFragmentViewTest;
import com.naver.glink.stub.server.CommunityServer;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BroadcastTest {
	/**
	 * Started fresh in setUp and stopped in tearDown, so flags set on it by one test never reach
	 * the next.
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

	/** What the system's media projection was asked, by method name. */
	private final List<String> projectionCalls = new ArrayList<>();

	/** The screen-capture consent as the system gives it: a media projection token in the result. */
	private Intent consent() {
		// The proxy answers every IMediaProjection call with true for boolean returns, 0 for int
		// returns and null otherwise. It records only the method name, so the tests can look for
		// "stop" without a real projection.
		IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(BroadcastTest.class.getClassLoader(),
			new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
				projectionCalls.add(method.getName());
				return method.getReturnType() == boolean.class ? true : method.getReturnType() == int.class ? 0 : null;
			});
		Intent data = new Intent();
		// queryLocalInterface returns the proxy itself, so the usual AIDL conversion of this
		// binder into an IMediaProjection yields the proxy in-process rather than a remote stub.
		data.putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", (IBinder) new Binder() {
			@Override
			public IInterface queryLocalInterface(String descriptor) {
				return projection;
			}
		});
		return data;
	}

	/**
	 * Gathers the message text of every PublishService-tagged entry in logging order. Callers read
	 * the last element as the service's latest state, so an empty log makes their get(size - 1)
	 * throw.
	 */
	private static List<String> logs() {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PublishService")) {
			messages.add(item.msg);
		}
		return messages;
	}

	/** A member with live authority starts a broadcast from the streaming tab; the service it starts is running. */
	private ServiceController<PublishService> startBroadcast() {
		// The tab is opened signed out, so the create button must start hidden. Signing in
		// afterwards and waiting for it to become visible ties the button to the login.
		View create = StreamingsFragmentViewTest.openStreamingTab(true, false).findViewById(R.id.create_streaming);
		assertEquals(View.GONE, create.getVisibility());
		Activity activity = DialogFragmentManager.getInstance().getActivity();
		LoginHelper.getLoginType().login(activity, null);
		waitFor(() -> create.getVisibility() == View.VISIBLE);

		create.performClick();
		// Tapping create asks for capture consent through an activity for result. The test waits
		// for that request and answers it with RESULT_OK and the consent intent, as a user
		// accepting would.
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, consent());

		// Started with the settings' resolution (NORMAL, 480) over the 320x470 screen, and the server's key.
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		PublisherConfigure configure = start.getParcelableExtra("com.naver.glink.extra.PUBLISH_CONFIGURE");
		assertEquals(480, configure.videoWidth);
		assertEquals(720, configure.videoHeight);
		assertEquals(1600 * 1024, configure.videoBitRate);
		assertTrue(configure.streamUrl.startsWith("rtmp://publish.glink.stub/live/"));
		// The service is built from the exact intent the SDK started, created, and given one start
		// command with startId 1. The returned controller keeps that one instance for later
		// commands.
		ServiceController<PublishService> service = Robolectric.buildService(PublishService.class, start).create().startCommand(0, 1);
		assertEquals("rtmp publisher start.", logs().get(logs().size() - 1));
		return service;
	}

	@Test
	public void aMemberWithLiveAuthorityBroadcastsThenPausesMutesResumesAndStops() {
		ServiceController<PublishService> service = startBroadcast();
		View streamer = DialogFragmentManager.getInstance().findFragment(StreamerFragmentView.TAG);
		List<String> actions = new ArrayList<>();
		// Pause is tapped twice. The expected actions show the first tap sends pause and the
		// second, after mute, sends resume.
		for (int id : new int[]{R.id.pause, R.id.mute, R.id.pause, R.id.stop}) {
			streamer.findViewById(id).performClick();
			// A click only queues a start-service intent on the shadow application, so the test
			// forwards each one to the running service itself, with startId 2.
			Intent command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			actions.add(command.getAction().replace("com.naver.glink.action.", ""));
			service.withIntent(command).startCommand(0, 2);
		}
		assertEquals("[ACTION_PAUSE_PUBLISH, ACTION_AUDIO_MUTE, ACTION_RESUME_PUBLISH, ACTION_STOP_PUBLISH]", actions.toString());
		// After stop, the streamer screen is gone, the last log line reports the stop, the service
		// stopped itself and the projection received stop.
		assertNull(DialogFragmentManager.getInstance().findFragment(StreamerFragmentView.TAG));
		assertEquals("rtmp publisher stop.", logs().get(logs().size() - 1));
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertTrue(projectionCalls.contains("stop"));
	}

	@Test
	public void destroyingThePublishingServiceStopsTheScreenCapture() {
		// Destroying the service with no stop command must still reach the projection's stop.
		startBroadcast().destroy();
		assertTrue(projectionCalls.contains("stop"));
	}
}
