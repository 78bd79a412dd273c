/*
 * Receives the alarm broadcasts that FPPushInternal.sendLocalNotification schedules and turns
 * their extras into a visible notification. Nothing is shown while the app is in the foreground.
 * Otherwise it builds the package's launch intent carrying the data string and wraps it in a
 * PendingIntent with a fresh request code. A missing title is filled from the app label, and
 * everything is passed to FPPushInternal.createNotification.
 */
package com.obterex.sdk.push;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.fun.sdk.base.FunSdk;
import com.fun.sdk.base.log.FunLog;

/**
 * 本地通知广播接收器
 */
public class FPPushReceiver extends BroadcastReceiver {

    /**
     * Incremented for each notification, so every content PendingIntent is distinct.
     * FLAG_UPDATE_CURRENT then cannot overwrite the data extra of a notification still on screen.
     * The counter starts from the clock, so a restarted process does not reuse an earlier code.
     */
    private static int sRequestCode = (int) System.currentTimeMillis();

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extras read here use the same keys sendLocalNotification writes.
        FunLog.i("PZNotificationReceiver onReceive !");
        //应用在前台时不显示通知
        if (FunSdk.isAppInForeground()) {
            FunLog.i("isAppInForeground: true, don't show notification");
            return;
        }

        // A broadcast without extras is ignored, and so is one without a package name.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String packageName = (String) bundle.get("package");
            PackageManager packageManager = context.getPackageManager();

            if (packageName != null && packageName.length() != 0) {
                Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
                String notificationData = (String) bundle.get("data");
                // The data string is attached only when the package has a launch intent and the
                // notification carries data; the launched activity reads it under
                // KEY_NOTIFICATION_DATA.
                if (launchIntent != null && notificationData != null) {
                    launchIntent.putExtra(FPPushInternal.KEY_NOTIFICATION_DATA, notificationData);
                }
                PendingIntent contentIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    contentIntent = PendingIntent.getActivity(context, sRequestCode++, launchIntent,  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    contentIntent = PendingIntent.getActivity(context, sRequestCode++, launchIntent,  PendingIntent.FLAG_UPDATE_CURRENT);
                }

                String title = (String) bundle.get("title");
                // An empty title is replaced by the app label, read from its string resource or
                // from the package manager when labelRes is 0.
                if (TextUtils.isEmpty(title)) {
                    int labelRes = context.getApplicationInfo().labelRes;
                    if (labelRes == 0) {
                        title = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
                    } else if (labelRes > 0) {
                        title = context.getString(labelRes);
                    }
                }
                // imageUrl defaults to an empty string when absent, which makes createNotification
                // post at once without an image.
                FPPushInternal.createNotification(context, contentIntent, title, (String) bundle.get("sub_title"),
                        (String) bundle.get("message"), (String) bundle.get("soundName"), bundle.getString("imageUrl", ""));
            } else {
                FunLog.e("PZNotificationReceiver onReceive 'package' is empty, not show notification !");
            }
        }
    }
}
