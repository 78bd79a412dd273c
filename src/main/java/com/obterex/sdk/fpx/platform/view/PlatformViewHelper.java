/*
 * Shows the platform's simple alert dialogs from one shared instance. Both public methods get
 * their builder from the private builder helper. When neither the passed activity nor FunSdk's
 * current activity exists, that helper logs an error and returns null, so no dialog appears and no
 * callback runs.
 */
package com.obterex.sdk.fpx.platform.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.fun.sdk.base.FunSdk;
import com.fun.sdk.base.log.FunLog;

/**
 * The platform's small dialogs: the pay tips (anti-addiction) and the exit confirmation.
 */
public class PlatformViewHelper {
    private static final PlatformViewHelper sInstance = new PlatformViewHelper();

    public interface ExitCallback {
        void onExit(DialogInterface view);
    }

    public static PlatformViewHelper getInstance() {
        return sInstance;
    }

    private PlatformViewHelper() {
    }

    public void showPayTipsView(Activity activity, String msg) {
        AlertDialog.Builder builder = builder(activity);
        if (builder != null) {
            // A null click listener on OK means tapping it only dismisses the dialog.
            builder.setMessage(msg).setPositiveButton(android.R.string.ok, null).show();
        }
    }

    /** Confirming calls the callback; cancelling just closes the dialog. */
    public void showExitView(Activity activity, ExitCallback callback) {
        AlertDialog.Builder builder = builder(activity);
        if (builder != null) {
            // The callback is only dereferenced when Exit is tapped. It receives the dialog, which
            // is not dismissed here beyond the default button behaviour.
            builder.setMessage("Exit the game?")
                    .setPositiveButton("Exit", (dialog, which) -> callback.onExit(dialog))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }

    private static AlertDialog.Builder builder(Activity activity) {
        // An explicit activity wins; FunSdk's activity is used only when the argument is null.
        Activity a = activity != null ? activity : FunSdk.getActivity();
        if (a == null) {
            FunLog.e("[PlatformViewHelper] no activity");
            return null;
        }
        return new AlertDialog.Builder(a);
    }
}
