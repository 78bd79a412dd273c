// Stand-in for the base SDK's entry point (app context, current activity, lifecycle fan-out, BI hook): a small working replacement.
package com.fun.sdk.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.fun.sdk.base.lifecycle.FunLifecycle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public final class FunSdk {

    public interface BiInterface {
        void onEvent(String eventCode, String paramsJson);
    }

    private static final Map<String, FunLifecycle.LifecycleCallback> CALLBACKS = new LinkedHashMap<>();
    private static Context sAppContext;
    private static Activity sActivity;
    private static boolean sForeground;
    private static BiInterface sBiInterface;

    private FunSdk() {
    }

    public static void attachBaseContext(Application application, Context context) {
        sAppContext = application != null ? application : context;
    }

    public static Context getAppContext() {
        if (sAppContext == null && sActivity != null) {
            return sActivity.getApplicationContext();
        }
        return sAppContext;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static boolean isAppInForeground() {
        return sForeground;
    }

    public static void setBiInterface(BiInterface biInterface) {
        sBiInterface = biInterface;
    }

    public static void reportBi(String eventCode, String paramsJson) {
        BiInterface bi = sBiInterface;
        if (bi != null) {
            bi.onEvent(eventCode, paramsJson);
        }
    }

    /** The same key replaces the earlier callback. */
    public static synchronized void registerLifecycleCallback(String key, FunLifecycle.LifecycleCallback callback) {
        CALLBACKS.put(key, callback);
    }

    private static void each(Consumer<FunLifecycle.LifecycleCallback> action) {
        List<FunLifecycle.LifecycleCallback> list;
        synchronized (FunSdk.class) {
            list = new ArrayList<>(CALLBACKS.values());
        }
        for (FunLifecycle.LifecycleCallback cb : list) {
            action.accept(cb);
        }
    }

    public static void onCreated(Activity activity, Bundle savedInstanceState) {
        sActivity = activity;
        if (sAppContext == null) {
            sAppContext = activity.getApplicationContext();
        }
        each(cb -> cb.onCreated(activity, savedInstanceState));
    }

    public static void onStarted() {
        each(FunLifecycle.LifecycleCallback::onStarted);
    }

    public static void onResumed() {
        sForeground = true;
        each(FunLifecycle.LifecycleCallback::onResumed);
    }

    public static void onPaused() {
        each(FunLifecycle.LifecycleCallback::onPaused);
    }

    public static void onStopped() {
        sForeground = false;
        each(FunLifecycle.LifecycleCallback::onStopped);
    }

    public static void onRestarted() {
        each(FunLifecycle.LifecycleCallback::onRestarted);
    }

    public static void onNewIntent(Intent intent) {
        each(cb -> cb.onNewIntent(intent));
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        each(cb -> cb.onActivityResult(requestCode, resultCode, data));
    }

    public static void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        each(cb -> cb.onRequestPermissionResult(requestCode, permissions, grantResults));
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        each(cb -> cb.onConfigurationChanged(newConfig));
    }

    public static void onDestroyed() {
        each(FunLifecycle.LifecycleCallback::onDestroyed);
    }
}
