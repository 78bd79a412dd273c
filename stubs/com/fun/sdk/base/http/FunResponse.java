// Stand-in for the base SDK's HTTP response: a small working replacement.
package com.fun.sdk.base.http;

import com.fun.sdk.base.utils.FunJson;

import org.json.JSONObject;

public class FunResponse {

    private final int code;
    private final String body;

    public FunResponse(int code, String body) {
        this.code = code;
        this.body = body != null ? body : "";
    }

    public int code() {
        return code;
    }

    public String bodyString() {
        return body;
    }

    /** The body as a JSON object; empty when it is not one. */
    public JSONObject bodyJson() {
        return FunJson.toJObject(body);
    }
}
