/*
 * Builds and sends one HTTP API call through a single process-wide Volley queue, adding
 * user-agent, client-credential and, when logged in, bearer-token headers, and parses the JSON
 * reply into the response class. execute picks the URL and body by method: GET and DELETE put the
 * encoded parameters in the query string, POST and PUT send them as the body, and only POST adds
 * file parts. A reply carrying an authentication error starts a login; a successful login reruns
 * execute through RequestContext with one fewer retry, and a failed one delivers an error to the
 * listener. pendingRequest holds the latest attempt so cancel and isCanceled can reach its Volley
 * request.
 */
package com.naver.glink.android.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.naver.glink.android.sdk.api.listener.RequestLifecycle;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.ui.a.g;
import com.naver.glink.android.sdk.util.LoginHelper;
import com.navercorp.volleyextensions.volleyer.Volleyer;
import com.navercorp.volleyextensions.volleyer.builder.DeleteBuilder;
import com.navercorp.volleyextensions.volleyer.builder.GetBuilder;
import com.navercorp.volleyextensions.volleyer.builder.PostBuilder;
import com.navercorp.volleyextensions.volleyer.builder.PutBuilder;
import com.navercorp.volleyextensions.volleyer.factory.DefaultRequestQueueFactory;
import com.navercorp.volleyextensions.volleyer.multipart.AbstractPart;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GLINK API 요청.
 */

public class Request<T extends Response> {

    private static final String     TAG                     = Request.class.getSimpleName();
    private static final String     API_VERSION             = "v1";
    private static final int        DEFAULT_MAX_RETRY_COUNT = 1; // Retried once on an authentication error
    private static final String     EXTRA_USER_AGENT        = " NAVER(client; glink; 100; 1.6.0)"; //$NON-NLS-1$

    public  final int           method;
    public  final String        host;
    public  final String        path;
    /**
     * Parameters for the query string or body; null means neither is sent.
     */
    private final Map<String, String> parameters;
    /**
     * File parts, added only for POST requests.
     */
    private final List<AbstractPart>  parts;
    private final Class<T>            responseClass;

    /**
     * Per-attempt socket timeout passed to DefaultRetryPolicy in execute; changing it affects only
     * later execute calls.
     */
    private int                 timeoutMs;
    /**
     * Starts true; when false, authentication errors go straight to the listener instead of
     * starting a login.
     */
    private boolean             retryLoginError;
    /**
     * Context of the most recent execute; both callbacks clear it, so it is null when no attempt
     * of this object is in flight.
     */
    private RequestContext<T>   pendingRequest;


    /**
     * 생성자.
     *
     * @param   httpMethod      Method, POST, GET etc.
     * @param   host            Host URL
     * @param   apiPath         API URL
     * @param   parameters      Parameter map
     * @param   parts           파일을 보내는 경우의 파라미터.
     * @param   responseClass   응답이 파싱될 JSON 클래스 객체.
     * @param   timeoutMs       플랫폼 API 응답 처리 타임아웃.
     */
    public Request(int httpMethod, String host, String apiPath,
                   Map<String, String> parameters,
                   List<AbstractPart> parts,
                   Class<T> responseClass, int timeoutMs) {
        this.method = httpMethod;
        this.host = host;
        this.path = apiPath;
        this.parameters = parameters;
        this.parts = parts;
        this.responseClass = responseClass;
        this.timeoutMs = timeoutMs;
        this.retryLoginError = true;
    }


    /**
     * The suffix that getHeaders appends to the system user agent.
     */
    public static String getExtraUserAgent() {
        return EXTRA_USER_AGENT;
    }


