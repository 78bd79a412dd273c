// Stand-in for the base SDK's device-id holder: a small working replacement. The fingerprint ids are
// set by the device fingerprint stand-in; the ids of services absent here are "".
package com.fun.sdk.base.utils;

public final class FunDevice {

    private static volatile String sFpDeviceId = "";
    private static volatile String sFpDeviceToken = "";

    private FunDevice() {
    }

    public static String getFpDeviceId() {
        return sFpDeviceId;
    }

    public static void setFpDeviceId(String id) {
        sFpDeviceId = id != null ? id : "";
    }

    public static String getFpDeviceToken() {
        return sFpDeviceToken;
    }

    public static void setFpDeviceToken(String token) {
        sFpDeviceToken = token != null ? token : "";
    }

    public static String getAppInstanceId() {
        return "";
    }

    public static String getAppsflyerId() {
        return "";
    }

    public static String getOaid() {
        return "";
    }

    /** The platform name sent to the push server. */
    public static String getDeviceType() {
        return "android";
    }
}
