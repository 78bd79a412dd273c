// Stand-in for the base SDK's channel reader: a small working replacement. Channel codes come from the
// app's manifest meta-data "fun_sub_channel_code" / "fun_tt_channel_code"; "" when absent.
package com.fun.sdk.base.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.fun.sdk.base.FunSdk;

public final class FunChannelReader {

    private FunChannelReader() {
    }

    public static String getSubChannelCode() {
        return metaData("fun_sub_channel_code");
    }

    public static String getTTChannelCode() {
        return metaData("fun_tt_channel_code");
    }

    private static String metaData(String key) {
        Context ctx = FunSdk.getAppContext();
        if (ctx == null) {
            return "";
        }
        try {
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData != null ? info.metaData.get(key) : null;
            return value != null ? value.toString() : "";
        } catch (Exception e) {
            return "";
        }
    }
}
