/*
 * Central singleton that starts the SDK once, routes calls to wrappers through BaseWrapperManager,
 * and forwards the host activity's lifecycle events to FunSdk. init stores the listener,
 * initializes BaseWrapperManager with wrapperListener and registers a LifecycleCallback. Until
 * init runs, call returns null and most lifecycle methods do nothing. attachBaseContext and
 * appOnCreate pass application-level setup to BaseWrapperManager, and appOnCreate also keeps the
 * context that getContext later returns. Wrapper results come back through wrapperListener to the
 * OnFPXListener given to init.
 */
package com.obterex.sdk.fpx.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.fun.sdk.base.FunSdk;
import com.fun.sdk.base.log.FunLog;
import com.fun.sdk.base.utils.FunViewManager;
import com.obterex.sdk.fpx.core.base.ActivityStackManager;
import com.obterex.sdk.fpx.core.base.LifecycleCallback;
import com.obterex.sdk.fpx.core.base.OnFPXListener;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;

import java.util.HashMap;
import java.util.Map;

public class FPXInternal {

    private boolean isInit = false;
    private Context mContext;

    private OnFPXListener fpxListener;
    /**
     * Reads fpxListener each time a callback fires instead of capturing it, so results reach
     * whatever listener init stored. If no listener is set, the result is only logged.
     */
    private final OnWrapperListener wrapperListener = (wrapperID, type, data) ->
    {
        FunLog.i("callback SDKListener: " + wrapperID + ", " + type);
        FunLog.v("result: " + data);
        OnFPXListener listener = FPXInternal.this.fpxListener;
        if (listener != null) {
            listener.callback(wrapperID, type, data);
        }
    };

    /**
     * Holder class: the instance is created when getInstance first touches InstanceImpl, and Java
     * class initialization makes exactly one.
     */
    private static class InstanceImpl{
        private final static FPXInternal mInstance = new FPXInternal();
    }

    public static FPXInternal getInstance() {
        return InstanceImpl.mInstance;
    }

    private FPXInternal(){
    }

    private boolean isInit() {
        return isInit;
    }


    /**
     * Only the first call has any effect. A second call, even with a different listener, returns
     * without replacing anything.
     */
    void init(final Map<String, Object> data, final OnFPXListener listener) {
        if (isInit()) {
            return;
        }

        isInit = true;
        fpxListener = listener;
        BaseWrapperManager.getInstance().init(null, wrapperListener);
        FunSdk.registerLifecycleCallback("FPXInternal", new LifecycleCallback());
    }

    /**
     * Ignored once init has run, so this setup reaches the wrappers only before initialization.
     */
    public void attachBaseContext(Application application, Context context) {
        if(isInit()){
            return;
        }
        BaseWrapperManager.getInstance().attachBaseContext(application, context);
    }

    void appOnCreate(Context context) {
        mContext = context;
        BaseWrapperManager.getInstance().appOnCreate(context);
    }

    /**
     * Logs and returns null when init has not run or when either key is null or empty.
     */
    Object call(String wrapperKey, String operateKey, final Map<String, ? extends  Object> params) {
        if (!isInit()) {
            FunLog.e("FPX must init begin, please check!");
            return null;
        }
        if (TextUtils.isEmpty(wrapperKey)) {
            FunLog.e("call wrapperName is empty, please check!");
            return null;
        }
        if (TextUtils.isEmpty(operateKey)) {
            FunLog.e("call funcName is empty, please check!");
            return null;
        }
        // Copies params into a fresh HashMap so the wrapper receives a mutable Map<String,
        // Object>, even when the caller passed null or a map with a narrower value type.
        Map<String, Object> data = new HashMap<>();
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, ? extends  Object> entry : params.entrySet()) {
                data.put(entry.getKey(), entry.getValue());
            }
        }
        return BaseWrapperManager.getInstance().call(wrapperKey, operateKey, data);
    }

    /**
     * Unlike the other lifecycle methods, this one runs whether or not init has happened, so the
     * game activity is always recorded with ActivityStackManager.
     */
    public void onCreate(Activity activity, Bundle savedInstanceState){
        try{
            // A failure to set hardware acceleration is printed and ignored, so FunSdk and the
            // activity stack are still updated.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
        FunSdk.onCreated(activity, savedInstanceState);
        ActivityStackManager.getInstance().setGameActivity(activity);
    }

    public void onStart(){
        if (!isInit()){
            return;
        }
        FunSdk.onStarted();
    }

    public void onResume(){
        if (!isInit()){
            return;
        }
        FunSdk.onResumed();
    }

    public void onPause(){
        if (!isInit()){
            return;
        }
        FunSdk.onPaused();
    }

    public void onStop(){
        if (!isInit()){
            return;
        }
        FunSdk.onStopped();
    }

    public void onRestart(){
        if (!isInit()){
            return;
        }
        FunSdk.onRestarted();
    }

    public void onNewIntent(Intent intent) {
        if (!isInit()) {
            return;
        }
        FunSdk.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isInit()) {
            return;
        }
        FunSdk.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!isInit()) {
            return;
        }
        FunSdk.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (!isInit()) {
            return;
        }
        FunSdk.onConfigurationChanged(newConfig);
    }

    public void onDestroy(){
        if (!isInit()){
            return;
        }
        FunSdk.onDestroyed();
    }

    /**
     * Handles only the back key, returning whatever FunViewManager reports about consuming it.
     * Every other key returns false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return FunViewManager.isConsumeBackPressed();
        }
        return false;
    }

    /**
     * Null until appOnCreate has run.
     */
    public Context getContext() {
        return mContext;
    }
}
