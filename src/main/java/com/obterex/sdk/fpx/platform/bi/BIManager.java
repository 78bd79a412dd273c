/*
 * Records the login risk-challenge steps as BI events named risk_record and risk_verification,
 * under category "core".
 */
package com.obterex.sdk.fpx.platform.bi;

import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * BI events of the risk challenge met during login.
 */
public class BIManager {
    private static final BIManager sInstance = new BIManager();

    public static BIManager getInstance() {
        return sInstance;
    }

    private BIManager() {
    }

    /** The server asked for a challenge (110008 or 110009). */
    public void riskRecord(int code) {
        Map<String, Object> data = new HashMap<>();
        // The server's code goes in as an int under "code", for example {"code":110008}.
        data.put("code", code);
        FPXLogAgent.getInstance().traceEvent("risk_record", "core", data);
    }

    public void riskVerification(boolean passed) {
        Map<String, Object> data = new HashMap<>();
        // The boolean is sent as 1 or 0, so a passed challenge gives {"is_succeed":1}.
        data.put("is_succeed", passed ? 1 : 0);
        FPXLogAgent.getInstance().traceEvent("risk_verification", "core", data);
    }
}
