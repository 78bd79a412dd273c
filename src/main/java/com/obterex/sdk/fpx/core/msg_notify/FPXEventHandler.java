/*
 * Modules notify each other by tag through a process-wide listener list. post calls the listeners
 * in order on the caller's thread. CopyOnWriteArrayList lets post iterate over a snapshot, so a
 * listener registered during a post does not get that event. Listeners cannot be removed, and one
 * registered twice is called twice.
 */
package com.obterex.sdk.fpx.core.msg_notify;

import com.fun.sdk.base.log.FunLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-process event bus between modules (e.g. "platform_login"); post delivers synchronously.
 */
public class FPXEventHandler {

    /**
     * Gets every posted event, whatever its tag, so each listener must check event.tag() itself.
     */
    public interface Listener {
        void onEvent(Event event);
    }

    public static class Event {
        private final String tag;

        /**
         * Package-private, so only post creates events.
         */
        Event(String tag) {
            this.tag = tag;
        }

        public String tag() {
            return tag;
        }
    }

    /**
     * Shared static state; a listener added here stays for the life of the process.
     */
    private static final List<Listener> sListeners = new CopyOnWriteArrayList<>();

    public static void register(Listener listener) {
        // A null listener is ignored, so the loop in post never meets one.
        if (listener != null) {
            sListeners.add(listener);
        }
    }

    /**
     * A failing listener is logged and does not stop the others.
     */
    public static void post(String tag) {
        Event event = new Event(tag);
        for (Listener listener : sListeners) {
            try {
                listener.onEvent(event);
            } catch (Throwable t) {
                FunLog.e("[FPXEventHandler|post] {0} listener failed: {1}", tag, t);
            }
        }
    }
}
