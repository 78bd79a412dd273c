/*
 * Holds a user id, a token and extra fields as plain mutable fields.
 */
package com.obterex.sdk.fpx.platform.info.account;

import java.util.Map;

/**
 * Channel credentials sent to the account server.
 */
public class AccountInfo {
    public String userId;
    public String token;
    public Map<String, Object> otherData;

    @Override
    public String toString() {
        // The token is left out of the string form.
        return "AccountInfo{userId=" + userId + ", otherData=" + otherData + "}";
    }
}
