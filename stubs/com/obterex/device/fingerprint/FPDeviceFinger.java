// Stand-in for the device fingerprint service: a plain stand-in that lets the project's code run. It derives
// a stable id from the config and the android id instead of asking a fingerprint server.
package com.obterex.device.fingerprint;

import android.content.Context;
import android.provider.Settings;

import com.fun.sdk.base.FunSdk;
import com.fun.sdk.base.utils.FunDevice;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class FPDeviceFinger {

    private FPDeviceFinger() {
    }

    /** configJson keys: smOrganization, smAppId, smPublicKey, smPrivateHost. */
    public static void initDeviceFinger(String configJson, DeviceFingerCallback callback) {
        JSONObject config;
        try {
            config = new JSONObject(configJson);
        } catch (JSONException | NullPointerException e) {
            callback.onError("bad config: " + e.getMessage());
            return;
        }
        Context ctx = FunSdk.getAppContext();
        String androidId = ctx != null ? Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID) : null;
        String seed = config.optString("smOrganization") + "|" + config.optString("smAppId") + "|" + androidId;
        String deviceId = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        String token = "fp-" + deviceId;
        FunDevice.setFpDeviceId(deviceId);
        FunDevice.setFpDeviceToken(token);
        callback.onDeviceId(deviceId);
        callback.onDeviceToken(token);
    }
}
