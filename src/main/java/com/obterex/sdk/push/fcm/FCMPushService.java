/*
 * Receives Firebase Cloud Messaging callbacks and passes their results on to FPPushLifecycle. An
 * incoming data message is logged, its string map is copied into a JSON object, and that JSON
 * string goes to FPPushLifecycle.setData. A refreshed registration token is kept in the static
 * deviceToken field and given to FPPushLifecycle.setToken. It is also sent to AppsFlyer when that
 * library is on the classpath. The Firebase service invokes both methods.
 */
package com.obterex.sdk.push.fcm;

import com.appsflyer.AppsFlyerLib;
import com.fun.sdk.base.log.FunLog;
import com.obterex.sdk.push.FPPushLifecycle;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class FCMPushService extends FirebaseMessagingService {
    /**
     * Last token delivered to onNewToken, shared process-wide; it stays the empty string until
     * Firebase issues one.
     */
    public static String deviceToken = "";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Map<String, String> data = remoteMessage.getData();
        // Returning here means these messages are neither logged nor handed to FPPushLifecycle.
        if (data.containsKey("af-uinstall-tracking")) {
            //appsflyer 卸载推送，过滤掉
            return;
        }

        // Logging has its own try so that a failure while building the diagnostic text cannot stop
        // the payload from reaching FPPushLifecycle below.
        try {
            FunLog.i("Message from=" + remoteMessage.getFrom());
            FunLog.i("CollapseKey=" + remoteMessage.getCollapseKey() + ", " +
                    "getMessageId=" + remoteMessage.getMessageId() + ", " +
                    "getMessageType=" + remoteMessage.getMessageType() + ", " +
                    "getSenderId=" + remoteMessage.getSenderId() + ", " +
                    "getTo=" + remoteMessage.getTo() + ", " +
                    "getNotification=" + remoteMessage.getNotification() + ", " +
                    "getOriginalPriority=" + remoteMessage.getOriginalPriority() + ", " +
                    "getPriority=" + remoteMessage.getPriority() + ", " +
                    "getSentTime=" + remoteMessage.getSentTime() + ", " +
                    "getTtl=" + remoteMessage.getTtl());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        try {
            JSONObject customData = new JSONObject();
            // Every entry is copied as a string value, e.g. data {a=1, b=2} becomes the JSON text
            // {"a":"1","b":"2"} (key order may vary); an empty map still forwards "{}".
            Iterator<String> iterator = data.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                customData.put(key, data.get(key));
            }
            FPPushLifecycle.getInstance().setData(customData.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onNewToken(String newTokenStr) {
        super.onNewToken(newTokenStr);
        FunLog.i("onNewToken deviceToken=" + newTokenStr);
        // The static field is updated before FPPushLifecycle is notified, so code reading
        // deviceToken from that call sees the new value.
        deviceToken = newTokenStr;
        FPPushLifecycle.getInstance().setToken(newTokenStr);

        try {
            // Probing with Class.forName first means a missing AppsFlyer library ends in the catch
            // below, where only a debug line is written, instead of failing the token refresh.
            Class.forName("com.appsflyer.AppsFlyerLib");
            AppsFlyerLib.getInstance().updateServerUninstallToken(this.getApplicationContext(), newTokenStr);
        }catch (Throwable throwable){
            FunLog.d("AppsFlyerLib 未检测class，无法进行卸载归因检测");
        }
    }
}
