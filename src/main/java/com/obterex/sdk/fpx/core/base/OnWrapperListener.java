package com.obterex.sdk.fpx.core.base;

/**
 * Module results as passed by BaseWrapperManager.wrapperCallback.
 */
public interface OnWrapperListener {
    void callback(String wrapperID, String type, String data);
}
