package com.obterex.sdk.fpx.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fun.sdk.base.FunSdk;

/**
 * String values in the SDK's preferences file, through the app context.
 */
public final class PreferenceTools {

    private PreferenceTools() {
    }

    private static SharedPreferences sp() {
        return FunSdk.getAppContext().getSharedPreferences(FunSPUtil.SP_NAME, Context.MODE_PRIVATE);
    }

    public static void saveString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    /**
     * Null when the key was never saved.
     */
    public static String getString(String key) {
        return sp().getString(key, null);
    }
}
