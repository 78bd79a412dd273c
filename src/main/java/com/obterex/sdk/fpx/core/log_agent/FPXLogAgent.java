/*
 * Wraps FunLogAgent as a singleton for event reporting. init builds an FPLogAgentConfig and starts
 * the agent after a 500 delay. The setters pass game, account and player details to the agent. The
 * named event methods build fixed maps that all go through traceEvent, which picks either the
 * plain track call or one that adds a log source. Each batch the agent reports is echoed to
 * BITestManager, which does nothing unless its own init succeeded.
 */
package com.obterex.sdk.fpx.core.log_agent;

import android.os.Handler;

import com.fun.sdk.base.log.FunLog;
import com.obterex.sdk.bi.FPLogAgentConfig;
import com.obterex.sdk.bi.FunLogAgent;
import com.obterex.sdk.bi.bean.ReportEvent;
import com.obterex.sdk.fpx.core.FPXInternal;
import com.obterex.sdk.fpx.core.bitest.BITestManager;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FPXLogAgent {

    /**
     * Passed to the agent as its maximum size setting.
     */
    private final static int MAX_SIZE = 10000;
    private boolean isInit = false;
    private static class InstanceImpl{
        private static final FPXLogAgent mInstance = new FPXLogAgent();
    }

    public static FPXLogAgent getInstance(){
        return FPXLogAgent.InstanceImpl.mInstance;
    }

    private FPXLogAgent() {

    }

    public void init(String appID, String key, String serverUrl, String channel, String subID, String pkgChannel) {
        FunLog.i("[FPXLogAgent|init] appId:[{0}], url:[{1}]", appID, serverUrl);
        FPLogAgentConfig config = new FPLogAgentConfig();
        config.setLogAgentAppId(appID);
        config.setLogAgentAppKey(key);
        config.setLogAgentUrl(serverUrl);
        config.setLogAgentMaxSize(MAX_SIZE);
        config.setLogAgentHeartbeatInterval(60000);
        config.setLogAgentReportSize(50);
        config.setLogAgentReportTime(5000);
        config.setChannelId(channel);
        config.setSubChannelId(subID);
        config.setPkgChannel(pkgChannel);
        // new Handler() binds to the calling thread's Looper, so init must run on a thread that
        // has one. The context is read only when the delayed task runs, so FPXInternal.appOnCreate
        // has to store it first, or the agent is started with null.
        new Handler().postDelayed(()->{
            FunLogAgent.getInstance().initLogAgent(FPXInternal.getInstance().getContext(), config);
            FunLogAgent.getInstance().setReportCallback(new FunLogAgent.onReportCallback() {
                @Override
                public void onCallback(List<ReportEvent> eventList) {
                    for (ReportEvent reportEvent : eventList) {
                        BITestManager.getInstance().testToolTypeBI(reportEvent.getEventName(), reportEvent.getEventData());
                    }
                }
            });
        }, 500);
    }

    public void setGameInfo(String areaID, String gameID) {
        FunLogAgent.getInstance().setAreaID(areaID);
        FunLogAgent.getInstance().setGameInfo(gameID);
    }

    /*  切换账号时调用   */
    public void switchAccount() {
        // Tells the agent the account changed, then clears the user to an empty id and 0.
        FunLogAgent.getInstance().onSwitchAccount();
        FunLogAgent.getInstance().setUserInfo("", 0);
    }

    /*    事件埋点    */
    public void startLogin() {
        // Any exception while building the map or sending it is printed and swallowed, so these
        // event methods do not throw to the caller; the event is simply not sent.
        try {
            Map<String, Object> data = new HashMap();
            data.put("type", "third_party_login_start");
            data.put("datafrom", "sdk");
            data.put("sys_version", "v1.0.1");
            data.put("third_party", BaseWrapperManager.getInstance().getFpxConfig("channel_id"));
            FPXLogAgent.getInstance().traceEvent("fp_user_center", "core", data);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void loginResult(boolean isSuccess, String reason) {
        try {
            Map<String, Object> data = new HashMap();
            data.put("type", "FPX_login_in");
            data.put("datafrom", "sdk");
            data.put("sys_version", "v1.0.1");
            data.put("login_account", FPXData.getInstance().getUserData().accountId);
            data.put("channel_uid", FPXData.getInstance().getUserData().userId);
            // The success flag is sent as 1 or 0 instead of a boolean.
            data.put("is_succeed", isSuccess ? 1 : 0);
            data.put("reason", reason);
            FPXLogAgent.getInstance().traceEvent("fp_user_center", "core", data);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void orderClick(String productID, float productPrice) {
        try {
            Map<String, Object> data = new HashMap();
            data.put("iap_product_id", productID);
            // The cast truncates toward zero, so a price of 6.99 is sent as 6.
            data.put("base_price", (int) productPrice);
            FPXLogAgent.getInstance().traceEvent("order_products", "core", data);
        }catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void orderResultSuccess(String orderID, String productID, String productPrice) {
        try {
            Map<String, Object> data = new HashMap();
            data.put("order_id", orderID);
            data.put("iap_product_id", productID);
            // "12.50" becomes 12. A string that is not a number throws NumberFormatException,
            // which the catch below handles, so no event is sent.
            data.put("base_price", (int) Float.parseFloat(productPrice));
            FPXLogAgent.getInstance().traceEvent("order_products_success", "core", data);
        }catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void orderPayResult(int resultCode, String reason) {
        try {
            Map<String, Object> data = new HashMap();
            data.put("pay_result_code", resultCode);
            data.put("reason", reason);
            FPXLogAgent.getInstance().traceEvent("order_pay_result", "core", data);
        }catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
    public void antiAddictionKickOff() {
        FunLogAgent.getInstance().antiAddictionKickOff();
    }

    /**
     * Each numeric field that fails to parse, whether null, empty or non-numeric, is logged and
     * left at 0, so the player info is still sent with the other values.
     */
    public void gameStart() {
        int roleLevel = 0;
        try {
            roleLevel = Integer.parseInt(FPXData.getInstance().getGameData().roleLevel);
        }catch (Throwable throwable) {
            FunLog.w(throwable.getMessage());
        }
        int vipLevel = 0;
        try {
            vipLevel = Integer.parseInt(FPXData.getInstance().getGameData().vipLevel);
        }catch (Throwable throwable) {
            FunLog.w(throwable.getMessage());
        }
        long roleCreateTs = 0;
        try {
            roleCreateTs = Long.parseLong(FPXData.getInstance().getGameData().createTimeTs);
        }catch (Throwable throwable) {
            FunLog.w(throwable.getMessage());
        }

        FunLogAgent.getInstance().setPlayerInfo(FPXData.getInstance().getGameData().roleId,
                roleCreateTs,
                roleLevel,
                vipLevel,
                FPXData.getInstance().getGameData().aid,
                FPXData.getInstance().getGameData().serverId);
    }

    /**
     * Shorthand that tags the event with type "custom".
     */
    public void traceEvent(String eventName, Map<String, Object> extra) {
        traceEvent(eventName, "custom", extra);
    }

    public void traceEvent(String eventName, String type, Map<String, Object> extra) {
        FunLog.i("[FPXLogAgent|traceEvent] eventName:[{0}]]", eventName);
        // For tutorial, tutorial_complete and loading, the type argument is ignored: these are
        // always tracked as "core" with an extra map carrying log_source "app". Every other event
        // goes to the three-argument track call with the caller's type.
        switch (eventName) {
            case "tutorial":
            case "tutorial_complete":
            case "loading": {
                Map<String, Object> map = new HashMap<>();
                map.put("log_source", "app");
                FunLogAgent.getInstance().track(eventName, "core", extra, null, map);
            }break;
            default:{
                FunLogAgent.getInstance().track(eventName, type, extra);
            }
        }
    }
}
