// Stand-in for the device fingerprint service's callback: a plain stand-in that lets the project's code run.
package com.obterex.device.fingerprint;

public interface DeviceFingerCallback {
    void onDeviceId(String deviceId);

    void onDeviceToken(String deviceToken);

    void onError(String error);
}
