/*
 * Holds the event posted after a broadcast is loaded, carrying the loaded WatchingStreaming so
 * that lists can patch the matching row.
 */
package com.naver.glink.android.sdk.ui.streaming.viewer;

/**
 * Events the viewer screen sends.
 */
public class ViewerEvents {

    /**
     * New info (title, view count) of the broadcast arrived. Lists update the row of the same broadcast.
     */
    public static class StreamingUpdatedEvent {
        public final WatchingStreaming streaming;

        public StreamingUpdatedEvent(WatchingStreaming streaming) {
            this.streaming = streaming;
        }
    }
}
