/*
 * Checks that an FCM data message reaches the game as a JSON object of its key and values, through
 * the push onMessageReceived callback. A message keyed af-uinstall-tracking must not be forwarded.
 */
package com.obterex.sdk.push.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.obterex.sdk.GameTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A data message from FCM reaches the game; AppsFlyer's uninstall probe does not. */
public class FCMPushServiceTest extends GameTest {

    @Test
    public void dataMessageReachesGameUninstallProbeDropped() throws Exception {
        FCMPushService fcm = Robolectric.buildService(FCMPushService.class).create().get();
        fcm.onMessageReceived(message("gift"));
        assertEquals("{\"gift\":\"7\"}", awaitCallback("push", "onMessageReceived").getJSONObject("data").toString());
        fcm.onMessageReceived(message("af-uinstall-tracking"));
        // Idling the main looper lets any forward of the second message run. The last callback
        // must still be the gift one.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"gift\":\"7\"}", callback("push", "onMessageReceived").getJSONObject("data").toString());
    }

    /**
     * Builds a message whose data holds one key mapped to "7".
     */
    private static RemoteMessage message(String key) {
        Bundle b = new Bundle();
        b.putString(key, "7");
        return new RemoteMessage(b);
    }
}
