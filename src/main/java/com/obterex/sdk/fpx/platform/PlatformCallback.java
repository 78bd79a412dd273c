package com.obterex.sdk.fpx.platform;

import com.obterex.sdk.bi.FunLogAgent;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.data.FPXUserData;
import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent;
import com.obterex.sdk.fpx.core.msg_notify.FPXEventHandler;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;

import org.json.JSONObject;

/**
 * Sends every platform result to the game's listener under module "platform".
 */
public class PlatformCallback {
    private static final PlatformCallback sInstance = new PlatformCallback();

    public static PlatformCallback getInstance() {
        return sInstance;
    }

    private PlatformCallback() {
    }

    public void initCallback(int code, String msg) {
        send("init", code, msg, null);
    }

    /**
     * Every login result goes to BI; a success first hands BI the user's fpid and create time, and
     * posts "platform_login" before the game hears of it.
     */
    public void loginCallback(int code, String msg, JSONObject data) {
        if (code == 1) {
            FPXUserData user = FPXData.getInstance().getUserData();
            FunLogAgent.getInstance().setUserInfo(String.valueOf(user.currentFpId), user.userIdCreateTs);
        }
        FPXLogAgent.getInstance().loginResult(code == 1, msg);
        if (code == 1) {
            FPXEventHandler.post("platform_login");
        }
        send("login", code, msg, data);
    }

    /**
     * A logout (or a switch, which reports as a logout) ends the BI session and clears the player.
     */
    public void logoutCallback(int code, String msg) {
        if (code == 1) {
            FPXLogAgent.getInstance().switchAccount();
        }
        send("logout", code, msg, null);
    }

    public void exitCallback(int code, String msg) {
        send("exit", code, msg, null);
    }

    public void payCallback(int code, String msg, JSONObject params) {
        send("pay", code, msg, params);
    }

    private void send(String func, int code, String msg, JSONObject data) {
        BaseWrapperManager.getInstance().wrapperCallback("platform", func, code, msg, data);
    }
}
