/*
 * Stand-in for the RTMP publisher library's RTMPPublisher. It sends nothing: connect checks the
 * URL and reports connecting, connected and start (or FAILED_CONNECT for a URL that is not rtmp://),
 * sending before connect reports FAILED_SEND_PACKET, and disconnect reports stop. Reports go to the
 * listener registered with RTMPListener.
 */
package com.naver.vapp.broadcast.publisher;

import java.nio.ByteBuffer;

public class RTMPPublisher {

	public static class RTMPOptions {
		public int v_width;
		public int v_height;
		public int v_framerate;
		public int v_bitrate;
		public int v_keyFrameInterval;
		public int a_sampleRate;
		public int a_channels;
		public int a_sampleSize;
	}

	private boolean connected;

	public synchronized void connect(String url, RTMPOptions options) {
		if (url == null || !url.startsWith("rtmp://")) {
			error(RTMPListener.ERROR_FAILED_CONNECT);
			return;
		}
		RTMPListener.RTMPEventListener listener = RTMPListener.listener();
		if (listener != null) {
			listener.onInfo(RTMPListener.INFO_CONNECTING, 0);
			listener.onInfo(RTMPListener.INFO_CONNECTED, 0);
			listener.onStart();
		}
		connected = true;
	}

	public synchronized void sendVideo(ByteBuffer data, int size, long timestampMs, boolean keyFrame) {
		if (!connected) {
			error(RTMPListener.ERROR_FAILED_SEND_PACKET);
		}
	}

	public synchronized void sendAudio(ByteBuffer data, int size, long timestampMs) {
		if (!connected) {
			error(RTMPListener.ERROR_FAILED_SEND_PACKET);
		}
	}

	public synchronized void disconnect() {
		if (!connected) {
			return;
		}
		connected = false;
		RTMPListener.RTMPEventListener listener = RTMPListener.listener();
		if (listener != null) {
			listener.onStop();
		}
	}

	private static void error(int code) {
		RTMPListener.RTMPEventListener listener = RTMPListener.listener();
		if (listener != null) {
			listener.onError(code);
		}
	}
}
