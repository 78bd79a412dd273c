/*
 * Sends account and payment requests to the SDK's backend and turns the JSON replies into
 * FunResult values that are handed back through FunExecutors.runOnUI. Each public method builds a
 * JSONObject from app config (BaseWrapperManager), device and user data (FPXData) and its own
 * fields. It then posts that object through buildAccountRequest or buildPaymentRequest, which
 * prefix the path with the "account" or "payment" domain. Account replies go through
 * obtainAccountApiCallback, which parses the user and branches on special codes into deletion,
 * risk-challenge, activation or logout flows. The login methods pass a RiskCallback so that a
 * passed challenge resends the same params with the ticket attached. Payment replies are handled
 * inline, and most non-success outcomes are also reported to PlatformCallback.payCallback.
 */
package com.obterex.sdk.fpx.platform.api;

import android.text.TextUtils;
import android.widget.Toast;

import com.fun.sdk.base.FunSdk;
import com.fun.sdk.base.exceptions.FunHttpException;
import com.fun.sdk.base.http.FunRequest;
import com.fun.sdk.base.http.FunResponse;
import com.fun.sdk.base.http.helper.FunHttpHelper;
import com.fun.sdk.base.http.interfaces.FunCallback;
import com.fun.sdk.base.log.FunLog;
import com.fun.sdk.base.utils.FunJson;
import com.fun.sdk.base.utils.FunLanguageUtils;
import com.fun.sdk.base.utils.FunResUtil;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.data.FPXFpId;
import com.obterex.sdk.fpx.core.data.FPXProductData;
import com.obterex.sdk.fpx.core.data.FPXUserData;
import com.obterex.sdk.fpx.core.http.FunApiError;
import com.obterex.sdk.fpx.core.http.FunResult;
import com.obterex.sdk.fpx.core.http.helper.FunRequestHelper;
import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent;
import com.obterex.sdk.fpx.core.utils.FunExecutors;
import com.obterex.sdk.fpx.core.utils.PreferenceTools;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.fpx.platform.PlatformCallback;
import com.obterex.sdk.fpx.platform.PlatformWrapperExternal;
import com.obterex.sdk.fpx.platform.bi.BIManager;
import com.obterex.sdk.fpx.platform.info.account.AccountInfo;
import com.obterex.sdk.fpx.platform.info.pay.FpxOrderInfo;
import com.obterex.sdk.fpx.platform.info.pay.FpxProduct;
import com.obterex.sdk.fpx.platform.product.ProductManager;
import com.obterex.sdk.fpx.platform.view.PlatformActivationView;
import com.obterex.sdk.fpx.platform.view.PlatformViewHelper;
import com.obterex.sdk.privacy.FPPrivacy;
import com.obterex.sdk.risk.FPRiskSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and keeps no state of its own; the shared state it reads lives in
 * singletons such as FPXData, BaseWrapperManager and the static activation code on
 * PlatformActivationView.
 */
public class PlatformApi {

    /**
     * Receives both server replies and transport failures; every call site here posts it through
     * FunExecutors.runOnUI rather than calling it on the HTTP callback's thread.
     */
    public interface ApiResultCallback<T> {
        void onResult(FunResult<T> result);
    }

    /**
     * Gets the ticket from a passed level-2 risk challenge (code 110008); the login methods
     * implement it to resend their request with that ticket.
     */
    public interface RiskCallback {
        void onLogin(String ticket);
    }

    @Deprecated
    public static void socialLogin(AccountInfo accountInfo, final ApiResultCallback<FPXUserData> callback) {
        FunLog.d("verify login platform user:" + accountInfo.toString());
        JSONObject params = new JSONObject();
        FunJson.put(params, "app_id", BaseWrapperManager.getInstance().getFpxConfig("app_id"));
        FunJson.put(params, "channel_id", BaseWrapperManager.getInstance().getFpxConfig("channel_id"));
        FunJson.put(params, "package_id", BaseWrapperManager.getInstance().getFpxConfig("package_id"));
        FunJson.put(params, "lang", FunLanguageUtils.getLocaleLang());
        // A null otherData becomes an empty map, so "data" is always sent as a JSON object rather
        // than left out.
        JSONObject jData = new JSONObject(accountInfo.otherData == null ? new HashMap() : accountInfo.otherData);
        FunJson.put(params, "data", jData);
        FunJson.put(params, "user_id", accountInfo.userId);
        FunJson.put(params, "token", accountInfo.token);
        // device_id carries the Android id, while device_uuid and device_tag both carry the same
        // deviceUUID.
        FunJson.put(params, "device_id", FPXData.getInstance().getDeviceDataNew().androidId);
        FunJson.put(params, "device_uuid", FPXData.getInstance().getDeviceDataNew().deviceUUID);
        FunJson.put(params, "device_tag", FPXData.getInstance().getDeviceDataNew().deviceUUID);
        FunJson.put(params, "device_info", FPXData.getInstance().getDeviceDataString());
        FunHttpHelper.send(buildAccountRequest("/v1/verify_login", params), obtainAccountApiCallback(callback, null));
    }

