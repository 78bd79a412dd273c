// Stand-in for the base SDK's HTTP request body: a small working replacement.
package com.fun.sdk.base.http;

public class FunRequestBody {

    private final String contentType;
    private final String content;

    private FunRequestBody(String contentType, String content) {
        this.contentType = contentType;
        this.content = content;
    }

    public static FunRequestBody createJsonBody(String json) {
        return new FunRequestBody("application/json; charset=utf-8", json != null ? json : "");
    }

    public String contentType() {
        return contentType;
    }

    public String content() {
        return content;
    }
}
