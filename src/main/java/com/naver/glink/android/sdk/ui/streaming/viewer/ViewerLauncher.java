/*
 * Loads a live or a past broadcast by id while showing progress. On success it posts a
 * StreamingUpdatedEvent and shows the viewer dialog; on failure it shows a toast only when the
 * error carries a message. Lives and past broadcasts use separate requests and WatchingStreaming
 * constructors but share show and showError.
 */
package com.naver.glink.android.sdk.ui.streaming.viewer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.naver.glink.android.sdk.api.streaming.StreamingRequests;
import com.naver.glink.android.sdk.api.streaming.StreamingResponse;
import com.naver.glink.android.sdk.api.streaming.StreamingVideoResponse;
import com.naver.glink.android.sdk.util.bus.EventBus;
import com.naver.plug.android.core.api.PlugError;
import com.naver.plug.android.core.api.request.RequestListener;

/**
 * Gets a live or past broadcast and shows the viewer screen. New info that arrives is also sent to the lists.
 */
public class ViewerLauncher {

    public static void launchStreaming(final Context context, final String streamingId) {
        StreamingRequests.streaming(streamingId).showProgress(true).execute(context, new RequestListener<StreamingResponse>() {
            @Override
            public void onSuccess(@NonNull StreamingResponse response) {
                // The live constructor takes the requested id along with the response, unlike the
                // past-broadcast one.
                show(context, new WatchingStreaming(streamingId, response));
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                showError(context, error);
            }
        });
    }

    public static void launchVideo(final Context context, String streamingId) {
        StreamingRequests.streamingVideo(streamingId).showProgress(true).execute(context, new RequestListener<StreamingVideoResponse>() {
            @Override
            public void onSuccess(@NonNull StreamingVideoResponse response) {
                show(context, new WatchingStreaming(response));
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                showError(context, error);
            }
        });
    }

    private static void show(Context context, WatchingStreaming streaming) {
        // Posted before the dialog opens, so lists already on screen get the fresh title and view
        // count.
        EventBus.post(new ViewerEvents.StreamingUpdatedEvent(streaming));
        ViewerFragmentView.newInstance(context, streaming).show(ViewerFragmentView.TAG);
    }

    private static void showError(Context context, PlugError error) {
        // Errors without a message are dropped with no feedback.
        if (error.hasErrorMessage()) {
            Toast.makeText(context, error.errorMessage, Toast.LENGTH_SHORT).show();
        }
    }
}
