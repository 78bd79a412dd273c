/*
 * The wrapper of the platform module. It handles login, logout and enterGame itself and returns
 * null for them. Every other API name goes to the plug-in through ClassUtils.invoke. enterGame
 * stores the role data in FPXData and starts the BI game session before the plug-in is told.
 * Without a plug-in, login and logout only log.
 */
package com.obterex.sdk.fpx.platform;

import com.fun.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.data.FPXGameData;
import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent;

import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;

import java.util.Map;

/**
 * Wrapper of the "platform" module: loads the PlatformTemplate plug-in from sdk_list and routes
 * login, logout and enterGame itself; every other API goes to the plug-in by name.
 */
public class PlatformWrapperExternal extends BaseCoreWrapper {
    /**
     * Being a singleton with a public static getInstance, this is the same instance that
     * BaseWrapperManager loads. PlatformActivationView can therefore call login on it directly.
     */
    private static final PlatformWrapperExternal sInstance = new PlatformWrapperExternal();

    public static PlatformWrapperExternal getInstance() {
        return sInstance;
    }

    private PlatformWrapperExternal() {
        // Makes attachBaseContext load a PlatformTemplate from sdk_list into mTemplate.
        super(PlatformTemplate.class);
    }

    @Override
    public String getWrapperVersion() {
        return "1.0.0";
    }

    @Override
    public Object callFunction(String apiName, Map<String, Object> param) {
        // These three names are intercepted, so a plug-in method with the same name is never
        // called by name.
        if ("login".equals(apiName)) {
            login(param);
        } else if ("logout".equals(apiName)) {
            logout(param);
        } else if ("enterGame".equals(apiName)) {
            enterGame(param);
        } else {
            return super.callFunction(apiName, param);
        }
        return null;
    }

    public void login(Map<String, Object> params) {
        PlatformTemplate template = template("login");
        if (template != null) {
            // The BI login start is recorded only when a plug-in exists to perform the login.
            FPXLogAgent.getInstance().startLogin();
            template.login(params);
        }
    }

    public void logout(Map<String, Object> params) {
        PlatformTemplate template = template("logout");
        if (template != null) {
            // params is not passed on, because the plug-in's logout takes no arguments.
            template.logout();
        }
    }

    /**
     * Keys: role_id, role_name, role_level, vip_level, create_time, aid, server_id, fp_id.
     */
    public void enterGame(Map<String, Object> params) {
        // Role data is stored and BI is told even when no plug-in is loaded.
        FPXGameData data = new FPXGameData();
        data.roleId = value(params, "role_id");
        data.roleName = value(params, "role_name");
        data.roleLevel = value(params, "role_level");
        data.vipLevel = value(params, "vip_level");
        data.createTimeTs = value(params, "create_time");
        data.aid = value(params, "aid");
        data.serverId = value(params, "server_id");
        data.fpId = value(params, "fp_id");
        FPXData.getInstance().setGameData(data);
        FPXLogAgent.getInstance().gameStart();
        PlatformTemplate template = template("enterGame");
        if (template != null) {
            template.enterGame(data);
        }
    }

    /**
     * The cast holds because loadTemplate only keeps instances that checkClass found to be
     * PlatformTemplate subtypes. When mTemplate is null, the method logs and returns null.
     */
    private PlatformTemplate template(String api) {
        if (mTemplate == null) {
            FunLog.e("[PlatformWrapperExternal|{0}] no platform plug-in", api);
        }
        return (PlatformTemplate) mTemplate;
    }

    private static String value(Map<String, Object> params, String key) {
        Object v = params == null ? null : params.get(key);
        // Any value becomes its text form; for example, a role_level of Integer 12 becomes "12".
        // Missing keys and a null map give null.
        return v == null ? null : String.valueOf(v);
    }
}
