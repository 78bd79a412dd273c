package com.obterex.sdk.fpx.core.http;

import com.fun.sdk.base.exceptions.FunHttpException;
import com.obterex.sdk.fpx.core.utils.JsonUtils;

import org.json.JSONObject;

/**
 * Turns a transport failure into a FunResult.
 */
public final class FunApiError {

    private FunApiError() {
    }

    /**
     * No response gives -1; a JSON body with a code gives the server's code and msg; otherwise the
     * HTTP code and its info.
     */
    public static <T> FunResult<T> handleFailureResponse(FunHttpException exception) {
        if (exception.httpCode() <= 0) {
            return new FunResult<>(-1, "network error: " + exception.httpInfo());
        }
        JSONObject body = JsonUtils.parseObject(exception.bodyString());
        if (body != null && body.has("code")) {
            return new FunResult<>(body.optInt("code"), body.optString("msg"));
        }
        return new FunResult<>(exception.httpCode(), exception.httpInfo());
    }
}
