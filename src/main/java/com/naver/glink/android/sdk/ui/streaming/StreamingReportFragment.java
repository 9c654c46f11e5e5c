package com.naver.glink.android.sdk.ui.streaming;

/**
 * 방송 신고. 신고할 방송은 {@link Report} 로 넘긴다.
 */
public class StreamingReportFragment {

    public static class Report {
        public final String streamingId;

        private Report(String streamingId) {
            this.streamingId = streamingId;
        }

        public static Report create(String streamingId) {
            return new Report(streamingId);
        }
    }
}
