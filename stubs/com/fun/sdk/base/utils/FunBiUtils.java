// Stand-in for the base SDK's BI helpers: a small working replacement that reports through FunSdk.reportBi.
package com.fun.sdk.base.utils;

import com.fun.sdk.base.FunSdk;

import org.json.JSONObject;

public final class FunBiUtils {

    private FunBiUtils() {
    }

    /** Reports an account bind result as the BI event "account_bind_result". */
    public static void bindResult(String fpUid, String roleName, String roleId, String result, String msg) {
        JSONObject params = new JSONObject();
        FunJson.put(params, "fp_uid", fpUid);
        FunJson.put(params, "role_name", roleName);
        FunJson.put(params, "role_id", roleId);
        FunJson.put(params, "result", result);
        FunJson.put(params, "msg", msg);
        FunSdk.reportBi("account_bind_result", params.toString());
    }
}
