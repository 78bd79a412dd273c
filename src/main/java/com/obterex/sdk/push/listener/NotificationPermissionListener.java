/*
 * Receives whether notifications are enabled after the settings request.
 */
package com.obterex.sdk.push.listener;

public interface NotificationPermissionListener {
    void onResult(boolean isSuccess);
}
