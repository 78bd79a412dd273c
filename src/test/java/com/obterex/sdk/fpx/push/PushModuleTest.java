/*
 * Drives the push module through FPX.call with the module name "push" and an action name, then
 * reads the game-side answer back with callback or awaitCallback. Server-side effects are checked
 * with sent, which searches the test server's request log. The tests cover three areas: the
 * notification-enabled query and the settings screen; token registration and topic changes for a
 * logged-in user; and the mapping of server or connection failures to result codes.
 */
package com.obterex.sdk.fpx.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;

import com.obterex.sdk.FcmPushConfig;
import com.obterex.sdk.GameTest;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.push.FPPush;
import com.obterex.sdk.push.fcm.FCMPushService;
import com.obterex.sdk.push.fcm.PushResult;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The push module through FPX.call, down to the push server. */
public class PushModuleTest extends GameTest {

    @Test
    public void notificationPermissionAndSettings() {
        // The first query runs while notifications are enabled, so isEnable is expected to be 1.
        FPX.call("push", "isNotificationEnabled", null);
        assertEquals(1, callback("push", "isNotificationEnabled").optJSONObject("data").optInt("isEnable"));
        Activity activity = game.get();
        // After the shadow's flag is turned off, the same query must answer 0, so the state is
        // read again on each call.
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        FPX.call("push", "isNotificationEnabled", null);
        assertEquals(0, callback("push", "isNotificationEnabled").optJSONObject("data").optInt("isEnable"));

        FPX.call("push", "openNotificationSetting", null);
        // openNotificationSetting must have started the app's notification settings screen for a
        // result, with request code 10001.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10001, started.requestCode);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started.intent.getAction());
        // The settings screen's result comes back through the game's onActivityResult.
        Boolean[] result = {null};
        // The listener gets false even though the result is RESULT_OK, because notifications are
        // still disabled from above. The value it receives is the notification state, not the
        // result code.
        FPPush.openNotificationSetting(enabled -> result[0] = enabled);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(Boolean.FALSE, result[0]);
    }

    @Test
    public void registerTokenAndTopics() throws Exception {
        // The login comes first because registration must send the logged-in account_id as
        // user_id.
        FPX.call("platform", "login", null);
        String user = awaitCallback("platform", "login").getJSONObject("data").getString("account_id");
        // FCM gives the token.
        Robolectric.buildService(FCMPushService.class).create().get().onNewToken("tok-1");
        FPX.call("push", "registerDeviceToken", null);
        JSONObject answer = awaitCallback("push", "registerDeviceToken");
        assertEquals(1, answer.getInt("code"));
        assertEquals("tok-1", answer.getJSONObject("data").getString("pushToken"));
        // One request body must carry both the user and the token, so both are matched in a single
        // substring.
        assertTrue(sent("/api/register", "\"user_id\":\"" + user + "\",\"device_token\":\"tok-1\""));

        FPX.call("push", "subscribeRemoteTopics", Collections.singletonMap("topics", new ArrayList<>(Arrays.asList("a", "b"))));
        // The part starts with the user id and its closing quote, so it only matches when topics
        // follows user_id directly. await repeats the check until the server log shows the
        // request.
        await("subscribe", () -> sent("/api/subscribe", user + "\",\"topics\":[\"a\",\"b\"]"));
        FPX.call("push", "unsubscribeRemoteTopics", Collections.singletonMap("topics", new ArrayList<>(Arrays.asList("a"))));
        await("unsubscribe", () -> sent("/api/unsubscribe", user + "\",\"topics\":[\"a\"]"));
    }

    @Test
    public void serverFailuresMapToCodes() throws Exception {
        // 400 {code 40001}: the server refuses an empty token.
        Robolectric.buildService(FCMPushService.class).create().get().onNewToken("");
        FPX.call("push", "registerDeviceToken", null);
        // The message embeds the server's own code 40001, while the game-side code is 30100.
        assertEquals("getToken fail : 40001", awaitCallback("push", "registerDeviceToken").getString("msg"));
        assertEquals(30100, callback("push", "registerDeviceToken").getInt("code"));

        PushResult<?>[] r = {null};
        // An unknown user id makes the server refuse with 403, which comes back as result code
        // 40301.
        FcmPushConfig.userId = "nobody";
        FPPush.subscribeRemoteTopics("[\"a\"]", res -> r[0] = res);
        await("403", () -> r[0] != null);
        assertEquals(40301, r[0].code);
        String url = FcmPushConfig.serverUrl;
        // Nothing listens on port 1 of the loopback address, so the request fails to connect. That
        // connection failure must give result code 101000.
        FcmPushConfig.serverUrl = "http://127.0.0.1:1";
        // The slot is cleared so the next await waits for the new result, not the earlier 403.
        r[0] = null;
        FPPush.unsubscribeRemoteTopics("[\"a\"]", res -> r[0] = res);
        await("no server", () -> r[0] != null);
        // The URL is restored before the assertion so a failure there cannot leave the other tests
        // pointing at the dead port.
        FcmPushConfig.serverUrl = url;
        assertEquals(101000, r[0].code);
    }

    /**
     * A log line must start with the path followed by a space, so a longer path with the same
     * prefix does not match. The part may appear anywhere in the line.
     */
    private static boolean sent(String path, String part) {
        return server.log().stream().anyMatch(l -> l.startsWith(path + " ") && l.contains(part));
    }
}
