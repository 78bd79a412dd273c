/*
 * Sends push-registration requests to the server at FcmPushConfig.serverUrl. Device-token
 * registration, topic subscription and topic unsubscription each start from the shared
 * app_id/user_id parameters, add their own fields, POST the JSON, and answer once the HTTP call
 * completes through the caller's ResultCallback. Any response reaching onResponse becomes a
 * PushResult built from "ok" without reading the body. Failures go through handleFailureResponse,
 * which takes code and msg from a structured JSON error body when present and otherwise uses a
 * fixed code. FcmPushConfig values are read at call time, so they must be set before any request.
 */
package com.obterex.sdk.push.utils;

import com.fun.sdk.base.exceptions.FunHttpException;
import com.fun.sdk.base.http.FunRequest;
import com.fun.sdk.base.http.FunRequestBody;
import com.fun.sdk.base.http.FunResponse;
import com.fun.sdk.base.http.helper.FunHttpHelper;
import com.fun.sdk.base.http.interfaces.FunCallback;
import com.fun.sdk.base.utils.FunDevice;
import com.fun.sdk.base.utils.FunJson;
import com.obterex.sdk.FcmPushConfig;
import com.obterex.sdk.push.fcm.PushResult;
import com.obterex.sdk.push.listener.ResultCallback;

import java.util.List;

import org.json.JSONObject;

public class PushServerAPI {
    /**
     * The callback is used without a null check in both branches, so callers must pass one.
     */
    public static void registerDeviceToken(String token, final ResultCallback<PushResult<Void>> callback) {
        JSONObject params = getPushParams();
        FunJson.put(params, "device_token", token);
        FunJson.put(params, "lang", FcmPushConfig.lang);
        // The channel field is always the literal "gcm", whatever the device type reported on the
        // next line.
        FunJson.put(params, "channel", "gcm");
        FunJson.put(params, "device_type", FunDevice.getDeviceType());

        FunRequestBody requestBody = FunRequestBody.createJsonBody(params.toString());
        FunHttpHelper.send(new FunRequest.Builder()
                        .post(requestBody)
                        .url(FcmPushConfig.serverUrl + "/api/register")
                        .build(),
                new FunCallback() {
                    @Override
                    public void onResponse(FunResponse response) {
                        // The response body is never inspected here, so any reply routed to
                        // onResponse counts as success.
                        PushResult<Void> result = new PushResult<>("ok");
                        callback.onResult(result);
                    }

                    @Override
                    public void onFailure(FunHttpException httpError) {
                        PushResult<Void> result = handleFailureResponse(httpError);
                        callback.onResult(result);
                    }
                }
        );
    }

    public static void subscribeTopics(final List<String> topics, final ResultCallback<PushResult<Void>> callback) {
        JSONObject params = getPushParams();
        // Subscribe and unsubscribe send the same body shape; only the URL path differs.
        FunJson.put(params, "topics", topics);
        FunRequestBody requestBody = FunRequestBody.createJsonBody(params.toString());
        FunHttpHelper.send(new FunRequest.Builder()
                        .post(requestBody)
                        .url(FcmPushConfig.serverUrl + "/api/subscribe")
                        .build(),
                new FunCallback() {
                    @Override
                    public void onResponse(FunResponse response) {
                        PushResult<Void> result = new PushResult<>("ok");
                        callback.onResult(result);
                    }

                    @Override
                    public void onFailure(FunHttpException httpError) {
                        PushResult<Void> result = handleFailureResponse(httpError);
                        callback.onResult(result);
                    }
                }
        );
    }

    public static void unsubscribeTopics(final List<String> topics, final ResultCallback<PushResult<Void>> callback) {
        JSONObject params = getPushParams();
        FunJson.put(params, "topics", topics);
        FunRequestBody requestBody = FunRequestBody.createJsonBody(params.toString());
        FunHttpHelper.send(new FunRequest.Builder()
                        .post(requestBody)
                        .url(FcmPushConfig.serverUrl + "/api/unsubscribe")
                        .build(),
                new FunCallback() {
                    @Override
                    public void onResponse(FunResponse response) {
                        PushResult<Void> result = new PushResult<>("ok");
                        callback.onResult(result);
                    }

                    @Override
                    public void onFailure(FunHttpException httpError) {
                        PushResult<Void> result = handleFailureResponse(httpError);
                        callback.onResult(result);
                    }
                }
        );
    }

    /**
     * A fresh object is built on every call, so fields one request adds never leak into another.
     */
    public static JSONObject getPushParams() {
        JSONObject params = new JSONObject();
        FunJson.put(params, "app_id", FcmPushConfig.appId);
        FunJson.put(params, "user_id", FcmPushConfig.userId);
        return params;
    }

    /**
     * 服务器错误标准协议，返回错误格式的数据
     */
    public static boolean isParseErr(FunHttpException exception) {
        int httpCode = exception.httpCode();
        // Only 400, 403 and 500 are treated as carrying a structured error, so a 404 with a JSON
        // body still returns false.
        if (httpCode != 400 && httpCode != 403 && httpCode != 500) return false;

        if (exception.bodyString() == null) {
            return false;
        }
        // The check only looks at the first and last characters: a body like {"code":5,"msg":"x"}
        // passes, while an HTML page, an empty string or JSON with trailing whitespace fails.
        return exception.bodyString().startsWith("{") && exception.bodyString().endsWith("}");
    }

    public static <T> PushResult<T> handleFailureResponse(FunHttpException exception) {
        PushResult<T> result = new PushResult<>();
        if (isParseErr(exception)) {
            // The fields are read through response().bodyJson(), relying on the brace check above
            // that the body looks like a JSON object.
            JSONObject bodyJson = exception.response().bodyJson();
            result.code = FunJson.optInt(bodyJson, "code");
            result.msg = FunJson.optString(bodyJson, "msg");
        } else {
            // Every failure without a structured body gets this same fixed code, so callers can
            // only tell such failures apart by msg, which carries httpInfo().
            result.code = 101000;
            result.msg = exception.httpInfo();
        }
        return result;
    }
}
