package com.naver.plug.android.core.util;

/**
 * Common parent of events sent on the event bus.
 */
public class BusEvent {
}
