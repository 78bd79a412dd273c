/*
 * Receives one push data message as its raw string.
 */
package com.obterex.sdk.push.listener;

public interface PushNotificationListener {
    void onNotification(String data);
}
