/*
 * Keeps the cafe information for the configured cafe in a static cache and announces it as a
 * LoadedEvent on the event bus. load posts the cached response at once when its cafeId matches the
 * configured one. Otherwise it starts a cafe request, unless one is already in flight. That
 * request's listener caches a successful response, posts the result and clears the pending
 * request.
 */
package com.naver.glink.android.sdk.api;

import android.app.Activity;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.naver.glink.android.sdk.api.request.Request;
import com.naver.glink.android.sdk.api.request.Requests;
import com.naver.glink.android.sdk.util.EventBus;

public class CafeResponseLoader {

    private static Responses.CafeResponse cafeResponse;

    private static Request<Responses.CafeResponse> pendingRequest;

    /**
     * 카페 정보를 얻어온다.
     * 이벤트로 현재 정보를 전달받는다.
     */
    public static void load(final Activity activity) {
        // A cached response for another cafe id is not reused. It is refetched, though it stays
        // cached until a new request succeeds.
        if (cafeResponse != null && cafeResponse.cafeId == GlinkSdk.getConfigure().cafeId) {
            EventBus.getInstance().post(new LoadedEvent(cafeResponse, null));
            return;
        }

        // While a request is in flight, further calls start nothing and rely on that request's
        // single posted event.
        if (pendingRequest == null || pendingRequest.isCanceled()) {
            pendingRequest = Requests.cafeRequest();
            pendingRequest.execute(activity, new RequestListener<Responses.CafeResponse>() {
                @Override
                public void onFinally(Responses.CafeResponse response, VolleyError error) {
                    // Failed responses leave the previous cache untouched.
                    if (response != null && response.getError() == null) {
                        CafeResponseLoader.cafeResponse = response;
                        if (cafeResponse.noticeMenuId == -2) {
                            Toast.makeText(activity, GlinkSdk.getString(R.string.not_configured_notice_menu_id),
                                    Toast.LENGTH_LONG).show();
                        }
                        if (cafeResponse.eventMenuId == -2) {
                            Toast.makeText(activity, GlinkSdk.getString(R.string.not_configured_event_menu_id),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    EventBus.getInstance().post(new LoadedEvent(response, error));
                    // Clearing here lets the next load retry after a failure.
                    pendingRequest = null;
                }
            });
        }
    }

    /**
     * Returns null before the first success, and may hold a different cafe than the one now
     * configured.
     */
    public static Responses.CafeResponse getCafeResponse() {
        return cafeResponse;
    }

    public static class LoadedEvent {

        public final Responses.CafeResponse cafeResponse;
        public final VolleyError error;

        LoadedEvent(Responses.CafeResponse cafeResponse, VolleyError error) {
            this.cafeResponse = cafeResponse;
            this.error = error;
        }
    }
}
