package com.obterex.sdk.fpx.core.utils;

import android.os.Handler;
import android.os.Looper;

public final class FunExecutors {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private FunExecutors() {
    }

    /**
     * Always posts, so the runnable runs after the current main-thread work.
     */
    public static void runOnUI(Runnable runnable) {
        sMainHandler.post(runnable);
    }
}