    /**
     * Channel login against /api/login using channel_uid, channel_token and channel_data; on a
     * passed risk challenge the lambda below resends the request once.
     */
    public static void socialLoginNew(AccountInfo accountInfo, final ApiResultCallback<FPXUserData> callback) {
        FunLog.d("verify login platform user:" + accountInfo.toString());
        JSONObject params = new JSONObject();
        FunJson.put(params, "app_id", BaseWrapperManager.getInstance().getFpxConfig("app_id"));
        FunJson.put(params, "channel_id", BaseWrapperManager.getInstance().getFpxConfig("channel_id"));
        FunJson.put(params, "package_id", BaseWrapperManager.getInstance().getFpxConfig("package_id"));
        FunJson.put(params, "device_id", FPXData.getInstance().getDeviceDataNew().androidId);
        FunJson.put(params, "device_uuid", FPXData.getInstance().getDeviceDataNew().deviceUUID);
        FunJson.put(params, "device_tag", FPXData.getInstance().getDeviceDataNew().deviceUUID);
        FunJson.put(params, "device_info", FPXData.getInstance().getDeviceDataString());
        FunJson.put(params, "lang", FunLanguageUtils.getLocaleLang());
        JSONObject jData = new JSONObject(accountInfo.otherData == null ? new HashMap() : accountInfo.otherData);
        FunJson.put(params, "channel_data", jData);
        FunJson.put(params, "channel_uid", accountInfo.userId);
        FunJson.put(params, "channel_token", accountInfo.token);
        // register_code is added only when the static activation code is non-empty, so a normal
        // login without an activation step sends no such key.
        if (!TextUtils.isEmpty(PlatformActivationView.mActivationCode))
            FunJson.put(params, "register_code", PlatformActivationView.mActivationCode);
        // The lambda is the RiskCallback: it adds the ticket as verify_data.rid plus
        // captcha_channel to the same params object, so every earlier field is kept. For example,
        // ticket "t1" adds {"rid":"t1"}. The retry passes a null RiskCallback, so each call
        // resends at most once.
        FunHttpHelper.send(buildAccountRequest("/api/login", params), obtainAccountApiCallback(callback, rid -> {
            // An empty or null ticket still triggers the resend, only without verify_data and
            // captcha_channel.
            if (rid != null && !rid.isEmpty()) {
                JSONObject verifyJson = new JSONObject();
                FunJson.put(verifyJson, "rid", rid);
                FunJson.put(params, "verify_data", verifyJson);
                FunJson.put(params, "captcha_channel", "sm");
            }
            FunHttpHelper.send(buildAccountRequest("/api/login", params), obtainAccountApiCallback(callback, null));
        }));
    }

    /**
     * Device-based login against /api/device_login with no channel credentials; it uses the same
     * activation-code and one-time risk retry pattern as socialLoginNew.
     */
    public static void guestLogin(final ApiResultCallback<FPXUserData> callback) {
        FunLog.d("guest login platform ");
        JSONObject params = new JSONObject();
        FunJson.put(params, "app_id", BaseWrapperManager.getInstance().getFpxConfig("app_id"));
        FunJson.put(params, "channel_id", BaseWrapperManager.getInstance().getFpxConfig("channel_id"));
        FunJson.put(params, "package_id", BaseWrapperManager.getInstance().getFpxConfig("package_id"));
        FunJson.put(params, "device_id", FPXData.getInstance().getDeviceDataNew().androidId);
        FunJson.put(params, "device_uuid", FPXData.getInstance().getDeviceDataNew().deviceUUID);
        FunJson.put(params, "device_tag", FPXData.getInstance().getDeviceDataNew().deviceUUID);
        FunJson.put(params, "device_info", FPXData.getInstance().getDeviceDataString());
        FunJson.put(params, "lang", FunLanguageUtils.getLocaleLang());
        if (!TextUtils.isEmpty(PlatformActivationView.mActivationCode))
            FunJson.put(params, "register_code", PlatformActivationView.mActivationCode);
        // Same one-time resend as in socialLoginNew: the ticket is stored in verify_data.rid, and
        // the retry carries no RiskCallback.
        FunHttpHelper.send(buildAccountRequest("/api/device_login", params), obtainAccountApiCallback(callback, rid -> {
            if (rid != null && !rid.isEmpty()) {
                JSONObject verifyJson = new JSONObject();
                FunJson.put(verifyJson, "rid", rid);
                FunJson.put(params, "verify_data", verifyJson);
                FunJson.put(params, "captcha_channel", "sm");
            }
            FunHttpHelper.send(buildAccountRequest("/api/device_login", params), obtainAccountApiCallback(callback, null));
        }));
    }


    /**
     * Looks up the user for the given channel credentials at /api/get_user; it sends no activation
     * code and passes no RiskCallback.
     */
    public static void checkChannelInfo(AccountInfo accountInfo, final ApiResultCallback<FPXUserData> callback) {
        FunLog.d("guest login platform ");
        JSONObject params = new JSONObject();
        FunJson.put(params, "app_id", BaseWrapperManager.getInstance().getFpxConfig("app_id"));
        FunJson.put(params, "channel_id", BaseWrapperManager.getInstance().getFpxConfig("channel_id"));
        FunJson.put(params, "package_id", BaseWrapperManager.getInstance().getFpxConfig("package_id"));
        FunJson.put(params, "device_id", FPXData.getInstance().getDeviceDataNew().androidId);
        FunJson.put(params, "device_uuid", FPXData.getInstance().getDeviceDataNew().deviceUUID);
        FunJson.put(params, "device_tag", FPXData.getInstance().getDeviceDataNew().deviceUUID);
        FunJson.put(params, "device_info", FPXData.getInstance().getDeviceDataString());
        FunJson.put(params, "lang", FunLanguageUtils.getLocaleLang());
        JSONObject jData = new JSONObject(accountInfo.otherData == null ? new HashMap() : accountInfo.otherData);
        FunJson.put(params, "channel_data", jData);
        FunJson.put(params, "channel_uid", accountInfo.userId);
        FunJson.put(params, "channel_token", accountInfo.token);
        FunHttpHelper.send(buildAccountRequest("/api/get_user", params), obtainAccountApiCallback(callback, null));
    }

