package com.naver.glink.android.sdk.alarm;

import com.naver.plug.android.core.util.BusEvent;

/**
 * 카페의 라이브 상태 알림.
 */
public class LiveAlarmMessage extends BusEvent {
	public final boolean live;

	LiveAlarmMessage(boolean live) {
		this.live = live;
	}
}
