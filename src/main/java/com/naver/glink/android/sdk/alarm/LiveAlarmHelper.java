package com.naver.glink.android.sdk.alarm;

import android.content.Context;
import com.naver.glink.android.sdk.util.bus.EventBus;

/**
 * 라이브 알림. 라이브가 켜졌다는 알림은 읽기 전까지 라이브 탭에 표시된다.
 */
public class LiveAlarmHelper {
	private static boolean liveAlarmRead = true;

	public static boolean isLiveAlarmRead() {
		return liveAlarmRead;
	}

	public static boolean isRead(LiveAlarmMessage message) {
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