    /**
     * Binds another channel to the logged-in account at /api/bind_upgrade. The session_key comes
     * from the current FPXData user, so a login must have filled it first. The channel_id key
     * keeps the configured channel, and the channelId argument goes to bind_channel_id.
     */
    public static void accountBind(String token, String channelUid, String channelId, JSONObject others, final ApiResultCallback<FPXUserData> callback) {
        FunLog.d("guest login platform ");
        JSONObject params = new JSONObject();
        FunJson.put(params, "app_id", BaseWrapperManager.getInstance().getFpxConfig("app_id"));
        FunJson.put(params, "channel_id", BaseWrapperManager.getInstance().getFpxConfig("channel_id"));
        FunJson.put(params, "package_id", BaseWrapperManager.getInstance().getFpxConfig("package_id"));
        FunJson.put(params, "device_id", FPXData.getInstance().getDeviceDataNew().androidId);
        FunJson.put(params, "device_uuid", FPXData.getInstance().getDeviceDataNew().deviceUUID);
        FunJson.put(params, "device_tag", FPXData.getInstance().getDeviceDataNew().deviceUUID);
        FunJson.put(params, "device_info", FPXData.getInstance().getDeviceDataString());
        FunJson.put(params, "lang", FunLanguageUtils.getLocaleLang());
        FunJson.put(params, "bind_channel_id", channelId);
        FunJson.put(params,"session_key",FPXData.getInstance().getUserData().sessionKey);
        FunJson.put(params, "bind_channel_token", token);

        FunJson.put(params, "bind_channel_uid", channelUid);
        FunJson.put(params, "bind_channel_data", others);
        FunHttpHelper.send(buildAccountRequest("/api/bind_upgrade", params), obtainAccountApiCallback(callback, null));
    }


    /**
     * Asks /api/new_user for a new fpid under the current session_key. The reply goes to
     * obtainCreateFpIdApiCallback, so none of the account special-code flows run for it.
     */
    public static void createFpId(final ApiResultCallback<FPXFpId> callback) {
        FunLog.d("createFpId");
        JSONObject params = new JSONObject();
        FunJson.put(params, "app_id", BaseWrapperManager.getInstance().getFpxConfig("app_id"));
        FunJson.put(params, "channel_id", BaseWrapperManager.getInstance().getFpxConfig("channel_id"));
        FunJson.put(params, "package_id", BaseWrapperManager.getInstance().getFpxConfig("package_id"));
        FunJson.put(params, "device_id", FPXData.getInstance().getDeviceDataNew().androidId);
        FunJson.put(params, "device_uuid", FPXData.getInstance().getDeviceDataNew().deviceUUID);
        FunJson.put(params, "device_tag", FPXData.getInstance().getDeviceDataNew().deviceUUID);
        FunJson.put(params, "device_info", FPXData.getInstance().getDeviceDataString());
        FunJson.put(params, "lang", FunLanguageUtils.getLocaleLang());
        FunJson.put(params, "session_key", FPXData.getInstance().getUserData().sessionKey);
        FunHttpHelper.send(buildAccountRequest("/api/new_user", params), obtainCreateFpIdApiCallback(callback));
    }

