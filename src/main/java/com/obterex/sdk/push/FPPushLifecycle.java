/*
 * Keeps one token listener and one notification listener for push and hands FCM tokens and data
 * messages to them. The singleton registers itself with FunSdk under "FPPushLifecycle" in its
 * constructor, which runs at class initialization, so registration happens on first use of the
 * class. A token already stored in FCMPushService.deviceToken is replayed to a listener set later.
 * Activity results carrying the notification-permission request code are answered once, with the
 * current notification setting, and the pending listener in FPPushInternal is cleared.
 */
package com.obterex.sdk.push;

import android.content.Intent;
import android.text.TextUtils;

import com.fun.sdk.base.FunSdk;
import com.fun.sdk.base.lifecycle.FunLifecycle;
import com.fun.sdk.base.log.FunLog;
import com.obterex.sdk.push.fcm.FCMPushService;
import com.obterex.sdk.push.listener.NotificationPermissionListener;
import com.obterex.sdk.push.listener.PushDeviceTokenListener;
import com.obterex.sdk.push.listener.PushNotificationListener;

/**
 * Delivers FCM tokens and data messages to the push listeners, and answers the notification
 * settings screen's result (registered with FunSdk when first used).
 */
public final class FPPushLifecycle implements FunLifecycle.LifecycleCallback {
    private static final FPPushLifecycle sInstance = new FPPushLifecycle();

    /**
     * Only the latest listener is kept; setting another replaces it and null removes it.
     */
    private PushDeviceTokenListener mTokenListener;
    private PushNotificationListener mNotificationListener;

    public static FPPushLifecycle getInstance() {
        return sInstance;
    }

    private FPPushLifecycle() {
        FunSdk.registerLifecycleCallback("FPPushLifecycle", this);
    }

    /**
     * A token FCM gave earlier (FCMPushService.deviceToken) reaches a listener set later.
     */
    public void setPushDeviceTokenListener(PushDeviceTokenListener listener) {
        mTokenListener = listener;
        // TextUtils.isEmpty covers both null and "", so no token means no replay.
        if (listener != null && !TextUtils.isEmpty(FCMPushService.deviceToken)) {
            listener.onDeviceToken(FCMPushService.deviceToken);
        }
    }

    public void setNotificationListener(PushNotificationListener listener) {
        mNotificationListener = listener;
    }

    /**
     * Called by FCMPushService.onNewToken after it kept the token in FCMPushService.deviceToken.
     */
    public void setToken(String token) {
        // With no listener the token is dropped here; a later listener gets it only through the
        // replay in setPushDeviceTokenListener.
        if (mTokenListener != null) {
            mTokenListener.onDeviceToken(token);
        }
    }

    public void setData(String json) {
        // The payload is logged even when no listener is set and the message is then dropped.
        FunLog.i("[FPPushLifecycle|setData] {0}", json);
        if (mNotificationListener != null) {
            mNotificationListener.onNotification(json);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        NotificationPermissionListener listener = FPPushInternal.mNotificationPermissionListener;
        // Results with other request codes, or with no pending listener, are ignored.
        if (requestCode == FPPushInternal.REQUEST_CODE_NOTIFICATION_PERMISSION && listener != null) {
            // Cleared before notifying, so a repeated result is not delivered twice and a listener
            // that starts a new request can register again.
            FPPushInternal.mNotificationPermissionListener = null;
            // The answer is the notification setting read now, not the resultCode.
            listener.onResult(FPPushInternal.isNotificationEnabled(FunSdk.getAppContext()));
        }
    }
}
