/*
 * Keeps one static read flag for the live alarm. Sending an on-air alarm marks it unread and posts
 * a LiveAlarmMessage, and opening the live tab marks it read again.
 */
package com.naver.glink.android.sdk.alarm;

import android.content.Context;
import com.naver.glink.android.sdk.util.bus.EventBus;

/**
 * Live alarms. An alarm that a live has started is shown on the live tab until read.
 */
public class LiveAlarmHelper {
	private static boolean liveAlarmRead = true;

	public static boolean isLiveAlarmRead() {
		return liveAlarmRead;
	}

	public static boolean isRead(LiveAlarmMessage message) {
		// An off-air message always counts as read; an on-air one counts only after
		// setLiveAlarmRead.
		return !message.live || liveAlarmRead;
	}

	/** Opening the streaming tab reads the alarm. */
	public static void setLiveAlarmRead() {
		liveAlarmRead = true;
	}

	public static void sendLiveAlarm(Context context, boolean live) {
		liveAlarmRead = !live;
		EventBus.post(new LiveAlarmMessage(live));
	}
}
