// Stand-in for the ObteRex account SDK (passport): login, user center (switch, bind, guest, delete) and
// logout as small dialogs. An account is known by its name; its fpUid is derived from the name, so the
// same name is the same account.
package com.obterex.sdk.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.Toast;

import com.fun.sdk.base.FunSdk;
import com.fun.sdk.base.log.FunLog;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.callback.FPAccountVerifyCallback;
import com.obterex.sdk.account.delegate.FPXDelegate;

public class ObteRexID {
    private static final ObteRexID sInstance = new ObteRexID();
    private static final int CODE_CANCEL = -1;

    private FPInfo info;
    private FPXDelegate delegate;
    private DeleteAccountCallback deleteCallback;
    private FPAccountVerifyCallback switchCallback;

    public interface DeleteAccountCallback {
        void onDelete();
    }

    public static ObteRexID getInstance() {
        return sInstance;
    }

    public void init(FPInfo info) {
        this.info = info;
    }

    public void setAccountDelegate(FPXDelegate delegate) {
        this.delegate = delegate;
    }

    public void attachDeleteAccountCallback(DeleteAccountCallback callback) {
        this.deleteCallback = callback;
    }

    public void attachSwitchCallback(FPAccountVerifyCallback callback) {
        this.switchCallback = callback;
    }

    /** Account dialog: Login gives the named account's user (formAction 0), Cancel gives onFail. */
    public void login(FPAccountVerifyCallback callback) {
        showAccountDialog("ObteRex account", 0, callback);
    }

    public void logout() {
        FunLog.i("[ObteRexID|logout]");
    }

    /**
     * Switch and bind ask for an account, then ask the delegate about it: a switch goes on when the
     * account is already a game user, a bind when it is not yet one.
     */
    public void openUserCenter(long userId, long playerId) {
        Activity activity = FunSdk.getActivity();
        if (activity == null || info == null) {
            FunLog.e("[ObteRexID|openUserCenter] not ready");
            return;
        }
        String[] items = {"Switch account", "Bind account", "Guest login", "Delete account"};
        new AlertDialog.Builder(activity)
                .setTitle("User center " + userId + "/" + playerId)
                .setItems(items, (dialog, which) -> {
                    if (which == 0) {
                        showAccountDialog(items[0], 0, checked(true));
                    } else if (which == 1) {
                        showAccountDialog(items[1], 1, checked(false));
                    } else if (which == 2) {
                        delegate.guestLogin();
                    } else {
                        deleteCallback.onDelete();
                    }
                })
                .show();
    }

    private FPAccountVerifyCallback checked(boolean wanted) {
        return new FPAccountVerifyCallback() {
            @Override
            public void onSuccess(FPUser user) {
                delegate.checkAccountState(user, (ok, extra) -> {
                    if (ok == wanted) {
                        switchCallback.onSuccess(user);
                    } else {
                        String role = extra == null ? "" : extra.get("role_nickname");
                        Toast.makeText(FunSdk.getActivity(), ok ? "Account already in use " + role
                                : "Account has no game data", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFail(int code) {
            }
        };
    }

    private void showAccountDialog(String title, int formAction, FPAccountVerifyCallback callback) {
        Activity activity = FunSdk.getActivity();
        if (activity == null || info == null) {
            FunLog.e("[ObteRexID|login] not ready");
            callback.onFail(CODE_CANCEL);
            return;
        }
        EditText name = new EditText(activity);
        name.setHint("Account name");
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(name)
                .setCancelable(false)
                .setPositiveButton("Login", (d, w) -> {
                    String account = name.getText().toString().trim();
                    FPUser user = new FPUser();
                    user.fpUid = 100000L + Math.abs((long) (account.isEmpty() ? "player" : account).hashCode());
                    user.sessionKey = "sk-" + user.fpUid;
                    user.formAction = formAction;
                    FunSdk.reportBi("fp_passport_login", "{\"fp_uid\":" + user.fpUid + ",\"form_action\":" + formAction + "}");
                    callback.onSuccess(user);
                })
                .setNegativeButton("Cancel", (d, w) -> callback.onFail(CODE_CANCEL))
                .show();
    }
}
