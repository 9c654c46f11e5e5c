/*
 * Builds and sends one API call through a shared Volley queue and parses the reply with Gson into
 * the caller's Response type. A Request is set up with chained setters. Each execute then creates
 * a fresh Volley request with headers (user agent, bearer token) and either form parameters or a
 * file body. The outcome goes to a RequestListener and, when showProgress is on, to ProgressEvent
 * posts on the EventBus. A success is kept as cachedResponse until cleared, and the in-flight
 * Volley request is tracked so cancel can stop it.
 */
package com.naver.plug.android.core.api.request;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.login.LoginHelper;
import com.naver.glink.android.sdk.util.bus.EventBus;
import com.naver.plug.android.core.api.PlugError;
import com.naver.plug.android.core.api.Response;
import com.naver.plug.android.core.util.BusEvent;
import com.naver.plug.android.core.util.NetworkUtils;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One API request. The same request can run many times, and it keeps the last successful response.
 * GET sends parameters in the query, POST in a form body. While logged in, the token is sent too.
 */
public class Request<T extends Response> {
	/**
	 * Timeout for the single attempt; the retry policy below allows no retries.
	 */
	private static final int TIMEOUT_MS = 10_000;
	private static final Gson gson = new Gson();
	/**
	 * One queue for all requests, rebuilt when a different application Context shows up; read and
	 * set only inside synchronized getQueue.
	 */
	private static RequestQueue queue;
	private static Context queueContext;

	private final int method;
	private final String url;
	private final Class<T> responseClass;
	private final Map<String, String> params;
	private boolean showProgress;
	private boolean checkNetworkConnected;
	/**
	 * Last successfully parsed response. A failure leaves the previous one in place.
	 */
	private T cachedResponse;
	/**
	 * The Volley request in flight, or null once it has finished or been cancelled. Only the
	 * latest execute is tracked.
	 */
	private com.android.volley.Request<T> pendingRequest;
	/**
	 * When set, its bytes replace the form body.
	 */
	private File bodyFile;

	/**
	 * Sent at start and end when the request has its progress indicator on.
	 */
	public static class ProgressEvent extends BusEvent {
		public final boolean show;

		/**
		 * Package-private, so only code in this package creates these events.
		 */
		ProgressEvent(boolean show) {
			this.show = show;
		}
	}

	/**
	 * params must be non-null: getUrl and the form body read it directly.
	 */
	public Request(int method, String url, Class<T> responseClass, Map<String, String> params) {
		this.method = method;
		this.url = url;
		this.responseClass = responseClass;
		this.params = params;
	}

	/**
	 * keyValues come as name, value in turn. Parameters with a null value are not sent.
	 */
	public static <T extends Response> Request<T> get(String url, Class<T> responseClass, Object... keyValues) {
		return new Request<>(com.android.volley.Request.Method.GET, url, responseClass, toParams(keyValues));
	}

	public static <T extends Response> Request<T> post(String url, Class<T> responseClass, Object... keyValues) {
		return new Request<>(com.android.volley.Request.Method.POST, url, responseClass, toParams(keyValues));
	}

