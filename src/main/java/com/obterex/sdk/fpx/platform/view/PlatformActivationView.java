package com.obterex.sdk.fpx.platform.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.fun.sdk.base.FunSdk;
import com.fun.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.platform.PlatformWrapperExternal;

/**
 * Asks for an activation code (server code 110011). Confirming keeps the code in mActivationCode,
 * which the next login request sends as register_code, and retries the login; the dialog stays open
 * until the login's answer closes it.
 */
public class PlatformActivationView {
    public static String mActivationCode;
    private static AlertDialog sDialog;

    public static void showView() {
        Activity activity = FunSdk.getActivity();
        if (activity == null) {
            FunLog.e("[PlatformActivationView|showView] no activity");
            return;
        }
        EditText input = new EditText(activity);
        input.setHint("Activation code");
        sDialog = new AlertDialog.Builder(activity)
                .setTitle("Activation code")
                .setView(input)
                .setCancelable(false)
                .setPositiveButton("Confirm", null)
                .show();
        sDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            String code = input.getText().toString().trim();
            if (!code.isEmpty()) {
                mActivationCode = code;
                PlatformWrapperExternal.getInstance().login(null);
            }
        });
    }

    /** Closes the dialog and forgets the code, which the login has consumed. */
    public static void closeView() {
        if (sDialog != null) {
            sDialog.dismiss();
            sDialog = null;
        }
        mActivationCode = null;
    }
}