    /**
     * Creates a payment order for info. Player identity (channel_uid, session_key) comes from
     * FPXData, while role, server and product come from info. On success the same info object is
     * filled with the server's order data and returned.
     */
    public static void createOrder(final FpxOrderInfo info, final ApiResultCallback<FpxOrderInfo> callback) {
        JSONObject params = new JSONObject();
        FunJson.put(params, "app_id", BaseWrapperManager.getInstance().getFpxConfig("app_id"));
        FunJson.put(params, "channel_id", BaseWrapperManager.getInstance().getFpxConfig("channel_id"));
        FunJson.put(params, "sub_channel_id", BaseWrapperManager.getInstance().getFpxConfig("sub_channel_id"));
        FunJson.put(params, "package_id", BaseWrapperManager.getInstance().getFpxConfig("package_id"));
        FunJson.put(params, "device_info", FPXData.getInstance().getDeviceDataString());
        FunJson.put(params, "lang", FunLanguageUtils.getLocaleLang());
        FunJson.put(params, "channel_uid", FPXData.getInstance().getUserData().userId);
        FunJson.put(params, "session_key", FPXData.getInstance().getUserData().sessionKey);
        FunJson.put(params, "extra_data", info.getExtraData());
        FunJson.put(params, "account_id", info.getAccountId());
        FunJson.put(params, "role_id", info.getGameRoleId());
        FunJson.put(params, "server_id", info.getGameServerId());
        // fpid is sent as a JSON number. A non-numeric value such as "12a" makes Long.parseLong
        // throw; the throw is caught, fpid is left out, and the order is still sent.
        if (info.getFpid() != null && !info.getFpid().isEmpty()) {
            try {
                FunJson.put(params, "fpid", Long.parseLong(info.getFpid()));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        FunJson.put(params, "product_id", info.getProductId());
        FunJson.put(params, "channel_extra_data", info.getChannelExtraData());
        // Unlike verifyOrder and getProductList, no explicit timeout is set here, so the builder's
        // own setting applies.
        FunRequest call = buildPaymentRequest("/api/fpx_payment/create_order", params).build();
        FunHttpHelper.send(call, new FunCallback() {
            @Override
            public void onResponse(final FunResponse response) {
                FunLog.i("[FunSDKApi|createOrder] body:[{0}]", response.bodyString());
                JSONObject jsonObject = response.bodyJson();
                final int code = FunJson.optInt(jsonObject, "code");
                final String msg = FunJson.optString(jsonObject, "msg");
                // For the payment endpoints 1 means success; any other code goes to the else
                // branch with the server's code and msg.
                if (code == 1) {
                    JSONObject dataObject = FunJson.optJObject(jsonObject, "data");
                    info.setOrderId(FunJson.optString(dataObject, "order_id"));
                    info.setCurrency(FunJson.optString(dataObject, "currency"));
                    info.setAmount(FunJson.optString(dataObject, "amount"));
                    info.setAmount_fen(FunJson.optLong(dataObject, "amount_fen"));
                    // This local params shadows the request JSON only inside this block. The raw
                    // value is stored in info's other map whatever its JSON type, and is null when
                    // the key is absent.
                    Object params = dataObject.opt("params");
                    info.putOtherMap("params",params);
                    // channel_params is optional; notify_url and sign are set only when it is
                    // present.
                    JSONObject channelParams = FunJson.optJObject(dataObject, "channel_params");
                    if (channelParams != null) {
                        info.setNotifyUrl(channelParams.optString("notify_url"));
                        info.setSign(channelParams.optString("sign"));
                    }
                    // The callback is queued with runOnUI, while the success log below runs right
                    // away on this thread, so the log does not wait for the callback.
                    FunExecutors.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(new FunResult<FpxOrderInfo>(1, msg).setData(info));
                        }
                    });
                    FPXLogAgent.getInstance().orderResultSuccess(info.orderId, info.productId, info.amount);
                } else {
                    FunExecutors.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            // Code 4007 first shows a pay-tips view with the server msg and traces
                            // an anti-addiction event with the user's account and uid. Any throw
                            // there is caught, so the callback and payCallback below still run.
                            if (code == 4007) {
                                try {
                                    PlatformViewHelper.getInstance().showPayTipsView(FunSdk.getActivity(), msg);
                                    Map<String, Object> elog = new HashMap<>();
                                    elog.put("login_account", FPXData.getInstance().getUserData().accountId);
                                    elog.put("fp_uid", FPXData.getInstance().getUserData().userId);
                                    FPXLogAgent.getInstance().traceEvent("recharge_anti_addiction_kick_off", "core", elog);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                            // Here params is the outer request JSON, so payCallback receives the
                            // server code and msg together with what was sent.
                            callback.onResult(new FunResult<FpxOrderInfo>(code, msg));
                            PlatformCallback.getInstance().payCallback(code, msg, params);
                        }
                    });
                }
            }

            @Override
            public void onFailure(FunHttpException exception) {
                FunLog.e("[FunSDKApi|createOrder] failure, {0}", exception.httpInfo());
                // FunApiError turns the transport failure into a result. The caller gets it with
                // the unchanged info attached, while payCallback gets the fixed code 10301 and a
                // fixed message instead of the mapped code.
                final FunResult<FpxOrderInfo> result = FunApiError.handleFailureResponse(exception);
                FunExecutors.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result.setData(info));
                        PlatformCallback.getInstance().payCallback(10301, "下单失败", params);
                    }
                });
            }
        });
    }

    /**
     * Reports a purchase receipt for orderId to /api/fpx_payment/sdk_notify. On success the result
     * holds a new FpxOrderInfo with only the order and product ids. Server rejections also go to
     * payCallback, while transport failures go only to the callback.
     */
    public static void verifyOrder(final String productId, final String orderId, final String receipt, final ApiResultCallback<FpxOrderInfo> callback) {
        JSONObject params = new JSONObject();
        FunJson.put(params, "account_id", FPXData.getInstance().getUserData().accountId);
        FunJson.put(params, "app_id", BaseWrapperManager.getInstance().getFpxConfig("app_id"));
        FunJson.put(params, "channel_id", BaseWrapperManager.getInstance().getFpxConfig("channel_id"));
        FunJson.put(params, "sub_channel_id", BaseWrapperManager.getInstance().getFpxConfig("sub_channel_id"));
        FunJson.put(params, "package_id", BaseWrapperManager.getInstance().getFpxConfig("package_id"));
        FunJson.put(params, "device_tag", FPXData.getInstance().getDeviceDataNew().deviceUUID);
        FunJson.put(params, "lang", FunLanguageUtils.getLocaleLang());
        FunJson.put(params, "product_id", productId);
        FunJson.put(params, "order_id", orderId);
        FunJson.put(params, "receipt_data", receipt);
        FunJson.put(params, "device_info", FPXData.getInstance().getDeviceDataString());
        FunJson.put(params, "env", BaseWrapperManager.getInstance().getFpxConfig("env"));
        // Receipt checks set timeout(10000) on the builder; getProductList uses 5000.
        FunRequest call = buildPaymentRequest("/api/fpx_payment/sdk_notify", params)
                .timeout(10000)
                .build();
        FunHttpHelper.send(call, new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                FunLog.i("[FunSDKApi|verifyOrder] body:[{0}]", response.bodyString());
                JSONObject jsonObject = response.bodyJson();
                final int code = FunJson.optInt(jsonObject, "code");
                final String msg = FunJson.optString(jsonObject, "msg");
                if (code == 1) {
                    final FpxOrderInfo info = new FpxOrderInfo();
                    info.setOrderId(orderId);
                    info.setProductId(productId);
                    FunExecutors.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(new FunResult<FpxOrderInfo>(1, msg).setData(info));
                        }
                    });
                } else {
                    FunExecutors.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(new FunResult<FpxOrderInfo>(code, msg));
                            PlatformCallback.getInstance().payCallback(code, msg, params);
                        }
                    });
                }
            }

            @Override
            public void onFailure(FunHttpException exception) {
                FunLog.e("[FunSDKApi|verifyOrder] failure, {0}", exception.httpInfo());
                final FunResult<FpxOrderInfo> result = FunApiError.handleFailureResponse(exception);
                // On transport failure the result still carries the product and order ids, so the
                // caller knows which order the failure refers to; no payCallback is made on this
                // path.
                if (callback != null) {
                    final FpxOrderInfo info = new FpxOrderInfo();
                    info.productId = productId;
                    info.orderId = orderId;
                    FunExecutors.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result.setData(info));
                        }
                    });
                }
            }
        });
    }

    /**
     * Same receipt report as verifyOrder, with ids taken from orderInfo. It also sends
     * paid_currency and paid_amount from the locally known product when those are available.
     */
    public static void verifyOrderGoogle(final FpxOrderInfo orderInfo, final String receipt, final ApiResultCallback<FpxOrderInfo> callback) {
        JSONObject params = new JSONObject();
        FunJson.put(params, "account_id", FPXData.getInstance().getUserData().accountId);
        FunJson.put(params, "app_id", BaseWrapperManager.getInstance().getFpxConfig("app_id"));
        FunJson.put(params, "channel_id", BaseWrapperManager.getInstance().getFpxConfig("channel_id"));
        FunJson.put(params, "sub_channel_id", BaseWrapperManager.getInstance().getFpxConfig("sub_channel_id"));
        FunJson.put(params, "package_id", BaseWrapperManager.getInstance().getFpxConfig("package_id"));
        FunJson.put(params, "device_tag", FPXData.getInstance().getDeviceDataNew().deviceUUID);
        FunJson.put(params, "lang", FunLanguageUtils.getLocaleLang());
        FunJson.put(params, "product_id", orderInfo.getProductId());
        FunJson.put(params, "order_id", orderInfo.getOrderId());
        FunJson.put(params, "receipt_data", receipt);
        FunJson.put(params, "device_info", FPXData.getInstance().getDeviceDataString());
        FunJson.put(params, "env", BaseWrapperManager.getInstance().getFpxConfig("env"));
        // The local product lookup is keyed by orderInfo.productId. When it is missing or lacks
        // currency or amount, only an error is logged and the request goes out without the paid
        // fields.
        FPXProductData local = ProductManager.getInstance().getFPXProduct(orderInfo.productId);
        if (local == null || local.currency == null || local.amount == null) {
            FunLog.e("[verifyOrderGoogle error:]: local product is null or currency is null");
        } else {
            FunJson.put(params, "paid_currency", local.currency);
            FunJson.put(params, "paid_amount", local.amount);
        }
        FunRequest call = buildPaymentRequest("/api/fpx_payment/sdk_notify", params)
                .timeout(10000)
                .build();
        FunHttpHelper.send(call, new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                FunLog.i("[FunSDKApi|verifyOrder] body:[{0}]", response.bodyString());
                JSONObject jsonObject = response.bodyJson();
                final int code = FunJson.optInt(jsonObject, "code");
                final String msg = FunJson.optString(jsonObject, "msg");
                if (code == 1) {
                    final FpxOrderInfo info = new FpxOrderInfo();
                    info.setOrderId(orderInfo.getOrderId());
                    info.setProductId(orderInfo.getProductId());
                    FunExecutors.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(new FunResult<FpxOrderInfo>(1, msg).setData(info));
                        }
                    });
                } else {
                    FunExecutors.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(new FunResult<FpxOrderInfo>(code, msg));
                            PlatformCallback.getInstance().payCallback(code, msg, params);
                        }
                    });
                }
            }

            @Override
            public void onFailure(FunHttpException exception) {
                FunLog.e("[FunSDKApi|verifyOrder] failure, {0}", exception.httpInfo());
                final FunResult<FpxOrderInfo> result = FunApiError.handleFailureResponse(exception);
                if (callback != null) {
                    final FpxOrderInfo info = new FpxOrderInfo();
                    info.setOrderId(orderInfo.getOrderId());
                    info.setProductId(orderInfo.getProductId());
                    FunExecutors.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result.setData(info));
                        }
                    });
                }
            }
        });
    }


    /**
     * Fetches the product list, merges each entry into FPXData and stores the raw array in
     * preferences. On success or a server error the callback gets FPXData's current list; a
     * transport failure returns no list.
     */
    public static void getProductList(final ApiResultCallback<FpxProduct> callback) {
        JSONObject params = new JSONObject();
        FunJson.put(params, "app_id", BaseWrapperManager.getInstance().getFpxConfig("app_id"));
        FunJson.put(params, "channel_id", BaseWrapperManager.getInstance().getFpxConfig("channel_id"));
        FunJson.put(params, "package_id", BaseWrapperManager.getInstance().getFpxConfig("package_id"));
        FunJson.put(params, "sub_channel_id", BaseWrapperManager.getInstance().getFpxConfig("sub_channel_id"));
        FunJson.put(params, "device_info", FPXData.getInstance().getDeviceDataString());
        FunJson.put(params, "lang", FunLanguageUtils.getLocaleLang());
        FunRequest call = buildPaymentRequest("/api/fpx_payment/product_list", params)
                .timeout(5000)
                .build();
        FunHttpHelper.send(call, new FunCallback() {
            @Override
            public void onResponse(final FunResponse response) {
                FunLog.i("[FunSDKApi|getProductList] body:[{0}]", response.bodyString());
                JSONObject jsonObject = response.bodyJson();
                // The fallback is -1, so a reply without a code takes the failure branch instead
                // of being read as 0.
                final int code = FunJson.optInt(jsonObject, "code", -1);
                final String msg = FunJson.optString(jsonObject, "msg");
                JSONObject data = FunJson.optJObject(jsonObject, "data");
                final FpxProduct product = new FpxProduct();
                if (code == 1) {
                    // Each array entry is read as a string and parsed by FPXProductData.parseJson.
                    // An entry that throws JSONException is logged and skipped. For example, with
                    // three entries and one broken, two are added, yet all three raw entries are
                    // saved below.
                    if (data.has("product_list")) {
                        JSONArray array = FunJson.optJArray(data, "product_list");
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                try {
                                    String res = array.getString(i);
                                    FPXProductData productData = new FPXProductData();
                                    productData.parseJson(res);
                                    FPXData.getInstance().addProduct(productData);
                                } catch (JSONException e) {
                                    FunLog.e("[Platform|getProductList] cover fail:" + e.getMessage());
                                }
                            }
                            // product.list is whatever FPXData.getProductList returns after the
                            // additions, not only the entries from this reply.
                            product.list = FPXData.getInstance().getProductList();
                            // The raw array is stored under "fpx_product_list" only when it is
                            // non-empty, so an empty reply keeps the previously saved list.
                            PreferenceTools.saveString("fpx_product_list", array.toString());
                        } else {
                            product.list = FPXData.getInstance().getProductList();
                        }
                    } else {
                        product.list = FPXData.getInstance().getProductList();
                    }
                    if (callback != null) {
                        FunExecutors.runOnUI(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(new FunResult<FpxProduct>(1, "").setData(product));
                            }
                        });
                    }
                } else {
                    // A non-1 code still hands back FPXData's current list, but with code 10301
                    // and the server msg so callers can tell it was not refreshed.
                    product.list = FPXData.getInstance().getProductList();
                    if (callback != null) {
                        FunExecutors.runOnUI(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(new FunResult<FpxProduct>(10301, msg).setData(product));
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(FunHttpException exception) {
                FunLog.e("[FunSDKApi|getProductList] failure, {0}", exception.httpInfo());
                // On transport failure the result carries no product data.
                final FunResult<FpxProduct> result = FunApiError.handleFailureResponse(exception);
                if (callback != null) {
                    FunExecutors.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result);
                        }
                    });
                }
            }
        });
    }

    public static String sdkVersion() {
        // Returns null on every call.
        return null;
    }

    /**
     * The URL is the "account" domain string joined directly to path with no separator added, so
     * each path here starts with "/". The body is built by buildAesRequestBuilder from params.
     */
    private static FunRequest buildAccountRequest(String path, JSONObject params) {
        return FunRequestHelper.getInstance().buildAesRequestBuilder(BaseWrapperManager.getInstance().getHttpDomainUrl("account") + path, params).build();
    }

    /**
     * Returns the builder rather than a built request, so payment callers can set a timeout before
     * calling build().
     */
    private static FunRequest.Builder buildPaymentRequest(String path, JSONObject params) {
        return FunRequestHelper.getInstance().buildAesRequestBuilder(BaseWrapperManager.getInstance().getHttpDomainUrl("payment") + path, params);
    }

    /**
     * Shared reply handler for the login, lookup and bind calls. It parses the user, then on the
     * UI thread either runs a special flow for codes 200001 and 110008 through 110016 or hands
     * code, msg and user to callback. Several special flows end without calling callback; the
     * retry or re-login they start reports instead.
     */
    private static FunCallback obtainAccountApiCallback(final ApiResultCallback<FPXUserData> callback, final RiskCallback riskCallback) {
        return new FunCallback() {
            @Override
            public void onResponse(final FunResponse response) {
                FunLog.i("[FunSDKApi|obtainAccountApiCallback] body:[{0}]", response.bodyString());
                JSONObject jsonObject = response.bodyJson();
                final String msg = FunJson.optString(jsonObject, "msg");
                final int code = FunJson.optInt(jsonObject, "code");
                // parseUserFromResponse always returns an object, even when "data" is missing, so
                // data.accountId and the other reads below do not fail on a null user.
                final FPXUserData data = parseUserFromResponse(FunJson.optJObject(jsonObject, "data"));
                // With a null callback the whole reply is ignored, including the special-code UI
                // flows below.
                if (callback != null) {
                    FunExecutors.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            if (code == 200001) {
                                //注销相关
                                boolean isDelete = FPX.callBool("privacy", "hasDeleteAccount", null);
                                if (isDelete) {
                                    try {
                                        // The remaining deletion time is passed as decimal text,
                                        // for example 86400 becomes "86400". On close, -1 logs out
                                        // and starts a fresh login, 1 starts a fresh login, and
                                        // any other value returns 200001 to callback. Only that
                                        // last case calls callback.
                                        FPPrivacy.showRelieveAccountWithAccountId(data.accountId, data.sessionKey, data.deleteAccountTimeDown + "", new FPPrivacy.FPXDeleteCloseCallback() {
                                            @Override
                                            public void onClose(int result) {
                                                if (result == -1) {
                                                    PlatformWrapperExternal.getInstance().logout(null);
                                                    PlatformWrapperExternal.getInstance().login(null);
                                                } else if (result == 1) {
                                                    PlatformWrapperExternal.getInstance().login(null);
                                                } else {
                                                    callback.onResult(new FunResult<FPXUserData>(code, msg).setData(data));
                                                }
                                            }
                                        });
                                    } catch (Throwable throwable) {
                                        // If showing the dialog throws, the user sees a tip and
                                        // callback still gets 200001 with the parsed user.
                                        throwable.printStackTrace();
                                        Toast.makeText(FunSdk.getActivity(), FunResUtil.getString("fp_delete_tips_no_plugins"), Toast.LENGTH_SHORT).show();
                                        callback.onResult(new FunResult<FPXUserData>(code, msg).setData(data));
                                    }
                                } else {
                                    Toast.makeText(FunSdk.getActivity(), FunResUtil.getString("fp_delete_tips_no_plugins"), Toast.LENGTH_SHORT).show();
                                    callback.onResult(new FunResult<FPXUserData>(code, msg).setData(data));
                                }
                            } else if (code == 110008) {
                                try {
                                    // Code 110008 records the event, initialises the risk SDK and
                                    // shows a level-2 challenge. On a pass only riskCallback and
                                    // the success stat run, and callback is left to the resent
                                    // request. On a fail or a throw, callback gets 110008.
                                    BIManager.getInstance().riskRecord(110008);
                                    initRisk();
                                    FPRiskSDK.getInstance().showRiskWithLever(2, new FPRiskSDK.FPRisKChallengeCallback() {
                                        @Override
                                        public void onChallengeResult(int result, String ticket) {
                                            if (result == 1) {
                                                if (riskCallback != null) {
                                                    // With a null riskCallback, as in socialLogin,
                                                    // checkChannelInfo and accountBind, a passed
                                                    // challenge calls nothing beyond the success stat.
                                                    riskCallback.onLogin(ticket);
                                                }
                                                BIManager.getInstance().riskVerification(true);
                                            } else {
                                                BIManager.getInstance().riskVerification(false);
                                                //statistics 风控结束 failed
                                                callback.onResult(new FunResult<FPXUserData>(code, msg).setData(data));
                                            }
                                        }
                                    });
                                } catch (Throwable throwable) {
                                    throwable.printStackTrace();
                                    BIManager.getInstance().riskVerification(false);
                                    Toast.makeText(FunSdk.getActivity(), FunResUtil.getString("fp_risk_tips_no_plugins"), Toast.LENGTH_SHORT).show();
                                    callback.onResult(new FunResult<FPXUserData>(code, msg).setData(data));
                                }
                            } else if (code == 110009) {
                                try {
                                    // Code 110009 shows a level-3 challenge whose result handler
                                    // is empty, so callback is called only when starting the
                                    // challenge throws.
                                    BIManager.getInstance().riskRecord(110009);
                                    initRisk();
                                    FPRiskSDK.getInstance().showRiskWithLever(3, new FPRiskSDK.FPRisKChallengeCallback() {
                                        @Override
                                        public void onChallengeResult(int result, String ticket) {

                                        }
                                    });
                                } catch (Throwable throwable) {
                                    callback.onResult(new FunResult<FPXUserData>(code, msg).setData(data));
                                }
                            } else if (code == 110010) {
                                // Code 110010 shows the server msg and logs out; callback is
                                // called only if that throws.
                                try {
                                    Toast.makeText(FunSdk.getActivity(), msg, Toast.LENGTH_SHORT).show();
                                    PlatformWrapperExternal.getInstance().logout(null);
                                } catch (Throwable throwable) {
                                    callback.onResult(new FunResult<FPXUserData>(code, msg).setData(data));
                                }
                            } else if (code == 110011) {
                                // Code 110011 closes and reopens the activation view so a new code
                                // can be entered; callback is called only if that throws.
                                try {
                                    // reopen the activation view
                                    PlatformActivationView.closeView();
                                    PlatformActivationView.showView();
                                } catch (Throwable throwable) {
                                    callback.onResult(new FunResult<FPXUserData>(code, msg).setData(data));
                                }
                            } else if (code == 110012 || code == 110013 ||
                                    code == 110014 || code == 110015 || code == 110016) {
                                // Codes 110012 through 110016 only show the server msg as a toast;
                                // callback is not called for them.
                                Toast.makeText(FunSdk.getActivity(), msg, Toast.LENGTH_SHORT).show();
                            } else {
                                // Any other code, success included, closes the activation view
                                // when a code was entered. The static code itself is not cleared
                                // here, so later logins keep sending it as register_code.
                                if (!TextUtils.isEmpty(PlatformActivationView.mActivationCode)) {
                                    //激活码相关
                                    PlatformActivationView.closeView();
                                }
                                callback.onResult(new FunResult<FPXUserData>(code, msg).setData(data));
                            }

                        }
                    });
                }
            }

            @Override
            public void onFailure(FunHttpException exception) {
                FunLog.e("[FunSDKApi|obtainAccountApiCallback] failure, {0}", exception.httpInfo());
                // Transport failures skip every special-code branch; the mapped result carries no
                // user data.
                final FunResult<FPXUserData> result = FunApiError.handleFailureResponse(exception);
                if (callback != null) {
                    FunExecutors.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result);
                        }
                    });
                }
            }
        };
    }

    /**
     * Runs before every challenge and reads risk_sm_app_id and risk_sm_organization from the
     * "account" domain config, with fixed literal fallbacks when those keys are missing. Note the
     * SDK call takes organization first and appId second.
     */
    private static void initRisk() {
        JSONObject cfgAccount = BaseWrapperManager.getInstance().getHttpDomainConfig("account");
        String appId = FunJson.optString(cfgAccount, "risk_sm_app_id", "YOUR_RISK_APP_ID");
        String organization = FunJson.optString(cfgAccount, "risk_sm_organization", "YOUR_RISK_ORGANIZATION");
        FPRiskSDK.getInstance().initWithOrganization(organization, appId);
    }

    /**
     * Parses the new-fpid reply. The result carries the server code as is, and resultJson keeps
     * the whole data object as text (null when the reply has none).
     */
    private static FunCallback obtainCreateFpIdApiCallback(final ApiResultCallback<FPXFpId> callback) {
        return new FunCallback() {
            @Override
            public void onResponse(final FunResponse response) {
                FunLog.i("[FunSDKApi|obtainAccountApiCallback] body:[{0}]", response.bodyString());
                JSONObject jsonObject = response.bodyJson();
                // None of the special-code flows of obtainAccountApiCallback apply here, so codes
                // such as 110008 reach the caller as plain results.
                final int code = FunJson.optInt(jsonObject, "code");
                final String msg = FunJson.optString(jsonObject, "msg");
                JSONObject data = FunJson.optJObject(jsonObject, "data");
                final FPXFpId fpId = new FPXFpId();
                fpId.fp_id = FunJson.optLong(data, "fpid");
                fpId.ticket = FunJson.optString(data, "ticket");
                fpId.resultJson = data == null ? null : data.toString();
                // With a null callback the parsed fpid is dropped; nothing else is stored from
                // this reply.
                if (callback != null) {
                    FunExecutors.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(new FunResult<FPXFpId>(code, msg).setData(fpId));
                        }
                    });
                }
            }

            @Override
            public void onFailure(FunHttpException exception) {
                FunLog.e("[FunSDKApi|obtainAccountApiCallback] failure, {0}", exception.httpInfo());
                final FunResult<FPXFpId> result = FunApiError.handleFailureResponse(exception);
                if (callback != null) {
                    FunExecutors.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result);
                        }
                    });
                }
            }
        };
    }

    /**
     * Maps the reply's data object onto a new FPXUserData. A null data makes the first optString
     * throw, which is caught, and an empty user is returned. A throw partway through keeps the
     * fields set so far and leaves the rest at their defaults.
     */
    private static FPXUserData parseUserFromResponse(JSONObject data) {
        FPXUserData user = new FPXUserData();
        try {
            user.userId = data.optString("channel_uid");
            user.accountId = data.optString("account_id");
            user.ticket = data.optString("ticket");
            user.currentFpId = data.optLong("current_fpid");
            user.isNew = data.optBoolean("is_new");
            user.sessionKey = data.optString("session_key");
            // account_create_ts and delete_time_left are assigned only when present, so a reply
            // without them leaves FPXUserData's defaults in place instead of writing 0.
            if (data.has("account_create_ts")) {
                user.userIdCreateTs = data.optLong("account_create_ts");
            }
            if (data.has("delete_time_left")) {
                user.deleteAccountTimeDown = data.optLong("delete_time_left");
            }
            JSONArray array = data.optJSONArray("fpid_list");
            List<Long> fpIdList = new ArrayList<Long>();
            if (array != null) {
                // org.json's optLong turns each element into a long, with 0 for values it cannot
                // convert; for example [101,"102","x"] becomes [101,102,0]. A missing fpid_list
                // gives an empty list, not null.
                for (int i = 0, size = array.length(); i < size; i += 1) {
                    fpIdList.add(array.optLong(i));
                }
            }
            user.fpIdList = fpIdList;
            // loginData keeps the whole data object as JSON text, including keys not mapped above.
            user.loginData = data.toString();
        } catch (Exception e) {
            FunLog.e("[FPXApi|parseUserFromResponse] parse user info failed", e);
        }
        return user;
    }

}
