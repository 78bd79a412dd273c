package com.obterex.sdk.fpx.core.base;

import android.app.Activity;
import android.os.Bundle;

import com.fun.sdk.base.lifecycle.FunLifecycle;
import com.fun.sdk.base.log.FunLog;

/**
 * Registered by FPXInternal.init; a re-created game activity becomes the game activity again.
 */
public class LifecycleCallback implements FunLifecycle.LifecycleCallback {

    @Override
    public void onCreated(Activity activity, Bundle savedInstanceState) {
        FunLog.d("[LifecycleCallback|onCreated] {0}", activity);
        ActivityStackManager.getInstance().setGameActivity(activity);
    }
}
