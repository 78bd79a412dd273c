// Stand-in for the base SDK's HTTP failure: a small working replacement.
package com.fun.sdk.base.exceptions;

import com.fun.sdk.base.http.FunResponse;

public class FunHttpException extends Exception {

    private final int httpCode;
    private final String httpInfo;
    private final String body;
    private final FunResponse response;

    /** httpCode -1 and a null response mean no HTTP response arrived. */
    public FunHttpException(int httpCode, String httpInfo, String body, FunResponse response) {
        super(httpCode + " " + httpInfo);
        this.httpCode = httpCode;
        this.httpInfo = httpInfo;
        this.body = body;
        this.response = response;
    }

    public int httpCode() {
        return httpCode;
    }

    public String httpInfo() {
        return httpInfo;
    }

    public String bodyString() {
        return body;
    }

    public FunResponse response() {
        return response;
    }
}
