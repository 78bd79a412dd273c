package com.obterex.sdk.fpx.core.http;

/**
 * Result of an account or payment call: server code and message, plus the parsed data.
 */
public class FunResult<T> {
    public int code;
    public String msg;
    public T data;

    public FunResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public FunResult<T> setData(T data) {
        this.data = data;
        return this;
    }
}
