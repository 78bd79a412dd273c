package com.obterex.sdk.fpx.core.base;

import android.app.Activity;

import com.fun.sdk.base.FunSdk;

import java.lang.ref.WeakReference;

/**
 * Keeps the game activity (weakly) and answers which activity is on top.
 */
public class ActivityStackManager {

    private WeakReference<Activity> mGameActivity = new WeakReference<>(null);

    private static class InstanceImpl {
        private static final ActivityStackManager mInstance = new ActivityStackManager();
    }

    public static ActivityStackManager getInstance() {
        return InstanceImpl.mInstance;
    }

    private ActivityStackManager() {
    }

    public void setGameActivity(Activity activity) {
        mGameActivity = new WeakReference<>(activity);
    }

    public Activity getGameActivity() {
        return mGameActivity.get();
    }

    /**
     * The base library's current activity, else the game activity.
     */
    public Activity getTopActivity() {
        Activity top = FunSdk.getActivity();
        return top != null ? top : getGameActivity();
    }
}
