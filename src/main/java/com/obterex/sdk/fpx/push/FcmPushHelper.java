/*
 * Adapts the host SDK's push calls to the FPPush library. attachBaseContext must run before init.
 * It fills config with the wrapper's "push" domain URL, and init dereferences config to copy that
 * URL, the locale language and the configured app_id into static FcmPushConfig fields before
 * registering token and notification listeners. The token listener stores the latest device token
 * in a field that registerDeviceToken later reports back. Results leave through PushCallback
 * rather than as return values, and the Map-based methods read string keys from the caller's
 * params.
 */
package com.obterex.sdk.fpx.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fun.sdk.base.log.FunLog;
import com.fun.sdk.base.utils.FunJson;
import com.fun.sdk.base.utils.FunLanguageUtils;
import com.obterex.sdk.FcmPushConfig;
import com.obterex.sdk.fpx.core.base.ActivityStackManager;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.push.FPNotification;
import com.obterex.sdk.push.FPPush;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class FcmPushHelper extends PushTemplate {

    /**
     * Created eagerly when the class loads; this one instance holds the token and config that the
     * methods share.
     */
    private static final FcmPushHelper sInstance = new FcmPushHelper();

    public static FcmPushHelper getInstance() {
        return sInstance;
    }

    /**
     * Written only by the FPPush token listener set up in init, so it stays null until that
     * listener fires; each new token replaces the previous one.
     */
    private String token;
    private Config config;


    /**
     * The sdkConfig string is only logged; this provider takes no settings from it.
     */
    @Override
    public void attachBaseContext(Context context, String config) {
        FunLog.d("[FcmPushHelper|attachBaseContext] {0}", config);
        this.config = new Config();
        try {
            // If the domain lookup throws, the error is printed and serverUrl keeps whatever
            // default Config gives it, so init still runs.
            this.config.serverUrl = BaseWrapperManager.getInstance().getHttpDomainUrl("push");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void init() {
        super.init();

        FunLog.d("[FcmPushHelper|init]");
        //初始化
        FcmPushConfig.serverUrl = config.serverUrl;
        FcmPushConfig.lang = FunLanguageUtils.getLocaleLang();
        FcmPushConfig.appId = BaseWrapperManager.getInstance().getFpxConfig("app_id").toString();

        FPPush.setPushDeviceTokenListener(token -> {
            FunLog.e("[FcmPushHelper|setPushDeviceTokenListener] token:{0}", token);
            FcmPushHelper.this.token =token;
        });

        // Each incoming notification payload is converted to JSON and forwarded as an
        // onMessageReceived event with CODE_SUCCESS.
        FPPush.setNotificationListener(data -> {
            FunLog.e("[FcmPushHelper|setNotificationListener] data:{0}", data);

            JSONObject jsonObject = FunJson.toJObject(data);
            PushCallback.getInstance().onMessageCallback(PushApiCode.CODE_SUCCESS,"success",jsonObject);
        });

        // The launch extras "data" and "gcm_message" are read from the game activity's intent only
        // to be logged; nothing is dispatched from them.
        Intent intent = ActivityStackManager.getInstance().getGameActivity().getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String notificationData = extras.getString("data");
                String gcmNotificationData = extras.getString("gcm_message");

                FunLog.e("notificationData:"+notificationData);
                FunLog.e("gcmNotificationData:"+gcmNotificationData);
            }
        }

    }
    
    @Override
    public void isNotificationEnabled(Map<String, Object> map) {
        // The answer goes back through the wrapper callback as isEnable 1 or 0, not as a return
        // value; the map is ignored.
        PushCallback.getInstance().isNotificationEnabledCallback(PushApiCode.CODE_SUCCESS,"success",FPPush.isNotificationEnabled());
    }

    @Override
    public void openNotificationSetting(Map<String, Object> map) {
        super.openNotificationSetting(map);
        // The completion result is discarded, so callers get no callback for this call.
        FPPush.openNotificationSetting(isSuccess -> {

        });
    }

    @Override
    public void clearAllNotifications(Map<String, Object> param) {
        super.clearAllNotifications(param);
        FPPush.clearAllNotifications();
    }

    @Override
    public void sendLocalNotification(Map<String, Object> params) {
        super.sendLocalNotification(params);
        // Every key is optional; an absent key leaves the FPNotification field at its default.
        // Numeric values go through Integer.parseInt on their string form, so 10 or "10" works,
        // while 10.0 becomes "10.0" and throws NumberFormatException.
        FPNotification notification = new FPNotification();
        Object id = params.get("notificationId");
        if (id != null) {
            notification.id = Integer.parseInt(id.toString());
        }
        Object notificationTitle = params.get("notificationTitle");
        if (notificationTitle != null) {
            notification.title = notificationTitle.toString();
        }
        Object notificationSubTitle = params.get("notificationSubTitle");
        if (notificationSubTitle != null) {
            notification.subTitle = notificationSubTitle.toString();
        }
        Object notificationMessage = params.get("notificationMessage");
        if (notificationMessage != null) {
            notification.message = notificationMessage.toString();
        }

        Object notificationData = params.get("notificationData");
        if (notificationData != null) {
            notification.data = notificationData.toString();
        }

        Object notificationDelaySecond = params.get("notificationDelaySecond");
        if (notificationDelaySecond != null) {
            notification.delaySeconds = Integer.parseInt(notificationDelaySecond.toString());
        }

        Object notificationIsRepeat = params.get("notificationIsRepeat");
        if (notificationIsRepeat != null) {
            // Only the value 1 means repeat; "0" or "2" both give false.
            notification.repeat = Integer.parseInt(notificationIsRepeat.toString()) == 1;
        }
        Object intervalSeconds = params.get("notificationIntervalSecond");
        if (intervalSeconds != null) {
            notification.intervalSeconds = Integer.parseInt(intervalSeconds.toString());
        }
        FPPush.sendLocalNotification(notification);
    }

    @Override
    public void cancelLocalNotification(Map<String, Object> params) {
        super.cancelLocalNotification(params);
        Object id = params.get("notificationId");
        // With no notificationId, every notification is cancelled instead of one.
        if (id == null) {
            FPPush.cancelAllNotifications();
        } else {
            FPPush.cancelLocalNotification(Integer.parseInt(id.toString()));
        }
    }

    @Override
    public void setUserId(Map<String, Object> params) {
        super.setUserId(params);
    }

    public String getPushChannel(Map<String, Object> params) {
        return "gcm";
    }

    @Override
    public void registerDeviceToken(Map<String, Object> params) {
        //register fcm device token
        super.registerDeviceToken(params);

        // The user id is copied from the current account before registration.
        FcmPushConfig.userId = FPXData.getInstance().getUserData().accountId;

        FPPush.registerDeviceTokenToPushServer(apiResult -> {
            FunLog.d("[FcmPushHelper|registerDeviceToken]:" + apiResult.toString());
            // A server code of 0 maps to the API's CODE_SUCCESS (1), and the result carries the
            // token stored by the listener, which may still be null if the listener has not fired.
            // Any other code becomes CODE_GET_TOKEN_FAIL; for example, code 500 gives the message
            // "getToken fail : 500".
            if(apiResult.code == 0) {
                JSONObject dataJson = new JSONObject();
                FunJson.put(dataJson,"pushToken",token);

                PushCallback.getInstance().getTokenCallback(PushApiCode.CODE_SUCCESS,"success",dataJson);
            } else {
                PushCallback.getInstance().getTokenCallback(PushApiCode.CODE_GET_TOKEN_FAIL,"getToken fail : " + apiResult.code,null);
            }
        });
    }

    @Override
    public void subscribeRemoteTopics(Map<String, Object> map) {
        super.subscribeRemoteTopics(map);
        Object topics = map.get("topics");
        // Topics must be a List; any other value, or none, makes this a no-op, and the
        // subscription result is discarded.
        if (topics instanceof  List) {
            FPPush.subscribeRemoteTopics((List<String>) topics, isSuccess -> {

            });

        }

    }

    @Override
    public void unsubscribeRemoteTopics(Map<String, Object> map) {
        super.unsubscribeRemoteTopics(map);
        Object topics = map.get("topics");
        // Same rule as subscribing: topics that are not a List are ignored and the result is
        // dropped.
        if (topics instanceof  List) {
            FPPush.unsubscribeRemoteTopics((List<String>) topics, isSuccess -> {

            });
        }
    }

    @Override
    public String getName() {
        return "FCM-Push";
    }

    @Override
    public String getVersion() {
        return "0.0.1";
    }

}
