package com.obterex.sdk.fpx.core.base;

/**
 * The game's listener: module key, api name and the JSON text of code, msg and data.
 */
public interface OnFPXListener {
    void callback(String wrapperID, String type, String data);
}
