// Stand-in for the base SDK's view manager: a small working replacement. An SDK view that consumes the back
// key while it shows registers a back consumer and clears it when it closes.
package com.fun.sdk.base.utils;

public final class FunViewManager {

    private static volatile Runnable sBackConsumer;

    private FunViewManager() {
    }

    public static void setBackConsumer(Runnable consumer) {
        sBackConsumer = consumer;
    }

    public static void clearBackConsumer() {
        sBackConsumer = null;
    }

    /** Runs the registered back consumer and returns true; false when none is set. */
    public static boolean isConsumeBackPressed() {
        Runnable consumer = sBackConsumer;
        if (consumer == null) {
            return false;
        }
        consumer.run();
        return true;
    }
}
