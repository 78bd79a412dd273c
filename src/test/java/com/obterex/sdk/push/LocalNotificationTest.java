/*
 * Follows a local notification from the game's request to the posted notification. The request is
 * made either through FPX.call with a map or through FPPush with JSON. Each test reads the alarm
 * that the request set in AlarmManager and fires its PendingIntent by hand. A notification is
 * expected only once the game activity is paused and stopped. Helpers re-read the alarm and
 * notification shadows on every use. The tests cover delay and text fields, the title fallback
 * with a downloaded big picture, a literal app label, and cancelling one alarm or all of them.
 */
package com.obterex.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Looper;

import com.obterex.sdk.GameTest;
import com.obterex.sdk.fpx.core.FPX;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A local notification from the game's call to the notification shown by FPPushReceiver. */
public class LocalNotificationTest extends GameTest {

    @Test
    public void scheduledNotificationShowsInBackground() throws Exception {
        Map<String, Object> map = new HashMap<>();
        map.put("notificationId", 7);
        map.put("notificationTitle", "Energy full");
        map.put("notificationSubTitle", "Castle");
        map.put("notificationMessage", "Come back");
        map.put("notificationData", "{\"k\":1}");
        map.put("notificationDelaySecond", 60);
        // The time is taken before the call, so a 60-second delay should trigger at about now +
        // 60000 ms. The check allows 5000 ms for the call itself.
        long now = System.currentTimeMillis();
        FPX.call("push", "sendLocalNotification", map);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 60000) < 5000);
        // In the foreground nothing shows.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notifications().getAllNotifications().isEmpty());

        // Pausing and stopping the activity puts the game in the background. Firing the same alarm
        // again must now post the notification, possibly later, hence the await.
        game.pause().stop();
        alarm.operation.send();
        await("notification", () -> !notifications().getAllNotifications().isEmpty());
        Notification n = notifications().getAllNotifications().get(0);
        assertEquals("Energy full", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Castle", n.extras.getString(Notification.EXTRA_SUB_TEXT));
        assertEquals("Come back", n.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification must open the example activity, carrying the notificationData
        // string as the notification_data extra.
        Intent launch = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("{\"k\":1}", launch.getStringExtra("notification_data"));
        assertEquals("com.obterex.sdk.example.ExampleActivity", launch.getComponent().getClassName());
    }

    @Test
    public void fppushJsonTitleFallbackAndBigPicture() throws Exception {
        // Port 0 lets the system pick a free port. The server answers /p.png with the bytes of the
        // launcher image file.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] png = Files.readAllBytes(Paths.get("example/res/drawable/ic_launcher.png"));
        images.createContext("/p.png", ex -> {
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
            ex.close();
        });
        images.start();
        // The JSON form uses different keys from the map form: notificationID, title, body and
        // imageUrl. The title is deliberately empty.
        FPPush.sendLocalNotification("{\"notificationID\":3,\"title\":\"\",\"body\":\"b\",\"imageUrl\":\"http://127.0.0.1:"
                + images.getAddress().getPort() + "/p.png\"}");
        game.pause().stop();
        alarms().getNextScheduledAlarm().operation.send();
        await("notification", () -> !notifications().getAllNotifications().isEmpty());
        // The server is stopped only after the notification is posted, because the image must be
        // downloaded before posting.
        images.stop(0);
        Notification n = notifications().getAllNotifications().get(0);
        // The empty title falls back to the app label.
        assertEquals("FPX Example", n.extras.getString(Notification.EXTRA_TITLE));
        Bitmap picture = n.extras.getParcelable(Notification.EXTRA_PICTURE);
        // The big picture is the downloaded bitmap, identified here by its width.
        assertEquals(48, picture.getWidth());
    }

    @Test
    public void literalAppLabelNamesTitleAndChannel() throws Exception {
        Context app = game.get().getApplicationContext();
        // The label is changed both in the context's ApplicationInfo and in the package manager's
        // stored copy, so either lookup sees it. labelRes 0 leaves no resource label, so only the
        // literal text can name the app.
        for (ApplicationInfo info : new ApplicationInfo[] {app.getApplicationInfo(),
                shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo}) {
            info.labelRes = 0;
            info.nonLocalizedLabel = "Literal Game";
        }
        // Only an id is given, so the title must come from the app label.
        FPX.call("push", "sendLocalNotification", Collections.singletonMap("notificationId", 5));
        game.pause().stop();
        alarms().getNextScheduledAlarm().operation.send();
        await("notification", () -> !notifications().getAllNotifications().isEmpty());
        assertEquals("Literal Game", notifications().getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        // The notification channel's id is the package name, and the channel is named after the
        // same label.
        assertEquals("Literal Game", app.getSystemService(NotificationManager.class).getNotificationChannel(app.getPackageName()).getName().toString());
    }

    @Test
    public void cancelOneAndAll() {
        // Three alarms are set, one per id. Each alarm's request code equals its notification id,
        // as the check below relies on.
        for (int id = 1; id <= 3; id++) {
            FPX.call("push", "sendLocalNotification", Collections.singletonMap("notificationId", id));
        }
        FPX.call("push", "cancelLocalNotification", Collections.singletonMap("notificationId", 2));
        // Cancelling id 2 must remove only that alarm, leaving the other two.
        assertEquals(2, alarms().getScheduledAlarms().size());
        assertTrue(alarms().getScheduledAlarms().stream().noneMatch(a -> shadowOf(a.operation).getRequestCode() == 2));
        // A call with no notificationId cancels every remaining alarm.
        FPX.call("push", "cancelLocalNotification", Collections.emptyMap());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) game.get().getSystemService(Context.ALARM_SERVICE));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) game.get().getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
