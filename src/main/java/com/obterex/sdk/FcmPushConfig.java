package com.obterex.sdk;

/**
 * Push server settings, filled by FcmPushHelper and read by PushServerAPI.
 */
public class FcmPushConfig {
    public static String serverUrl;
    public static String lang;
    public static String appId;
    public static String userId;
}
