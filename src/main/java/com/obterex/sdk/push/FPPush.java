/*
 * A static entry point for the push features: each method passes its call on, adding the app
 * context or activity that FunSdk supplies. Listener setters go to the FPPushLifecycle singleton.
 * Permission, clearing and local-notification calls go to FPPushInternal. Device-token
 * registration and topic subscription go to PushServerAPI. The JSON-string overloads parse their
 * input and then call the typed overloads, so both forms share one path; init has an empty body.
 */
package com.obterex.sdk.push;

import com.fun.sdk.base.FunSdk;
import com.fun.sdk.base.utils.FunJson;
import com.obterex.sdk.push.fcm.FCMPushService;
import com.obterex.sdk.push.fcm.PushResult;
import com.obterex.sdk.push.listener.NotificationPermissionListener;
import com.obterex.sdk.push.listener.PushDeviceTokenListener;
import com.obterex.sdk.push.listener.PushNotificationListener;
import com.obterex.sdk.push.listener.ResultCallback;
import com.obterex.sdk.push.utils.PushServerAPI;

import java.util.List;

import org.json.JSONObject;

/**
 * @Description FPPush
 **/
public final class FPPush {

    /**
     * 初始化
     */
    public static void init() {
    }

    /**
     * 设置推送通道ID监听
     *
     * @param listener 监听
     */
    public static void setPushDeviceTokenListener(PushDeviceTokenListener listener) {
        FPPushLifecycle.getInstance().setPushDeviceTokenListener(listener);
    }

    /**
     * 设置消息监听
     *
     * @param listener 监听
     */
    public static void setNotificationListener(PushNotificationListener listener) {
        FPPushLifecycle.getInstance().setNotificationListener(listener);
    }

    /**
     * 检查通知权限
     *
     * @return 是否已开启通知权限
     */
    public static boolean isNotificationEnabled() {
        return FPPushInternal.isNotificationEnabled(FunSdk.getAppContext());
    }

    /**
     * 跳转到通知权限设置界面
     *
     * @param listener 权限结果回调
     */
    public static void openNotificationSetting(NotificationPermissionListener listener) {
        FPPushInternal.openNotificationSetting(FunSdk.getActivity(), listener);
    }

    /**
     * 清除所有推送
     */
    public static void clearAllNotifications() {
        // Removes notifications already shown in the status bar; alarms still scheduled are not
        // affected, unlike cancelAllNotifications.
        FPPushInternal.clearAllNotifications(FunSdk.getActivity());
    }

    /**
     * 发送本地通知
     *
     * @param notificationJson 本地通知参数
     */
    public static void sendLocalNotification(String notificationJson) {
        // The JSON keys differ from the field names: "body" fills message, "userInfo" fills data,
        // "delayInterval" and "repeatInterval" fill the second counts. For example
        // {"notificationID":7,"delayInterval":30} schedules notification 7 about thirty seconds
        // from now.
        JSONObject jsonNotification = FunJson.toJObject(notificationJson);
        FPNotification notification = new FPNotification();
        notification.id = FunJson.optInt(jsonNotification, "notificationID");
        notification.title = FunJson.optString(jsonNotification, "title");
        notification.subTitle = FunJson.optString(jsonNotification, "subtitle");
        notification.message = FunJson.optString(jsonNotification, "body");
        notification.data = FunJson.optString(jsonNotification, "userInfo");
        notification.soundName = FunJson.optString(jsonNotification, "soundName");
        // Both intervals are in seconds: FPPushInternal adds delaySeconds to the current time and
        // multiplies intervalSeconds by 1000 for the alarm.
        notification.delaySeconds = FunJson.optInt(jsonNotification, "delayInterval");
        notification.repeat = FunJson.optBool(jsonNotification, "repeats");
        notification.intervalSeconds = FunJson.optInt(jsonNotification, "repeatInterval");
        notification.imageUrl = FunJson.optString(jsonNotification, "imageUrl");
        sendLocalNotification(notification);
    }

    /**
     * 发送本地通知
     * @param notification 通知对象
     */
    public static void sendLocalNotification(FPNotification notification) {
        FPPushInternal.sendLocalNotification(FunSdk.getActivity(), notification);
    }

    /**
     * 取消单个本地通知
     * @param notificationId 本地通知ID
     */
    public static void cancelLocalNotification(int notificationId) {
        // Pass the same id that was given when the notification was sent, because that id is the
        // request code of the scheduled PendingIntent.
        FPPushInternal.cancelNotification(FunSdk.getActivity(), notificationId);
    }

    /**
     * 清除所有本地通知
     */
    public static void cancelAllNotifications() {
        // Cancels scheduled alarms that have not fired yet; notifications already on screen stay,
        // unlike clearAllNotifications.
        FPPushInternal.cancelAllNotifications(FunSdk.getActivity());
    }

    /**
     * 注册推送通道ID
     * @param callback 结果回调
     */
    public static void registerDeviceTokenToPushServer(ResultCallback<PushResult<Void>> callback) {
        // Reads the static FCMPushService.deviceToken at call time, so the value sent is whatever
        // that field holds at that moment.
        registerDeviceTokenToPushServer(FCMPushService.deviceToken, callback);
    }

    /**
     * 注册推送通道ID
     * @param deviceToken 通道ID
     * @param callback 结果回调
     */
    public static void registerDeviceTokenToPushServer(String deviceToken, ResultCallback<PushResult<Void>> callback) {
        PushServerAPI.registerDeviceToken(deviceToken, callback);
    }

    /**
     * 订阅推送服务中某些主题
     *
     * @param topicJson 主题字符串数组的json字符串
     */
    public static void subscribeRemoteTopics(String topicJson, ResultCallback<PushResult<Void>> callback) {
        // topicJson is read as a JSON array of strings, for example ["news","events"], and turned
        // into a list for the typed overload.
        subscribeRemoteTopics(FunJson.toArrayList(topicJson), callback);
    }

    /**
     * 订阅推送服务中某些主题
     *
     * @param topics 主题列表
     */
    public static void subscribeRemoteTopics(List<String> topics, ResultCallback<PushResult<Void>> callback) {
        PushServerAPI.subscribeTopics(topics, callback);
    }

    /**
     * 解除订阅推送服务中某些主题
     *
     * @param topicJson 主题字符串数组的json字符串
     */
    public static void unsubscribeRemoteTopics(String topicJson, ResultCallback<PushResult<Void>> callback) {
        unsubscribeRemoteTopics(FunJson.toArrayList(topicJson), callback);
    }

    /**
     * 解除订阅推送服务中某些主题
     *
     * @param topics 主题列表
     */
    public static void unsubscribeRemoteTopics(List<String> topics, ResultCallback<PushResult<Void>> callback) {
        PushServerAPI.unsubscribeTopics(topics, callback);
    }

    /**
     * 获取Push Plugin's 版本信息
     *
     * @return sdk版本号
     */
    public static String sdkVersion() {
        return FPPushInternal.sdkVersion();
    }

}
