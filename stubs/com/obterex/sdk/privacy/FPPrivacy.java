// Stand-in for the privacy (account deletion) plug-in's API. This project has no privacy plug-in: PlatformApi
// reaches this only when FPX.callBool("privacy", "hasDeleteAccount") is true, which it never is here, and a
// call throws so that the caller's own no-plug-in toast shows.
package com.obterex.sdk.privacy;

public class FPPrivacy {
    public interface FPXDeleteCloseCallback {
        void onClose(int result);
    }

    public static void showRelieveAccountWithAccountId(String accountId, String sessionKey, String timeDown,
                                                       FPXDeleteCloseCallback callback) {
        throw new UnsupportedOperationException("no privacy plug-in");
    }
}
