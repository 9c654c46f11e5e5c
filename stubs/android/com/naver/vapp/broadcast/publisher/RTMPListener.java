/*
 * Stand-in for the RTMP publisher library's RTMPListener: the one listener slot that the library
 * reports to (start, stop, info and errors). The RTMPPublisher stand-in beside it calls it.
 */
package com.naver.vapp.broadcast.publisher;

public class RTMPListener {
	public static final int INFO_CONNECTING = 0;
	public static final int INFO_CONNECTED = 1;
	public static final int ERROR_FAILED_CONNECT = 0;
	public static final int ERROR_FAILED_SEND_PACKET = 1;

	public interface RTMPEventListener {
		void onStart();

		void onStop();

		void onInfo(int info, int param);

		void onError(int error_code);
	}

	private static volatile RTMPEventListener listener;

	/** null clears the slot. */
	public static void registerListener(RTMPEventListener eventListener) {
		listener = eventListener;
	}

	static RTMPEventListener listener() {
		return listener;
	}
}
