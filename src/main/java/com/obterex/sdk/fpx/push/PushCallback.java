/*
 * Funnels push results into BaseWrapperManager.wrapperCallback under the "push" module, each
 * method naming its own event: registerDeviceToken, onMessageReceived or isNotificationEnabled.
 * One instance is created lazily through the holder class on the first getInstance call.
 */
package com.obterex.sdk.fpx.push;

import com.fun.sdk.base.utils.FunJson;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;

import org.json.JSONObject;

public class PushCallback {

    private PushCallback(){

    }

    private static class InstanceImpl {
        private final static PushCallback mInstance = new PushCallback();
    }

    public final static PushCallback getInstance() {
        return InstanceImpl.mInstance;
    }

    /**
     * get token callback
     */
    public void  getTokenCallback(int code, String msg,JSONObject data) {
        BaseWrapperManager.getInstance().wrapperCallback("push", "registerDeviceToken", code, msg, data);
    }

    /**
     * receive a message callback
     */
    public void  onMessageCallback(int code,String msg,JSONObject data) {
        BaseWrapperManager.getInstance().wrapperCallback("push", "onMessageReceived", code, msg, data);
    }

    public void  isNotificationEnabledCallback(int code,String msg,boolean isEnable){
        JSONObject dataJson = new JSONObject();
        // The boolean is sent as 1 or 0 under the key isEnable.
        FunJson.put(dataJson,"isEnable",isEnable?1:0);
        BaseWrapperManager.getInstance().wrapperCallback("push", "isNotificationEnabled", code, msg, dataJson);
    }
}
