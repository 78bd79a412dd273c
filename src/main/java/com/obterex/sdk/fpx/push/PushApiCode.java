package com.obterex.sdk.fpx.push;

/**
 * Success is 1, not 0, unlike the server's 0 in registerDeviceToken.
 */
public class PushApiCode {

    public static final int CODE_SUCCESS = 1;// success
    public static final int CODE_GET_TOKEN_FAIL  = 30100;//get token fail

}
