// Stand-in for the base SDK's resource helpers: a small working replacement.
package com.fun.sdk.base.utils;

import android.content.Context;

import com.fun.sdk.base.FunSdk;

public final class FunResUtil {

    private FunResUtil() {
    }

    /** The app's string resource of that name, or the name itself when there is none. */
    public static String getString(String resName) {
        Context ctx = FunSdk.getAppContext();
        if (ctx == null) {
            return resName;
        }
        int id = ctx.getResources().getIdentifier(resName, "string", ctx.getPackageName());
        return id != 0 ? ctx.getString(id) : resName;
    }
}
