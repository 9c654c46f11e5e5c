/*
 * Carries the id of the broadcast to report in an immutable Report value.
 */
package com.naver.glink.android.sdk.ui.streaming;

/**
 * Broadcast report. The broadcast to report is passed as a {@link Report}.
 */
public class StreamingReportFragment {

    public static class Report {
        public final String streamingId;

        /**
         * Private, so create is the only way to build a Report.
         */
        private Report(String streamingId) {
            this.streamingId = streamingId;
        }

        public static Report create(String streamingId) {
            return new Report(streamingId);
        }
    }
}