    /**
     * Volley 라이브러라를 이용하여 실행중인 모든 요청을 취소한다.
     *
     * @param   context     Context
     */
    public static void cancelAllRequests(Context context) {
        // The filter accepts every request, so all calls on the shared queue are canceled, not
        // just those of one Request; Volley delivers no reply to a canceled request, so their
        // listeners get no onExecuteFinish.
        VolleyQueue.getInstance(context).getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(com.android.volley.Request<?> request) {
                return true;
            }
        });
    }


    /**
     * HTTP 연결 타임아웃 시간을 설정한다.
     *
     * @param   timeoutMs   타임아웃값
     */
    public void setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }


    /**
     * API 실행시 인증 에러를 처리하면서 재시도를 할것인지 설정한다.
     *
     * @param   on  if true, 재시도함. otherwise false, 재시도안함.
     */
    public void setRetryLoginError(boolean on) {
        this.retryLoginError = on;
    }


    /**
     * API를 실행한다.
     *
     * @param   context     실행중인 액티비티의 컨텍스트.
     * @param   listener    실행 과정중 콜백 리스너.
     */
    public void execute(final Activity context, final RequestLifecycle<T> listener) {
        // Allows one login-and-retry round.
        this.execute(context, DEFAULT_MAX_RETRY_COUNT, listener);
    }


    /**
     * API를 실행한다.
     *
     * @param   context     실행중인 액티비티의 컨텍스트.
     * @param   retryCount  재시도 횟수.
     *                      API 호출의 타입이 인증 실패로 체크된 경우 로그인후 재시도.
     * @param   listener    실행 과정중 콜백 리스너.
     */
    public void execute(final Activity context, final int retryCount, final RequestLifecycle<T> listener) {
        // Without an Activity nothing is sent and the listener is not called at all.
        if (null == context) return;

        if (null != listener) {
            // Called on every attempt, so a retried call sees onExecuteBefore twice but
            // onExecuteFinish once.
            listener.onExecuteBefore(context);
        }

        // Each attempt gets its own RequestContext holding its remaining retry count.
        final RequestContext<T> requestContext = new RequestContext<T>(this, context, listener, retryCount);
        pendingRequest = requestContext;

        // REST API 호출의 응답을 수신받는 핸들러
        com.android.volley.Response.Listener<T> successListener = new com.android.volley.Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                // A null parsed body ends the call as a failure.
                if (null == response) {
                    if (null != listener) {
                        listener.onExecuteFinish(null, new VolleyError());
                    }
                    pendingRequest = null;
                    return;
                }

                // Worked case with the default count 1: the first reply carries an authentication
                // error, so a login starts; after it succeeds execute runs with 0, and a second
                // authentication error fails this test and reaches the listener.
                if (retryCount > 0 && canRetryError(context, response.getError())) {
                    g.c();
                    // The login handler gets this call's own context, not the shared field that a
                    // later execute replaces.
                    executeRetry(context, response.getError(), requestContext);
                    pendingRequest = null;
                    return;
                }

                if (null != listener) {
                    listener.onExecuteFinish(response, null);
                }

                pendingRequest = null;
            }
        };


        // REST API 호출의 에러를 처리하는 핸들러.
        com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (null != listener) {
                    listener.onExecuteFinish(null, error);
                }

                pendingRequest = null;
            }
        };

        // API 호출 주소를 준비한다.
        String apiUrl = getUrl(context, this.method);
        com.android.volley.Request<T> request = null;

        // Only these four methods build a request; each uses the same parser, listeners and
        // getHeaders headers.
        switch (this.method) {
            case com.android.volley.Request.Method.GET: {
                GetBuilder builder = Volleyer.volleyer(getRequestQueue(context))
                                             .get(apiUrl);

                // 헤더 처리
                for (Map.Entry<String, String> header : getHeaders(context).entrySet()) {
                    builder.addHeader(header.getKey(), header.getValue());
                }

                request = builder.withTargetClass(this.responseClass)
                                 .withResponseParser(new GsonNetworkResponseParser())
                                 .withListener(successListener)
                                 .withErrorListener(errorListener)
                                 .execute();
                break;
            }
            case com.android.volley.Request.Method.POST: {
                PostBuilder builder = Volleyer.volleyer(getRequestQueue(context))
                                              .post(apiUrl);

                // 헤더 처리
                for (Map.Entry<String, String> header : getHeaders(context).entrySet()) {
                    builder.addHeader(header.getKey(), header.getValue());
                }

                // 요청 콘텐츠 처리
                String queryString = getQueryString();
                if (!TextUtils.isEmpty(queryString)) {
                    // The encoded parameters become the body as platform-default-charset bytes of
                    // the query string, for example "a=1&b=x+y".
                    builder.withBody(queryString.getBytes());
                }

                // File 처리
                if (null != this.parts) {
                    // Parts are added after the body; the PUT branch sends no parts.
                    for (AbstractPart part : this.parts)
                        builder.addPart(part);
                }

                request = builder.withTargetClass(this.responseClass)
                                .withResponseParser(new GsonNetworkResponseParser())
                                .withListener(successListener)
                                .withErrorListener(errorListener)
                                .execute();

                break;
            }
            case com.android.volley.Request.Method.DELETE: {
                DeleteBuilder builder = Volleyer.volleyer(getRequestQueue(context))
                                                .delete(apiUrl);

                for (Map.Entry<String, String> header : getHeaders(context).entrySet()) {
                    builder.addHeader(header.getKey(), header.getValue());
                }

                request = builder.withTargetClass(this.responseClass)
                                 .withResponseParser(new GsonNetworkResponseParser())
                                 .withListener(successListener)
                                 .withErrorListener(errorListener)
                                 .execute();
                break;
            }
            case com.android.volley.Request.Method.PUT: {
                PutBuilder builder = Volleyer.volleyer(getRequestQueue(context))
                                             .put(apiUrl);

                // 헤더 처리
                for (Map.Entry<String, String> header : getHeaders(context).entrySet()) {
                    builder.addHeader(header.getKey(), header.getValue());
                }

                // 요청 콘텐츠 처리
                String queryString = getQueryString();
                if (!TextUtils.isEmpty(queryString)) {
                    builder.withBody(queryString.getBytes());
                }

                request = builder.withTargetClass(this.responseClass)
                                 .withResponseParser(new GsonNetworkResponseParser())
                                 .withListener(successListener)
                                 .withErrorListener(errorListener)
                                 .execute();
                break;
            }
        }

        // Volley's own retry count is 0 with backoff multiplier 1, so a timeout fails after
        // timeoutMs with no network-level retry; the only retry is the login one.
        request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 0, 1));
        // Stored after enqueueing so cancel and isCanceled can reach the Volley request of this
        // attempt.
        pendingRequest.volleyRequest = request;
    }


    /**
     * 이 작업을 취소한다.
     */
    public void cancel() {
        // Cancels only the latest attempt; once either callback has run, pendingRequest is null
        // and this does nothing.
        if (null != pendingRequest && null != pendingRequest.volleyRequest) {
            pendingRequest.volleyRequest.cancel();
        }
    }


    /**
     * Check if this request has been canceled.
     *
     * @return True if this request has been canceled.
     */
    public boolean isCanceled() {
        // Returns false once an attempt has finished, because the callbacks clear pendingRequest.
        if (null != pendingRequest && null != pendingRequest.volleyRequest) {
            return pendingRequest.volleyRequest.isCanceled();
        }
        return false;
    }


    private RequestQueue getRequestQueue(Context context) {
        return VolleyQueue.getInstance(context).getRequestQueue();
    }


    /**
     * HTTP 요청 HEADER를 반환한다.
     *
     * @param   context Context
     *
     * @return  Headers
     */
    public Map<String, String> getHeaders(Context context) {
        Map<String, String> headers = new HashMap<String, String>();

        // The suffix constant is not empty, so User-Agent is always the system http.agent value
        // followed by the suffix.
        if (!TextUtils.isEmpty(getExtraUserAgent())) {
            String userAgent = System.getProperty("http.agent");
            headers.put("User-Agent", userAgent + getExtraUserAgent());
        }

        // The bearer header is sent only when logged in and a non-empty access token exists;
        // otherwise the call goes out without authorization, matching the _open path getUrl picks
        // when logged out.
        if (LoginHelper.isLoggedIn(context)) {
            // 로그인 되어있는 경우
            String token = OAuthLogin.getInstance().getAccessToken(context);
            if (!TextUtils.isEmpty(token)) {
                headers.put("Authorization", "bearer " + token);
            }
        }

        // Client id and secret go on every call, logged in or not.
        headers.put("X-Naver-Client-Id", GlinkSdk.getConfigure().clientId);
        headers.put("X-Naver-Client-Secret", GlinkSdk.getConfigure().clientSecret);

        return headers;
    }


    /**
     * API 요청 URL을 반환한다.
     *
     * @param   context Context
     *
     * @return  URL
     */
    public String getUrl(Context context) {
        // Hosts accepted by GlinkSdk.getConfigure().isKnownHost become "{host}/glink/v1{path}",
        // or "{host}/glink_open/v1{path}" when LoginHelper.isLoggedIn(context) is false. The host
        // equal to GlinkSdk.getConfigure().c.b gets "/glink" with no version, and any other host
        // is used as is. The path is appended directly, so it must start with "/".
        StringBuilder buffer = new StringBuilder();

        // Host
        if (GlinkSdk.getConfigure().isKnownHost(this.host)) {
            // 플랫폼 API
            buffer.append(this.host);
            // Version
            buffer.append("/glink");
            if (!LoginHelper.isLoggedIn(context)) buffer.append("_open");
            buffer.append("/")
                    .append(API_VERSION);
        } else {
            if (TextUtils.equals(this.host, GlinkSdk.getConfigure().c.b)) {
                // 플랫폼 API
                buffer.append(this.host);
                // Version
                buffer.append("/glink");
            } else {
                // 외부 URL
                buffer.append(this.host);
            }
        }

        // Path
        buffer.append(this.path);

        return buffer.toString();
    }


    /**
     * API 요청 URL을 반환한다.
     *
     * @param   context     Context
     * @param   method      HTTP method
     *                      GET과 DELETE인 경우 파라미터가 URL에 append 된다.
     *
     * @return  URL
     */
    public String getUrl(Context context, int method) {
        StringBuilder buffer = new StringBuilder();
        String apiUrl = getUrl(context);
        buffer.append(apiUrl);

        // Query string
        if (method == com.android.volley.Request.Method.POST || method == com.android.volley.Request.Method.PUT) return apiUrl;
        String queryString = getQueryString();
        // Null parameters (null) and an empty map ("") both leave the URL without a "?".
        if (TextUtils.isEmpty(queryString)) return apiUrl;

        // Example: base "H/glink/v1/p" with {q: "a b"} gives "H/glink/v1/p?q=a+b".
        buffer.append("?").append(queryString);

        return buffer.toString();
    }


    public String getQueryString() {
        return getQueryString(this.parameters);
    }


    private String getQueryString(Map<String, String> parameters) {
        // Returns null, not an empty string, for null parameters; callers test the result with
        // TextUtils.isEmpty.
        if (null == parameters) return null;
        String charset = "UTF-8";
        StringBuilder buffer = new StringBuilder();

        try {
            // Pairs follow the map's iteration order and are joined by '&'; keys and values are
            // form-encoded in UTF-8, so a space becomes '+' and '&' becomes "%26".
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                if (buffer.length() > 0) {
                    buffer.append('&');
                }
                buffer.append(URLEncoder.encode(entry.getKey(), charset));
                buffer.append('=');
                buffer.append(URLEncoder.encode(entry.getValue(), charset));
            }

        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this only turns the checked
            // exception into an unchecked one.
            throw new RuntimeException("Encoding not supported: " + charset, e);
        }

        return buffer.toString();
    }


    private boolean canRetryError(Context context, GlinkError error) {
        // A missing context or error means no retry.
        if (null == context || null == error) return false;
        // Only authentication errors count, and only while login-and-retry is on; otherwise the
        // error goes to the listener.
        return retryLoginError && error.isAuthenticationError();
    }


    /**
     * Repeats the canRetryError test before starting the login, and casts the context back to the
     * Activity given to execute.
     */
    private void executeRetry(Context context, GlinkError error, RequestContext<T> requestContext) {
        if (null == context || null == error) return;

        if (retryLoginError && error.isAuthenticationError()) {
            handleLoginError((Activity)context, requestContext);
        } else {
            return;
        }
    }


    private void handleLoginError(Activity context, RequestContext<T> requestContext) {
        // Path and remaining count are logged only when the tag is loggable at DEBUG.
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "login and retry:" + requestContext.request.path);
            Log.d(TAG, "login and retry count:" + requestContext.retryCount);
        }
        // The handler keeps this attempt's RequestContext, so the login result retries or fails
        // exactly that attempt even if execute has run again since.
        LoginHelper.login(context, new RetryLoginHandler<T>(requestContext));
    }




    /**
     * Lazily created holder of the one RequestQueue that every Request uses.
     */
    private static class VolleyQueue {

        /**
         * One queue per process, holding the application context of the first context passed in,
         * so no Activity is kept alive. Contexts given to later calls are ignored.
         */
        private static VolleyQueue sharedInstance;

        private Context       context;
        private RequestQueue  requestQueue;


        private VolleyQueue(Context context) {
            this.context = context.getApplicationContext();
            this.requestQueue = getRequestQueue();
        }


        /**
         * Synchronized so concurrent first calls create a single instance.
         */
        public static synchronized VolleyQueue getInstance(Context context) {
            if (null == sharedInstance) {
                sharedInstance = new VolleyQueue(context);
            }
            return sharedInstance;
        }


        public RequestQueue getRequestQueue() {
            if (null == requestQueue) {
                // Created and started on first use; the constructor triggers this, so the queue is
                // already running when getInstance returns.
                requestQueue = DefaultRequestQueueFactory.create(context.getApplicationContext());
                requestQueue.start();
            }
            return requestQueue;
        }
    }


    /**
     * Per-attempt state tying a Request to its Activity, listener, remaining retry count and the
     * Volley request it sent.
     */
    private static class RequestContext<T extends Response> {
        final Request<T>             request;
        /**
         * Held weakly so a pending login does not keep the Activity alive; if it has been
         * collected, retry does nothing and the listener hears nothing more.
         */
        final WeakReference<Activity> weakActivity;
        final RequestLifecycle<T>    listener;
        final int                       retryCount;

        /**
         * Set by execute after the request is enqueued.
         */
        com.android.volley.Request<T>       volleyRequest;


        RequestContext(Request<T> request,
                       Activity activity,
                       RequestLifecycle<T> listener,
                       int retryCount) {
            this.request = request;
            this.weakActivity = new WeakReference<Activity>(activity);
            this.listener = listener;
            this.retryCount = retryCount;
        }


        void retry() {
            Activity activity = weakActivity.get();

            if (null == request || null == activity) {
                return;
            }

            // Decrements the count, for example 1 becomes 0, so the next authentication error is
            // delivered instead of retried.
            request.execute(activity, retryCount - 1, listener);
        }

        void cancel() {
            if (null != this.volleyRequest) {
                // Pushes a plain VolleyError through the error listener, so after a failed login
                // the caller gets onExecuteFinish(null, error).
                this.volleyRequest.deliverError(new VolleyError());
            }
        }
    }


    /**
     * Receives the login outcome and either reruns or fails the stored attempt.
     */
    private static class RetryLoginHandler<T extends Response> extends OAuthLoginHandler {

        final RequestContext<T>      retryContext;


        RetryLoginHandler(RequestContext<T> retryContext) {
            this.retryContext = retryContext;
        }


        @Override
        public void run(boolean success) {
            // Without a stored attempt there is nothing to rerun or fail.
            if (null == this.retryContext) {
                return;
            }

            if (success) {
                // re-try api request;
                this.retryContext.retry();
            } else {
                // cancel
                this.retryContext.cancel();
            }
            return;
        }
    }
}
