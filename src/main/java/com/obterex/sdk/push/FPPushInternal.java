/*
 * Schedules local notifications as AlarmManager broadcasts addressed to FPPushReceiver; that
 * receiver later calls createNotification to build and post them. The static list records the ids
 * scheduled in this process. The cancel methods use it to rebuild PendingIntents with the same
 * request code, action and component, which Android matches to the scheduled ones while ignoring
 * extras. openNotificationSetting keeps its listener in a static field and starts settings with
 * REQUEST_CODE_NOTIFICATION_PERMISSION, so a result handler can pair the two. Notification channel
 * creation, icons, sound and the optional big picture are handled here too.
 */
package com.obterex.sdk.push;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.fun.sdk.base.log.FunLog;
import com.obterex.sdk.img_loader.ImgLoader;
import com.obterex.sdk.push.listener.NotificationPermissionListener;
import com.obterex.sdk.push.utils.FPPushHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Desc: Push辅助类
 **/
final class FPPushInternal {
    // for onActivityResult
    static final int REQUEST_CODE_NOTIFICATION_PERMISSION = 10001;
    // 默认广播接收器类名
    private static final String FP_NOTIFICATION_RECEIVER = "com.obterex.sdk.push.FPPushReceiver";

    /**
     * Extra key under which FPPushReceiver puts the notification's data string into the app's
     * launch intent.
     */
    static final String KEY_NOTIFICATION_DATA = "notification_data";

    // 打开到通知权限界面回调
    static NotificationPermissionListener mNotificationPermissionListener;
    // 本地通知ID列表
    static ArrayList<Integer> list = new ArrayList<>();
    // 本地通知广播
    static final String LOCAL_NOTIFICATION_ACTION = "com.obterex.local.push.action";

