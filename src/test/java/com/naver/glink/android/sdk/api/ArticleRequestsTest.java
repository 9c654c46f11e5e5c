/*
 * Exercises ArticleRequests' cafe-info and channel-change calls against the CommunityServer in
 * non-global mode. Each test issues a request with the shared listener, which stores a success or
 * a failure in one of two AtomicReferences. await then blocks on whichever one the test expects
 * while the looper runs. setUp and tearDown start and stop the server around a freshly configured
 * SDK.
 */
package com.naver.glink.android.sdk.api;

import static com.naver.glink.android.sdk.TestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.annotation.NonNull;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.TestHost;
import com.naver.glink.android.sdk.api.requests.ArticleRequests;
import com.naver.glink.stub.server.CommunityServer;
import com.naver.plug.android.core.api.PlugError;
import com.naver.plug.android.core.api.request.RequestListener;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArticleRequestsTest {
	private CommunityServer server;
	private Activity activity;
	private final AtomicReference<Responses.CafeInfoResponse> info = new AtomicReference<>();
	private final AtomicReference<PlugError> error = new AtomicReference<>();

	/**
	 * The listener is shared by all requests in a test, so a test that awaits twice must clear
	 * info between the requests.
	 */
	private final RequestListener<Responses.CafeInfoResponse> listener = new RequestListener<Responses.CafeInfoResponse>() {
		@Override
		public void onSuccess(@NonNull Responses.CafeInfoResponse response) {
			info.set(response);
		}

		@Override
		public void onFailure(@NonNull PlugError plugError) {
			error.set(plugError);
		}
	};

	@Before
	public void setUp() {
		server = TestHost.startServer();
		activity = TestHost.configure(false);
		SdkConfig.setChannel(null);
	}

	@After
	public void tearDown() {
		TestHost.stop(server);
	}

	@Test
	public void cafeInfoComesBackWithItsChannels() {
		ArticleRequests.requestCafeInfo(activity, listener);
		Responses.CafeInfoResponse response = await(info);
		assertEquals(2, response.getChannels().size());
		assertTrue(response.live);
		// Besides the response, the request sets the SDK's current channel and caches the
		// response, which getCafeInfo then returns.
		assertEquals("ko", SdkConfig.getChannel().getChannelCode());
		assertEquals(response, ArticleRequests.getCafeInfo());
	}

	@Test
	public void afterAChannelChangeTheNextCafeInfoIsTheOtherChannels() {
		ArticleRequests.requestChannelChange(activity, 1, "en", listener);
		await(info);
		// Without this reset, the second await would return at once with the channel-change
		// answer.
		info.set(null);
		ArticleRequests.requestCafeInfo(activity, listener);
		Responses.CafeInfoResponse response = await(info);
		assertEquals("en", response.channelCode);
		assertFalse(response.live);
		assertEquals(2, SdkConfig.getChannel().getChannelId());
	}

	@Test
	public void aServerErrorReachesOnFailureWithTheServersMessage() {
		// failNext arms a 403 answer with the NEED_JOIN code and a message for /cafe/info. Both
		// the message and the need-join classification must reach onFailure.
		server.failNext("/cafe/info", 403, "NEED_JOIN", "카페에 가입해 주세요.");
		ArticleRequests.requestCafeInfo(activity, listener);
		PlugError plugError = await(error);
		assertEquals("카페에 가입해 주세요.", plugError.errorMessage);
		assertTrue(plugError.isNeedJoinError());
	}

	@Test
	public void withTheNetworkDownTheErrorIsANetworkError() {
		// The server is stopped before useAsProxy is called again, so requests go to a closed port
		// and fail before any HTTP answer.
		server.stop();
		server.useAsProxy(); // the proxy's port is closed now
		ArticleRequests.requestCafeInfo(activity, listener);
		assertTrue(await(error).isNetworkError());
	}
}
