/*
 * Holds a push server reply's numeric code and message; the string constructor sets only msg,
 * leaving code at its default 0.
 */
package com.obterex.sdk.push.fcm;

/**
 * Push server result: code 0 is success.
 */
public class PushResult<T> {
    public int code;
    public String msg;

    public PushResult() {
    }

    public PushResult(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "PushResult{code=" + code + ", msg=" + msg + "}";
    }
}
