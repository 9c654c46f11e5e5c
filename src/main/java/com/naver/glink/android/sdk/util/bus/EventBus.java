/*
 * Static front for one Otto bus. Subscribers are tracked in an identity set, so Otto sees each
 * register and unregister only once.
 */
package com.naver.glink.android.sdk.util.bus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * The single Otto bus shared by the whole SDK. Events can be posted from any thread.
 * Base screens register and unregister themselves in onResume/onPause, and some screens call it once more directly,
 * so register and unregister take effect once however often called (Otto throws on a repeat register or a stray unregister).
 */
public final class EventBus {

    private static final Bus bus = new Bus(ThreadEnforcer.ANY);
    /**
     * Identity, not equals, decides membership, so two distinct subscribers that compare equal are
     * still kept apart.
     */
    private static final Set<Object> registered = Collections.newSetFromMap(new IdentityHashMap<>());

    private EventBus() {
    }

    /**
     * synchronized keeps the set change and the Otto call together, so two threads cannot both
     * register the same object.
     */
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

    /**
     * Not synchronized: ThreadEnforcer.ANY lets Otto deliver on whatever thread posts.
     */
    public static void post(Object event) {
        bus.post(event);
    }
}