	private static Map<String, String> toParams(Object... keyValues) {
		// LinkedHashMap keeps the caller's order in the query string and the form body.
		Map<String, String> params = new LinkedHashMap<>();
		// Stopping at i + 1 < length drops an unpaired trailing key. Example: ("a", 1, "b", null,
		// "c") gives only a=1, because b's value is null and c has no value.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			if (keyValues[i + 1] != null) {
				// String.valueOf turns values such as 42 into "42".
				params.put(String.valueOf(keyValues[i]), String.valueOf(keyValues[i + 1]));
			}
		}
		return params;
	}

	public Request<T> showProgress(boolean showProgress) {
		this.showProgress = showProgress;
		return this;
	}

	public Request<T> checkNetworkConnected(boolean checkNetworkConnected) {
		this.checkNetworkConnected = checkNetworkConnected;
		return this;
	}

	public T getCachedResponse() {
		return cachedResponse;
	}

	public void clearCache() {
		cachedResponse = null;
	}

	/**
	 * A url that is a path alone ("/...") goes to the build phase's API host as it is when the
	 * request is sent, so a request kept in a static field follows the configuration.
	 */
	public String getUrl() {
		String url = this.url.startsWith("/") ? SdkConfig.getServerUrls().apiUrl + this.url : this.url;
		// POST, and GET with no parameters, return the url unchanged; POST parameters go in the
		// body instead.
		if (method != com.android.volley.Request.Method.GET || params.isEmpty()) {
			return url;
		}
		// appendQueryParameter percent-encodes names and values and keeps any query already in
		// url. Example: a=1 and b="x y" give ?a=1&b=x%20y.
		Uri.Builder builder = Uri.parse(url).buildUpon();
		for (Map.Entry<String, String> param : params.entrySet()) {
			builder.appendQueryParameter(param.getKey(), param.getValue());
		}
		return builder.build().toString();
	}

	public Map<String, String> getHeaders() {
		Map<String, String> headers = new HashMap<>();
		// http.agent is the platform's default agent string. The SDK mark goes after it, or stands
		// alone when the property is empty.
		String agent = System.getProperty("http.agent");
		headers.put("User-Agent", TextUtils.isEmpty(agent)
			? RequestHelper.getUserAgent() : agent + " " + RequestHelper.getUserAgent());
		// The token is read when headers are built, so a login or logout between runs changes what
		// the next run sends.
		String token = LoginHelper.getLoginType().getAccessToken();
		if (!TextUtils.isEmpty(token)) {
			headers.put("Authorization", "Bearer " + token);
		}
		return headers;
	}

	/**
	 * listener may be null. The result comes on the main thread.
	 */
	public void execute(Context context, final RequestListener<T> listener) {
		// The offline check is opt-in. When it fails, the listener gets a network error at once on
		// the calling thread, and no ProgressEvent is posted.
		if (checkNetworkConnected && !NetworkUtils.isConnected(context)) {
			deliverFailure(listener, PlugError.newNetworkError());
			return;
		}
		if (showProgress) {
			// finish posts the matching false when a response or an error arrives.
			EventBus.post(new ProgressEvent(true));
		}
		// Copied into a final local so a later showProgress call on this Request cannot change
		// whether this run posts its closing event.
		final boolean progress = showProgress;
		// Built once here on the calling thread; the Volley request returns this same map when it
		// is sent.
		final Map<String, String> headers = getHeaders();
		pendingRequest = new com.android.volley.Request<T>(method, getUrl(), new com.android.volley.Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// finish runs before the listener, so pendingRequest is already null and the
				// indicator is already off when callbacks run. A callback may therefore call
				// execute again.
				finish(progress);
				deliverFailure(listener, toPlugError(error));
			}
		}) {
			@Override
			protected com.android.volley.Response<T> parseNetworkResponse(NetworkResponse response) {
				try {
					// The charset comes from the Content-Type header and defaults to UTF-8.
					T result = gson.fromJson(new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8")),
						responseClass);
					// Gson returns null for an empty body, which becomes a ParseError instead of a
					// null success.
					if (result == null) {
						return com.android.volley.Response.error(new ParseError(response));
					}
					// No cache entry is given, since caching is turned off below.
					return com.android.volley.Response.success(result, null);
				} catch (UnsupportedEncodingException | JsonParseException e) {
					return com.android.volley.Response.error(new ParseError(e));
				}
			}

			@Override
			protected void deliverResponse(T response) {
				finish(progress);
				// Only successes update the cached response.
				cachedResponse = response;
				if (listener != null) {
					listener.onSuccess(response);
					listener.onFinally(response, null);
				}
			}

			@Override
			public Map<String, String> getHeaders() {
				return headers;
			}

			@Override
			protected Map<String, String> getParams() {
				return params;
			}

			@Override
			public byte[] getBody() throws AuthFailureError {
				// With a file body the form parameters are not encoded. The file is read when
				// Volley asks for the body on its network thread.
				return bodyFile == null ? super.getBody() : readBodyFile();
			}

			@Override
			public String getBodyContentType() {
				// Without a file, Volley's default form content type applies.
				return bodyFile == null ? super.getBodyContentType() : "application/octet-stream";
			}
		};
		// No response caching, so every execute reaches the server.
		pendingRequest.setShouldCache(false);
		// 10-second timeout, zero retries, backoff multiplier 1.
		pendingRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1));
		// The queue is keyed to the application Context, so passing an Activity does not create a
		// new queue for each screen.
		getQueue(context).add(pendingRequest);
	}

	/**
	 * Volley does not deliver a cancelled request, so neither listener callback runs after this.
	 */
	public void cancel() {
		if (pendingRequest != null) {
			pendingRequest.cancel();
			pendingRequest = null;
		}
	}

	private void finish(boolean progress) {
		pendingRequest = null;
		if (progress) {
			EventBus.post(new ProgressEvent(false));
		}
	}

	private void deliverFailure(RequestListener<T> listener, PlugError error) {
		if (listener != null) {
			listener.onFailure(error);
			listener.onFinally(null, error);
		}
	}

	/**
	 * The error body the server sent if any, or a network error when the connection itself failed.
	 */
	private static PlugError toPlugError(VolleyError error) {
		NetworkResponse response = error.networkResponse;
		// A non-empty error body is tried first as the server's errorCode and errorMessage JSON.
		if (response != null && response.data != null && response.data.length > 0) {
			try {
				// Always decoded as UTF-8 here, unlike the success path, which honors the response
				// charset.
				PlugError plugError = gson.fromJson(new String(response.data, "UTF-8"), PlugError.class);
				if (plugError != null) {
					return plugError;
				}
			} catch (UnsupportedEncodingException | JsonParseException ignored) {
				// A body not in the error format falls through to below.
			}
		}
		// Only a connection or timeout failure with no HTTP reply counts as a network error. An
		// HTTP error with an empty body, or a ParseError, falls to the generic error with a null
		// code.
		if (response == null && (error instanceof NetworkError || error instanceof TimeoutError)) {
			return PlugError.newNetworkError();
		}
		return new PlugError(null, error.getMessage());
	}

	/**
	 * synchronized so executes on several threads share one queue. The Context is compared by
	 * identity.
	 */
	private static synchronized RequestQueue getQueue(Context context) {
		Context applicationContext = context.getApplicationContext();
		if (queue == null || queueContext != applicationContext) {
			// NoCache and HurlStack give a queue that never stores responses and connects through
			// HttpURLConnection.
			queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
			// start launches the queue's dispatcher threads; requests added before it would sit
			// unprocessed.
			queue.start();
			queueContext = applicationContext;
		}
		return queue;
	}

	/**
	 * Sends a file as is as the POST body. Parameters must then go in the URL.
	 */
	public Request<T> setBody(File file) {
		this.bodyFile = file;
		return this;
	}

	private byte[] readBodyFile() throws AuthFailureError {
		try (InputStream in = new FileInputStream(bodyFile)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the file; the > 0 test also stops on a zero-length
			// read.
			for (int read; (read = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, read);
			}
			return out.toByteArray();
		} catch (IOException e) {
			// getBody may throw only AuthFailureError, so the IOException is wrapped. Volley then
			// hands it to the error listener, and toPlugError turns it into an error with a null
			// code.
			throw new AuthFailureError("cannot read " + bodyFile, e);
		}
	}
}
