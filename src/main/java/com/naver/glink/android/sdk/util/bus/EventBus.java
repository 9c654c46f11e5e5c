package com.naver.glink.android.sdk.util.bus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * SDK 전체가 함께 쓰는 Otto 버스 하나. 어느 스레드에서나 보낼 수 있다.
 * 기반 화면이 onResume/onPause 에서 스스로 등록/해제하고 몇몇 화면은 직접 한 번 더 부르므로,
 * 등록과 해제는 몇 번을 불러도 한 번만 반영된다 (Otto 는 중복 등록과 등록 안 된 해제에 예외를 던진다).
 */
public final class EventBus {

    private static final Bus bus = new Bus(ThreadEnforcer.ANY);
    private static final Set<Object> registered = Collections.newSetFromMap(new IdentityHashMap<>());

    private EventBus() {
    }

    public static synchronized void register(Object subscriber) {
        if (registered.add(subscriber)) {
            bus.register(subscriber);
        }
    }

    public static synchronized void unregister(Object subscriber) {
        if (registered.remove(subscriber)) {
            bus.unregister(subscriber);
        }
    }

    public static void post(Object event) {
        bus.post(event);
    }
}
