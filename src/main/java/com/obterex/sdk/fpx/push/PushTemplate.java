/*
 * Defines the contract a push provider implements. WrapperInternal instantiates a subclass by
 * class name and calls attachBaseContext, then init, and PushWrapper routes API names to the
 * Map-taking methods through ClassUtils.invoke. Those methods default to doing nothing, so a
 * provider overrides only what it supports.
 */
package com.obterex.sdk.fpx.push;

import android.content.Context;

import com.fun.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;

import java.util.Map;

public abstract class PushTemplate extends WrapperLifecycleTemplate {

    public abstract void attachBaseContext(Context appContext, String sdkConfig);

    /**
     * Subclasses call super.init() to get this name and version log line.
     */
    public void init() {
        FunLog.v("init push name:[{0}], version:[{1}]",
                getName(),
                getVersion());
    }
    public void isNotificationEnabled(Map<String, Object> param){}
    public void openNotificationSetting(Map<String, Object> param){}
    public void clearAllNotifications(Map<String, Object> param){}
    public void sendLocalNotification(Map<String, Object> params){}
    public void cancelLocalNotification(Map<String, Object> params){}
    public void setUserId(Map<String, Object> params){}
    public void registerDeviceToken(Map<String, Object> params){}

    public void subscribeRemoteTopics(Map<String, Object> params){}
    public void unsubscribeRemoteTopics(Map<String, Object> params){}

    public abstract String getName();

    public abstract String getVersion();

}
