package com.obterex.sdk.fpx.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.obterex.sdk.fpx.core.base.OnFPXListener;

import java.util.Map;

/**
 * Static entry point for the game; every call goes to FPXInternal.
 */
public final class FPX {

    private FPX() {
    }

    public static void attachBaseContext(Application application, Context context) {
        FPXInternal.getInstance().attachBaseContext(application, context);
    }

    public static void appOnCreate(Context context) {
        FPXInternal.getInstance().appOnCreate(context);
    }

    public static void init(Map<String, Object> data, OnFPXListener listener) {
        FPXInternal.getInstance().init(data, listener);
    }

    public static Object call(String wrapperKey, String funcName, Map<String, ? extends Object> params) {
        return FPXInternal.getInstance().call(wrapperKey, funcName, params);
    }

    /**
     * True only when the call returns Boolean.TRUE; a missing module gives false.
     */
    public static boolean callBool(String wrapperKey, String funcName, Map<String, ? extends Object> params) {
        return Boolean.TRUE.equals(call(wrapperKey, funcName, params));
    }

    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        FPXInternal.getInstance().onCreate(activity, savedInstanceState);
    }

    public static void onStart() {
        FPXInternal.getInstance().onStart();
    }

    public static void onResume() {
        FPXInternal.getInstance().onResume();
    }

    public static void onPause() {
        FPXInternal.getInstance().onPause();
    }

    public static void onStop() {
        FPXInternal.getInstance().onStop();
    }

    public static void onRestart() {
        FPXInternal.getInstance().onRestart();
    }

    public static void onDestroy() {
        FPXInternal.getInstance().onDestroy();
    }

    public static void onNewIntent(Intent intent) {
        FPXInternal.getInstance().onNewIntent(intent);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        FPXInternal.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        FPXInternal.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        FPXInternal.getInstance().onConfigurationChanged(newConfig);
    }

    public static boolean onKeyDown(int keyCode, KeyEvent event) {
        return FPXInternal.getInstance().onKeyDown(keyCode, event);
    }
}
