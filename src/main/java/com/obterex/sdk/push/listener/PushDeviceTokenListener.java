/*
 * Receives the push device token, possibly replayed from earlier.
 */
package com.obterex.sdk.push.listener;

public interface PushDeviceTokenListener {
    void onDeviceToken(String token);
}
