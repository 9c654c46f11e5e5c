package com.naver.plug.android.core.util;

/**
 * 이벤트 버스로 보내는 이벤트의 공통 부모.
 */
public class BusEvent {
}
