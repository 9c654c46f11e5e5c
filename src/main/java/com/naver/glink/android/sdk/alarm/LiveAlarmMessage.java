/*
 * Bus event carrying the live flag; only this package can create one.
 */
package com.naver.glink.android.sdk.alarm;

import com.naver.plug.android.core.util.BusEvent;

/**
 * Alarm of the cafe's live state.
 */
public class LiveAlarmMessage extends BusEvent {
	public final boolean live;

	LiveAlarmMessage(boolean live) {
		this.live = live;
	}
}
