// Stand-in for the base SDK's logger: a small working replacement over android.util.Log.
package com.fun.sdk.base.log;

import android.util.Log;

import java.text.MessageFormat;

public final class FunLog {

    private static final String TAG = "FunSdk";
    private static volatile boolean sEnable = true;

    private FunLog() {
    }

    /** Turns v/d/i on or off; warnings and errors always print. */
    public static void setLogEnable(boolean enable) {
        sEnable = enable;
    }

    public static void v(String msg, Object... args) {
        if (sEnable) {
            Log.v(TAG, format(msg, args));
        }
    }

    public static void d(String msg, Object... args) {
        if (sEnable) {
            Log.d(TAG, format(msg, args));
        }
    }

    public static void i(String msg, Object... args) {
        if (sEnable) {
            Log.i(TAG, format(msg, args));
        }
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    /** A trailing Throwable argument is logged with its stack trace. */
    public static void e(String msg, Object... args) {
        Object last = args.length > 0 ? args[args.length - 1] : null;
        if (last instanceof Throwable) {
            Log.e(TAG, format(msg, args), (Throwable) last);
        } else {
            Log.e(TAG, format(msg, args));
        }
    }

    private static String format(String msg, Object... args) {
        if (msg == null || args == null || args.length == 0) {
            return String.valueOf(msg);
        }
        try {
            return MessageFormat.format(msg, args);
        } catch (IllegalArgumentException e) {
            return msg + " " + java.util.Arrays.toString(args);
        }
    }
}
