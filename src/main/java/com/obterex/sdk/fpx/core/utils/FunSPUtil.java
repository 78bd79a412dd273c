/*
 * Reads and writes int values in the private "fpx_sp" preferences file, opened fresh from
 * whichever context the caller passes.
 */
package com.obterex.sdk.fpx.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Int values in the SDK's preferences file, reached through the given context.
 */
public final class FunSPUtil {

    /**
     * Package-private so that PreferenceTools opens the same file, and ints and strings share one
     * store.
     */
    static final String SP_NAME = "fpx_sp";

    private FunSPUtil() {
    }

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        // apply updates the in-memory values at once and writes to disk in the background.
        sp(context).edit().putInt(key, value).apply();
    }
}
