// Stand-in for the risk-challenge SDK: the challenge is a dialog whose Pass / Fail gives the result
// (1 / 0) and, on a pass, a ticket.
package com.obterex.sdk.risk;

import android.app.AlertDialog;

import com.fun.sdk.base.FunSdk;

import java.util.UUID;

public class FPRiskSDK {
    private static final FPRiskSDK sInstance = new FPRiskSDK();
    private String organization;

    public interface FPRisKChallengeCallback {
        void onChallengeResult(int result, String ticket);
    }

    public static FPRiskSDK getInstance() {
        return sInstance;
    }

    public void initWithOrganization(String organization, String appId) {
        this.organization = organization;
    }

    public void showRiskWithLever(int level, FPRisKChallengeCallback callback) {
        if (organization == null) {
            throw new IllegalStateException("risk SDK not initialised");
        }
        new AlertDialog.Builder(FunSdk.getActivity())
                .setTitle("Security check")
                .setMessage("Level " + level + " challenge")
                .setCancelable(false)
                .setPositiveButton("Pass", (d, w) -> callback.onChallengeResult(1, "rid-" + UUID.randomUUID()))
                .setNegativeButton("Fail", (d, w) -> callback.onChallengeResult(0, ""))
                .show();
    }
}
