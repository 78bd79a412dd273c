// Stand-in for the base SDK's AppUtils: a small working replacement.
package com.fun.sdk.base.utils;

import android.content.Context;

import com.fun.sdk.base.FunSdk;

public final class AppUtils {

    private AppUtils() {
    }

    public static String getPackageName(Context context) {
        Context ctx = context != null ? context : FunSdk.getAppContext();
        return ctx != null ? ctx.getPackageName() : "";
    }
}
