// Stand-in for the base SDK's thread helpers: a small working replacement.
package com.fun.sdk.base.utils.thread;

import android.os.Handler;
import android.os.Looper;

public final class ThreadUtil {

    private ThreadUtil() {
    }

    /** Posts to the main looper. */
    public static void runOnUI(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