    /**
     * 发送本地通知
     *
     * @param context 上下文
     * @param notification 通知数据
     */
    public static void sendLocalNotification(Context context, FPNotification notification) {
        // The action together with the explicit component set below sends the alarm broadcast to
        // FPPushReceiver only.
        Intent messageIntent = new Intent(LOCAL_NOTIFICATION_ACTION);

        // FPPushReceiver uses this package name to find the launch intent; if the name is empty it
        // shows nothing.
        messageIntent.putExtra("package", context.getApplicationInfo().packageName);
        messageIntent.putExtra("title", notification.title);
        messageIntent.putExtra("sub_title", notification.subTitle);
        messageIntent.putExtra("message", notification.message);
        messageIntent.putExtra("data", notification.data);
        messageIntent.putExtra("imageUrl", notification.imageUrl);
        messageIntent.setComponent(new ComponentName(context.getApplicationInfo().packageName, FP_NOTIFICATION_RECEIVER));

        try {
            // Strips one extension so a name fits a raw resource: "ding.mp3" splits into two parts
            // and "ding" is sent. "a.b.mp3" has three parts and is sent unchanged. A null
            // soundName makes split throw; the catch then leaves out the extra, and the default
            // sound is used.
            String[] nameArray = notification.soundName.split("\\.");
            if (2 == nameArray.length) {
                messageIntent.putExtra("soundName", nameArray[0]);
            } else {
                messageIntent.putExtra("soundName", notification.soundName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The calendar starts at the current time, so a delay of zero or less fires at once; a
        // delay of 60 fires one minute from now.
        Calendar calendar = Calendar.getInstance();
        if (notification.delaySeconds > 0) {
            calendar.add(Calendar.SECOND, notification.delaySeconds);
        }

        // 创建AlarmManager对象
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The id is recorded before the alarm is set. It stays recorded even if the early return
        // below is taken, and the same id sent twice is stored twice.
        list.add(notification.id);

        PendingIntent pi;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12 and later require a mutability flag. FLAG_UPDATE_CURRENT lets a new send
            // with the same id replace the extras of the matching PendingIntent, and setting an
            // alarm with that PendingIntent replaces the earlier alarm.
            pi = PendingIntent.getBroadcast(context, notification.id, messageIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pi = PendingIntent.getBroadcast(context, notification.id, messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        if (am == null) {
            return;
        }
        // A one-shot alarm uses the most exact call each API level offers:
        // setExactAndAllowWhileIdle from Android 6 can fire in doze, Android 5 uses an alarm
        // clock, KitKat uses setExact, and older versions use plain set.
        if (!notification.repeat) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), pi);
                am.setAlarmClock(alarmClockInfo, pi);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
            } else {
                am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
            }
        } else {
            // The 1000L keeps the multiplication in long, so large second counts cannot overflow
            // int; for example 3600 seconds becomes a 3,600,000 ms hourly repeat.
            am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), notification.intervalSeconds * 1000L, pi);
        }
    }

    /**
     * Android clear所有通知
     *
     * @param context 上下文
     */
    public static void clearAllNotifications(Activity context) {
        FunLog.i("[FPNotification] cancelAllNotification");

        NotificationManager notificationService = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationService != null) {
            notificationService.cancelAll();
        }
    }

    /**
     * 取消一定时间后要发出的通知。
     *
     * @param notificationId 要取消的通知id
     */
    public static void cancelNotification(Context context, int notificationId) {
        FunLog.i("[FPNotification] cancelNotification notificationId=" + notificationId);

        // This intent carries no extras, but it still matches the scheduled PendingIntent, because
        // matching ignores extras and the request code is the same notification id.
        Intent messageIntent = new Intent(LOCAL_NOTIFICATION_ACTION);
        messageIntent.setComponent(new ComponentName(context.getApplicationInfo().packageName, FP_NOTIFICATION_RECEIVER));

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            if (list == null) {
                list = FPPushHelper.getList(context);
            }

            // Only ids recorded by sendLocalNotification in this process are cancelled; any other
            // id logs a warning and its alarm stays in place.
            if (list.contains(notificationId)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    am.cancel(PendingIntent.getBroadcast(context.getApplicationContext(), notificationId, messageIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                } else {
                    am.cancel(PendingIntent.getBroadcast(context.getApplicationContext(), notificationId, messageIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                }
                // Integer.valueOf makes this call remove(Object); with a bare int, remove(3) would
                // drop the element at index 3 instead of the id 3.
                list.remove(Integer.valueOf(notificationId));
            } else {
                FunLog.w("Not register notification: " + notificationId);
            }
        }
    }

    /**
     * 取消所有已注册的本地通知。
     *
     * @param context 上下文
     */
    public static void cancelAllNotifications(Context context) {
        FunLog.i("[FPNotification] clearAllNotificationAlarm");

        Intent messageIntent = new Intent(LOCAL_NOTIFICATION_ACTION);
        messageIntent.setComponent(new ComponentName(context.getApplicationInfo().packageName, FP_NOTIFICATION_RECEIVER));
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (am != null) {
            if (list == null) {
                list = FPPushHelper.getList(context);
            }

            // Cancels one PendingIntent per recorded id, duplicates included, and then empties the
            // list so the ids are forgotten.
            int listSize = list.size();
            for (int i = 0; i < listSize; i++) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    am.cancel(PendingIntent.getBroadcast(context.getApplicationContext(), list.get(i), messageIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                } else {
                    am.cancel(PendingIntent.getBroadcast(context.getApplicationContext(), list.get(i), messageIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                }
            }
            list.clear();
        }
    }

    /**
     * 检查通知权限
     *
     * @param context 上下文
     * @return 是否已开启通知权限
     */
    public static boolean isNotificationEnabled(Context context) {
        // Reports the app-level notifications switch as seen by NotificationManagerCompat;
        // per-channel settings are not checked.
        boolean enabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
        FunLog.i("[FPNotification] isNotificationEnabled:{0}", enabled);
        return enabled;
    }

    /**
     * 跳转到通知权限设置界面
     *
     * @param activity 上下文
     * @param listener 通知权限请求结果回调
     */
    @SuppressLint("InlinedApi")
    public static void openNotificationSetting(Activity activity, NotificationPermissionListener listener) {
        // Only the most recent listener is kept; a second call replaces the first before any
        // result arrives.
        mNotificationPermissionListener = listener;
        try {
            Intent intent = new Intent();
            // Below Android 8 the intent gets extras but no action. If starting it throws, the
            // catch opens the app details screen instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, activity.getApplicationInfo().uid);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.putExtra("app_package", activity.getPackageName());
                intent.putExtra("app_uid", activity.getApplicationInfo().uid);
            }
            activity.startActivityForResult(intent, REQUEST_CODE_NOTIFICATION_PERMISSION);
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback uses the same request code, so the result is handled the same way
            // whichever screen was opened.
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(intent, REQUEST_CODE_NOTIFICATION_PERMISSION);
        }
    }

    /**
     * 获取NotificationBuilder
     *
     * @return NotificationBuilder
     */
    static NotificationCompat.Builder getNotificationBuilder(Context context) {
        // The channel id is the package name, the same id createChannelId uses, so posted
        // notifications land in that channel. Auto-cancel removes a notification when it is
        // tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getPackageName())
                .setSmallIcon(context.getApplicationInfo().icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon))
                .setAutoCancel(true).setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        } else {
            builder.setPriority(Notification.PRIORITY_DEFAULT);
        }
        return builder;
    }

    static void createNotification(Context context, PendingIntent contentIntent, String title, String subTitle, String message, String soundName) {
        // Passes no image, so createNotification posts at once without downloading anything.
        createNotification(context, contentIntent, title, subTitle, message, soundName, null);
    }

    static void createNotification(Context context, PendingIntent contentIntent, String title, String subTitle, String message, String soundName, String imageUrl) {
        try {
            // getIdentifier returns 0 when the optional drawable is missing, which falls back to
            // the app icon.
            int smallIconId = context.getResources().getIdentifier("fpx__ic_stat_ic_notification", "drawable", context.getPackageName());
            if (0 == smallIconId) {
                smallIconId = context.getApplicationInfo().icon;
            }
            // resId first holds the resource id and then the colour value. A colour that resolves
            // to 0 is then treated like a missing resource and not applied.
            int resId = context.getResources().getIdentifier("fp_gcm_icon_color", "color", context.getPackageName());
            if (0 != resId) {
                resId = context.getResources().getColor(resId);
            }
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (null != soundName && !soundName.equalsIgnoreCase("")) {
                defaultSoundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + soundName);
            }
            FunLog.i("createNotification defaultSoundUri = " + defaultSoundUri);

            NotificationCompat.Builder builder = getNotificationBuilder(context);
            builder.setContentIntent(contentIntent)
                    .setSmallIcon(smallIconId).setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
            if (0 != resId) {
                builder.setColor(resId);
            }
            builder.setContentTitle(TextUtils.isEmpty(title) ? "" : title)
                    .setContentText(TextUtils.isEmpty(message) ? "" : message);
            if (!TextUtils.isEmpty(subTitle)) {
                builder.setSubText(subTitle);
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // From Android 8 the sound is set on the channel rather than on the builder; older
            // versions take it from the builder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createChannelId(context, notificationManager, defaultSoundUri);
            } else {
                builder.setSound(defaultSoundUri);
            }
            FunLog.i("createNotification imageUrl = " + imageUrl);
            if (null == imageUrl || TextUtils.isEmpty(imageUrl)) {
                // The id comes from the clock cut to int, so each post normally gets a new id and
                // notifications stack rather than replace one another.
                int notificationID = (int) System.currentTimeMillis();
                if (notificationManager != null) {
                    notificationManager.notify(notificationID, builder.build());
                }
                wakeUpAndUnlock(context);
            } else {
                // With an image, posting waits for the download callback, which decodes the cached
                // file into a big-picture style before notify. The file name uses the clock so
                // downloads do not collide.
                ImgLoader.download(imageUrl, new File(context.getCacheDir(), "push_" + System.currentTimeMillis()), (file, error) -> {
                    builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(BitmapFactory.decodeFile(file.getAbsolutePath())));
                    int notificationID = (int) System.currentTimeMillis();
                    if (null != notificationManager) {
                        notificationManager.notify(notificationID, builder.build());
                    }
                    wakeUpAndUnlock(context);
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 唤醒屏幕
     */
    private static void wakeUpAndUnlock(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (null != pm) {
            // ACQUIRE_CAUSES_WAKEUP makes acquiring this wake lock turn the screen on when the
            // notification is posted.
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
            // 点亮屏幕
            wl.acquire(60000);
            // 释放
            wl.release();
        }
    }

    /**
     * Called for every notification on Android 8+. Re-creating an existing channel id updates only
     * its name and description, so the sound and importance from the first creation stay. A label
     * with no string resource is read from the package manager, as FPPushReceiver does for the title.
     */
    static void createChannelId(Context context, NotificationManager notificationManager, Uri defaultSoundUri) throws PackageManager.NameNotFoundException {
        String channelId = context.getPackageName();
        // labelRes is 0 when the label is not a string resource, so the label is read from the
        // package manager instead.
        int labelRes = context.getPackageManager().getPackageInfo(channelId, 0).applicationInfo.labelRes;
        String channelName = labelRes == 0 ? context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString()
                : context.getResources().getString(labelRes);
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setDescription("ObteRex Games");
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.WHITE);
        notificationChannel.enableVibration(true);
        // The channel takes the sound only when the URI is present and non-empty, with
        // notification usage attributes.
        if (null != defaultSoundUri && !TextUtils.isEmpty(defaultSoundUri.toString())) {
            notificationChannel.setSound(defaultSoundUri, new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
        }
        // In a vibration pattern the first value is a delay: wait 100 ms, vibrate 500 ms, then
        // pause 300 ms.
        notificationChannel.setVibrationPattern(new long[]{100, 500, 300});
        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * Get Push Plugin's Android version
     *
     * @return sdk version
     */
    public static String sdkVersion() {
        return "1.0.0";
    }
}
