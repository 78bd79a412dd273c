package com.obterex.sdk.push;

/**
 * A local notification. soundName defaults to "" because FPPushInternal splits it.
 */
public class FPNotification {
    public int id;
    public String title;
    public String subTitle;
    public String message;
    public String data;
    public String soundName = "";
    public int delaySeconds;
    public boolean repeat;
    public int intervalSeconds;
    public String imageUrl;
}
