package com.obterex.sdk.fpx.core.data;

/**
 * Reply of the new-fpid call.
 */
public class FPXFpId {
    public long fp_id;
    public String ticket;
    public String resultJson;
}
