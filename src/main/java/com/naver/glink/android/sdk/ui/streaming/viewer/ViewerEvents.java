package com.naver.glink.android.sdk.ui.streaming.viewer;

/**
 * 시청 화면이 보내는 이벤트.
 */
public class ViewerEvents {

    /**
     * 방송의 새 정보(제목, 조회 수)를 받았다. 목록은 같은 방송의 줄을 고친다.
     */
    public static class StreamingUpdatedEvent {
        public final WatchingStreaming streaming;

        public StreamingUpdatedEvent(WatchingStreaming streaming) {
            this.streaming = streaming;
        }
    }
}
