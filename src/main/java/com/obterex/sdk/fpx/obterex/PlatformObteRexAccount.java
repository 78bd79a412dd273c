/*
 * Connects the ObteRex account service to the FPX platform layer through one shared instance.
 * attachBaseContext parses the configuration into a Config, and init passes that Config to
 * ObteRexID and registers its delegate and callbacks; setLang and uploadConfig change values and
 * then repeat the same setup. Login, logout and account switching go through ObteRexID or
 * PlatformApi, report to the game through PlatformCallback, and store the returned user data in
 * FPXData on success. The type of the last login is kept under one preference key. It decides the
 * next login path, the ids passed to the user center and the account type returned by
 * getAccountInfo.
 */
package com.obterex.sdk.fpx.obterex;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.fun.sdk.base.FunSdk;
import com.fun.sdk.base.log.FunLog;
import com.fun.sdk.base.utils.FunBiUtils;
import com.fun.sdk.base.utils.FunDevice;
import com.fun.sdk.base.utils.FunIOUtil;
import com.fun.sdk.base.utils.FunJson;
import com.fun.sdk.base.utils.FunLanguageUtils;
import com.obterex.sdk.account.FPAccountAreaEnum;
import com.obterex.sdk.account.FPInfo;
import com.obterex.sdk.account.ObteRexID;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.callback.FPAccountVerifyCallback;
import com.obterex.sdk.account.delegate.FPXDelegate;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.core.base.ActivityStackManager;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.data.FPXGameData;
import com.obterex.sdk.fpx.core.data.FPXUserData;
import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent;
import com.obterex.sdk.fpx.core.utils.FunSPUtil;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.fpx.platform.PlatformCallback;
import com.obterex.sdk.fpx.platform.PlatformTemplate;
import com.obterex.sdk.fpx.platform.api.PlatformApi;
import com.obterex.sdk.fpx.platform.info.account.AccountInfo;
import com.obterex.sdk.fpx.platform.view.PlatformViewHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformObteRexAccount extends PlatformTemplate {
    /**
     * Created eagerly. The constructor is private, so getInstance is the only way to reach it.
     */
    private static final PlatformObteRexAccount sInstance = new PlatformObteRexAccount();

    /**
     * Preference key holding the last login type, 1, 2 or 3. Every reader passes -1 as the default
     * for when nothing is stored yet.
     */
    private static final String SP_LOGIN_TYPE_LAST = "SP_LOGIN_TYPE_LAST";
    private static final int LOGIN_TYPE_GUEST = 1;
    private static final int LOGIN_TYPE_OBTEREX = 2;
    private static final int LOGIN_TYPE_SWITCH_ACCOUNT = 3;

    public static PlatformObteRexAccount getInstance() {
        return sInstance;
    }

    private PlatformObteRexAccount() {
        FunLog.d("---------- PlatformObteRexAccount ----------");
    }

    @Override
    public String getPlatformName() {
        return "ObteRex-Account-Global";
    }

    @Override
    public String getPlatformVersion() {
        return "1.0.1";
    }


    /**
     * Top activity captured at the end of init. It is the context for every preference read and
     * write and for the exit view, so it must be set before login or logout.
     */
    private Activity mActivity;
    /**
     * Stays null when parseConfig returns early in pay-only mode. Later methods read its fields
     * directly, so they depend on it having been built.
     */
    private Config platformConfig;

    @Override
    public void attachBaseContext(Context context, String config) {
        FunLog.d("[PlatformObteRexAccount|attachBaseContext] {0}", config);
        parseConfig(config);
    }

    private void parseConfig(String config) {
        try {
            JSONObject rootObject = FunJson.toJObject(config);
            String appSdkUseType = FunJson.optString(rootObject, "sdk_type");
            // In pay-only mode no Config is built and none of the account settings below are read.
            if (appSdkUseType.equals("ChannelUseTypeOnlyPay")) {
                return;
            }
            platformConfig = new Config();
            // Secret, key, IV, version and the sm ids all come from the "fp_account" domain
            // config, and the passport URL from that domain's URL.
            JSONObject service = BaseWrapperManager.getInstance().getHttpDomainConfig("fp_account");
            platformConfig.appSecret = FunJson.optString(service, "api_secret");
            platformConfig.apiKey = FunJson.optString(service, "api_key");
            // Only api_iv gets an explicit empty default. obteRexUserCenterInit encodes it to
            // bytes.
            platformConfig.apiIV = FunJson.optString(service, "api_iv", "");
            platformConfig.apiVersion = FunJson.optString(service, "api_version");
            platformConfig.smVAppId = FunJson.optString(service, "sm_app_id");
            platformConfig.smVOrganization = FunJson.optString(service, "sm_organization");
            platformConfig.passportUrl = BaseWrapperManager.getInstance().getHttpDomainUrl("fp_account");
            // The "extr" block of the raw config supplies the language and the quick-login flag. A
            // flag of 1 makes a first login with no stored history a guest login.
            JSONObject extr = FunJson.optJObject(rootObject, "extr");
            platformConfig.lang = FunJson.optString(extr, "lang");
            platformConfig.isOpenQuickLogin = FunJson.optInt(extr, "is_open_quick_login", 0);

            JSONObject helpCenter = BaseWrapperManager.getInstance().getHttpDomainConfig("help_center");
            platformConfig.helpCenterUrl = BaseWrapperManager.getInstance().getHttpDomainUrl("help_center");
            platformConfig.helpCenterAppId = FunJson.optString(helpCenter, "api_app_id");
            platformConfig.helpCenterSecretKey = FunJson.optString(helpCenter, "api_secret_key");
        } catch (Throwable e) {
            // A parse failure is reported as init error 10200 with the exception message. Fields
            // assigned before the failure keep their values.
            PlatformCallback.getInstance().initCallback(10200, String.format("配置参数解析错误：%s", e.getMessage()));
        }
    }

    /**
     * Pushes the current platformConfig into ObteRexID and registers the delegate and callbacks.
     * setLang and uploadConfig call it again, so each call registers them afresh.
     */
    private void obteRexUserCenterInit() {
        // 初始化
        try {
            FPInfo info = new FPInfo();
            // The FPX app_id is turned into a String here. Any exception in this block is caught
            // below and reported as 10200.
            info.AppId = BaseWrapperManager.getInstance().getFpxConfig("app_id").toString();
            info.AppSecret = platformConfig.appSecret;
            info.ApiKey = platformConfig.apiKey;
            // The IV is passed to ObteRexID as UTF-8 bytes.
            info.ApiIV = platformConfig.apiIV.getBytes(FunIOUtil.UTF8_CHARSET);
            info.ApiVersion = platformConfig.apiVersion;
            // The language sent to ObteRexID comes from the device-locale helper, not from
            // platformConfig.lang.
            info.lang = FunLanguageUtils.getLocaleLang();
            info.ServerUrl = platformConfig.passportUrl;
            info.SmVAppid = platformConfig.smVAppId;
            info.SmVOrganization = platformConfig.smVOrganization;

            info.gameArea = FPAccountAreaEnum.GLOBAL;
            info.fpDeviceId = FunDevice.getFpDeviceId();
            info.fpDeviceToken = FunDevice.getFpDeviceToken();
            // These three switches let ObteRexID offer account switching, guest login and account
            // deletion. The delegate and the two callbacks registered below handle each of those
            // actions.
            info.isOpenSwitch = true;
            info.isOpenGuest = true;
            info.isDeleteAccountEnable = true;
            ObteRexID.getInstance().init(info);

            ObteRexID.getInstance().setAccountDelegate(new FPXDelegate() {
                @Override
                public void checkAccountState(FPUser user, FPXDelegate.FPXDelegateCallback callback) {
                    checkChannelInfo(user, callback);
                }

                @Override
                public void guestLogin() {
                    // A guest login requested while the last login was a ObteRex account is
                    // handled as an account switch. The game then gets a logout callback, not a
                    // login callback.
                    int lastLoginType = FunSPUtil.getInt(mActivity, SP_LOGIN_TYPE_LAST, -1);
                    PlatformObteRexAccount.this.guestLogin(lastLoginType == LOGIN_TYPE_OBTEREX);
                }
            });
            // A delete-account request is forwarded to the "privacy" module's "deleteAccount"
            // action with no arguments.
            ObteRexID.getInstance().attachDeleteAccountCallback(() -> FPX.call("privacy", "deleteAccount", null));
            // A successful switch goes to switchAccount. onFail is empty, so a failed switch sends
            // the game nothing.
            ObteRexID.getInstance().attachSwitchCallback(new FPAccountVerifyCallback() {
                @Override
                public void onSuccess(FPUser user) {
                    PlatformObteRexAccount.this.switchAccount(user);
                }

                @Override
                public void onFail(int code) {
                }
            });
            // Forwards SDK analytics events to FPXLogAgent. Each top-level key of the JSON params
            // is copied into a Map, and nested values stay JSON objects.
            FunSdk.setBiInterface((eventCode, paramsJson) -> {
                Map<String, Object> logParams = new HashMap<>();
                JSONObject jParams = FunJson.toJObject(paramsJson);
                Iterator<String> iKeys = jParams.keys();
                while (iKeys.hasNext()) {
                    String k = iKeys.next();
                    logParams.put(k, jParams.opt(k));
                }
                FPXLogAgent.getInstance().traceEvent(eventCode, logParams);
            });
        } catch (Throwable e) {
            // This catch also covers calls from setLang and uploadConfig, so a failed setup after
            // the first one is still reported through the init callback.
            PlatformCallback.getInstance().initCallback(10200, String.format("配置参数解析错误：%s", e.getMessage()));
        }
    }


    @Override
    public void init() {
        // Order matters: ObteRexID is set up before mActivity is captured. Failures in setup are
        // reported through their own 10200 callback and are not thrown, so the success callback
        // below always follows.
        super.init();
        obteRexUserCenterInit();
        helpCenterInit();
        mActivity = ActivityStackManager.getInstance().getTopActivity();
        PlatformCallback.getInstance().initCallback(1, "ok");
    }


    /**
     * 设置语言
     *
     * @param params 参数
     */
    @Override
    public void setLang(Map<String, Object> params) {
        super.setLang(params);
        // A missing key or a null value leaves the current language unchanged.
        if (params.containsKey("lang")) {
            Object lang = params.get("lang");
            if (lang != null) {
                platformConfig.lang = lang.toString();
            }
        }
        // Re-runs the full ObteRexID setup after a language change.
        obteRexUserCenterInit();
    }

    /**
     * 服务器配置信息
     *
     * @param params 参数
     */
    public void uploadConfig(Map<String, Object> params) {
        // Each key below replaces its setting only when present with a non-null value; any other
        // entry leaves the current value as it is.
        if (params.containsKey("api_iv")) {
            Object apiIV = params.get("api_iv");
            if (apiIV != null) {
                platformConfig.apiIV = apiIV.toString();
            }
        }
        if (params.containsKey("api_key")) {
            Object apiKey = params.get("api_key");
            if (apiKey != null) {
                platformConfig.apiKey = apiKey.toString();
            }
        }
        if (params.containsKey("api_version")) {
            Object apiVersion = params.get("api_version");
            if (apiVersion != null) {
                platformConfig.apiVersion = apiVersion.toString();
            }
        }
        if (params.containsKey("api_secret")) {
            Object apiSecret = params.get("api_secret");
            if (apiSecret != null) {
                platformConfig.appSecret = apiSecret.toString();
            }
        }
        if (params.containsKey("passport_url")) {
            Object passportUrl = params.get("passport_url");
            if (passportUrl != null) {
                platformConfig.passportUrl = passportUrl.toString();
            }
        }
        if (params.containsKey("lang")) {
            Object lang = params.get("lang");
            if (lang != null) {
                platformConfig.lang = lang.toString();
            }
        }
        if (params.containsKey("sm_app_id")) {
            Object smAppId = params.get("sm_app_id");
            if (smAppId != null) {
                platformConfig.smVAppId = smAppId.toString();
            }
        }

        if (params.containsKey("sm_organization")) {
            Object smOrganization = params.get("sm_organization");
            if (smOrganization != null) {
                platformConfig.smVOrganization = smOrganization.toString();
            }
        }
        // Re-initialises ObteRexID so the overridden values are used.
        obteRexUserCenterInit();
    }


    /**
     * 登录
     *
     * @param params 参数
     */
    @Override
    public void login(Map<String, Object> params) {
        // Example: after logout the stored type is 3, so ObteRex login runs. On a first run with
        // is_open_quick_login 1, guest login runs instead.
        FunLog.d("[PlatformObteRexAccount|login] {0}" + params);
        // Stored ObteRex or switch-account history goes to ObteRex login, and guest history goes
        // to guest login. With no history (-1), the quick-login flag decides.
        int lastLoginType = FunSPUtil.getInt(mActivity, SP_LOGIN_TYPE_LAST, -1);
        if (lastLoginType == LOGIN_TYPE_OBTEREX) {
            this.obteRexLogin();
        } else if (lastLoginType == LOGIN_TYPE_GUEST) {
            this.guestLogin(false);
        } else if (lastLoginType == LOGIN_TYPE_SWITCH_ACCOUNT) {
            this.obteRexLogin();
        } else {
            if (platformConfig.isOpenQuickLogin == 1) {
                this.guestLogin(false);
            } else {
                this.obteRexLogin();
            }
        }
    }

    private void guestLogin(boolean isSwitchAccount) {
        // The guest request starts 500 ms later on a Handler bound to the calling thread's Looper,
        // so this must be called from a thread that has one.
        new Handler().postDelayed(() -> PlatformApi.guestLogin(result -> {
            if (result.code == 1) {
                JSONObject loginData = null;
                try {
                    // If the login data is not valid JSON, loginData stays null and success is
                    // still reported with null data.
                    loginData = new JSONObject(result.data.loginData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Stored before the callbacks so the next login takes the guest path.
                FunSPUtil.putInt(mActivity, SP_LOGIN_TYPE_LAST, LOGIN_TYPE_GUEST);
                // When switching, the logout callback is sent before the user data is updated. A
                // normal login updates the data first, so the game can read it inside the login
                // callback.
                if (isSwitchAccount) {
                    PlatformCallback.getInstance().logoutCallback(1, "logout success");
                    FPXData.getInstance().updateUserData(result.data);
                } else {
                    FPXData.getInstance().updateUserData(result.data);
                    PlatformCallback.getInstance().loginCallback(1, result.msg, loginData);
                }
            } else {
                // A failure is always reported as a login failure (10107), even during a switch.
                PlatformCallback.getInstance().loginCallback(10107, "游客账号登录失败，请重试", null);
            }
        }), 500);
    }

    private void obteRexLogin() {
        ObteRexID.getInstance().login(new FPAccountVerifyCallback() {
            @Override
            public void onSuccess(FPUser user) {
                // isSwitchAccount is false here, so a successful session is always reported as a
                // login.
                PlatformObteRexAccount.this.socialLogin(false, user);
            }

            @Override
            public void onFail(int code) {
                // Every ObteRex login failure code is reported as a cancellation, 10100.
                PlatformCallback.getInstance().loginCallback(10100, "渠道账号登录取消", null);
            }
        });
    }

    /**
     * Exchanges a ObteRex session for platform user data. As in guestLogin, isSwitchAccount
     * selects a logout callback over a login callback.
     */
    private void socialLogin(boolean isSwitchAccount, FPUser user) {
        AccountInfo account = new AccountInfo();
        // The ObteRex uid becomes the channel user id, and the session key is used as the token.
        account.userId = String.valueOf(user.fpUid);
        account.token = user.sessionKey;
        PlatformApi.socialLoginNew(account, result -> {
            if (result.code == 1) {
                JSONObject loginData = null;
                try {
                    loginData = new JSONObject(result.data.loginData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Saved for both plain logins and switches, which sends the next login and
                // user-center call down the ObteRex path.
                FunSPUtil.putInt(mActivity, SP_LOGIN_TYPE_LAST, LOGIN_TYPE_OBTEREX);
                if (isSwitchAccount) {
                    PlatformCallback.getInstance().logoutCallback(1, "logout success");
                    FPXData.getInstance().updateUserData(result.data);
                } else {
                    FPXData.getInstance().updateUserData(result.data);
                    PlatformCallback.getInstance().loginCallback(1, result.msg, loginData);
                }
            } else {
                // A failure is reported as login error 10108 with the server's message, even when
                // isSwitchAccount is true.
                PlatformCallback.getInstance().loginCallback(10108, result.msg, null);
            }
        });
    }

    public String getAccountInfo(Map<String, Object> params) {
        JSONObject jsonObject = new JSONObject();
        FPXUserData userData = FPXData.getInstance().getUserData();
        FunJson.put(jsonObject, "app_id", BaseWrapperManager.getInstance().getFpxConfig("app_id"));
        FunJson.put(jsonObject, "channel_id", BaseWrapperManager.getInstance().getFpxConfig("channel_id"));
        FunJson.put(jsonObject, "package_id", BaseWrapperManager.getInstance().getFpxConfig("package_id"));
        FunJson.put(jsonObject, "channel_uid", userData.userId);
        FunJson.put(jsonObject, "account_id", userData.accountId);
        // account_type is the raw stored login type. For example, a device that last used guest
        // login returns 1, and one that has never logged in returns -1.
        FunJson.put(jsonObject, "account_type", FunSPUtil.getInt(mActivity, SP_LOGIN_TYPE_LAST, -1));
        return jsonObject.toString();
    }

    private void switchAccount(FPUser user) {
        // formAction 1 binds the ObteRex account to the current user instead of logging in. Any
        // other value performs a switch through socialLogin.
        if (user.formAction == 1) {
            // The bind uses the fixed channel "fp_account_cn" and an empty extra JSON object.
            PlatformApi.accountBind(user.sessionKey, String.valueOf(user.fpUid), "fp_account_cn", new JSONObject(),
                    result -> {
                        if (result.code == 1) {
                            FunSPUtil.putInt(mActivity, SP_LOGIN_TYPE_LAST, LOGIN_TYPE_OBTEREX);
                            FPXData.getInstance().updateUserData(result.data);
                            // After a successful bind the stored type is now ObteRex, so reopening
                            // the user center passes the real user and player ids.
                            openUserCenter(new HashMap<>());
                        }
                        // Runs for both outcomes: "1" on code 1, otherwise "0", with the current
                        // role name and role id.
                        FunBiUtils.bindResult(String.valueOf(user.fpUid), FPXData.getInstance().getGameData().roleName, FPXData.getInstance().getGameData().roleId, result.code == 1 ? "1" : "0", result.msg);
                    });
        } else {
            socialLogin(true, user);
        }
    }

    /**
     * 登出
     */
    @Override
    public void logout() {
        FunLog.i("[PlatformObterex|logout]");
        // Storing switch-account sends the next login straight to ObteRex login, never to guest or
        // quick login.
        FunSPUtil.putInt(mActivity, SP_LOGIN_TYPE_LAST, LOGIN_TYPE_SWITCH_ACCOUNT);
        ObteRexID.getInstance().logout();
        PlatformCallback.getInstance().logoutCallback(1, "logout success");
    }

    /**
     * 支付
     */
    @Override
    public void pay(float price, String productId, String productName, String productDesc, String customData) {

    }

    /**
     * 退出 SDK
     */
    @Override
    public void exit() {
        // The exit callback is sent from the listener given to the exit view, not directly by this
        // method.
        PlatformViewHelper.getInstance().showExitView(mActivity, view -> PlatformCallback.getInstance().exitCallback(1, "ok"));
    }

    /**
     * 打开用户中心
     *
     * @param params 参数
     */
    @Override
    public void openUserCenter(Map<String, Object> params) {
        FunLog.i("[PlatformObterex|openUserCenter]");
        // For example, with stored type 1 or 3, or no history, the user center opens with -1 for
        // both ids.
        int lastLoginType = FunSPUtil.getInt(mActivity, SP_LOGIN_TYPE_LAST, -1);
        // Only ObteRex logins pass real ids. If either id fails to parse, the user center is not
        // opened.
        if (lastLoginType == LOGIN_TYPE_OBTEREX) {
            try {
                // Both ids arrive as Strings. A value such as "" or a non-numeric one throws
                // NumberFormatException, which is caught below.
                long userId = Long.parseLong(FPXData.getInstance().getUserData().userId);
                long playerId = Long.parseLong(FPXData.getInstance().getGameData().fpId);
                ObteRexID.getInstance().openUserCenter(userId, playerId);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else {
            ObteRexID.getInstance().openUserCenter(-1, -1);
        }
    }

    /**
     * 是否支持用户中心
     *
     * @param params 参数
     */
    @Override
    public boolean hasUserCenter(Map<String, Object> params) {
        return true;
    }


    /**
     * Answers ObteRexID's account-state query. Code 1 reports true; 110003 (not bound) or any
     * failure reports false. Each answer carries the current role name, or empty if it is null.
     */
    private void checkChannelInfo(FPUser user, FPXDelegate.FPXDelegateCallback delegateCallback) {
        AccountInfo account = new AccountInfo();
        account.userId = String.valueOf(user.fpUid);
        account.token = user.sessionKey;
        PlatformApi.checkChannelInfo(account, result -> {
            if (result.code == 1) {
                // With a null delegate callback the API call still runs, but its result is
                // dropped.
                if (delegateCallback != null) {
                    String roleNickname = FPXData.getInstance().getGameData().roleName;
                    if (roleNickname == null) {
                        roleNickname = "";
                    }
                    Map<String, String> map = new HashMap<>();
                    map.put("role_nickname", roleNickname);
                    delegateCallback.onResult(true, map);
                }
            } else {
                if (delegateCallback != null) {
                    String roleNickname = FPXData.getInstance().getGameData().roleName;
                    if (roleNickname == null) {
                        roleNickname = "";
                    }
                    Map<String, String> map = new HashMap<>();
                    map.put("role_nickname", roleNickname);
                    delegateCallback.onResult(false, map);
                }
            }
        });
    }

    /**
     * 帮助中心初始化
     */
    private void helpCenterInit() {
    }

    /**
     * 是否支持帮助中心
     *
     * @param params 参数
     */
    @Override
    public boolean hasHelpCenter(Map<String, Object> params) {
        return true;
    }

    /**
     * 打开帮助中心
     *
     * @param params 参数
     */
    @Override
    public void openHelpCenter(Map<String, Object> params) {
        super.openHelpCenter(params);

    }

    @Override
    public void enterGame(FPXGameData params) {

    }

    public void getHelpCenterUnread(Map<String, Object> params) {

    }
}
