// Stand-in for the ObteRex account SDK's (passport's) delegate, through which it asks the game side.
package com.obterex.sdk.account.delegate;

import com.obterex.sdk.account.bean.FPUser;

import java.util.Map;

public interface FPXDelegate {
    /** Is this passport account already a user of the game? The answer carries role_nickname. */
    void checkAccountState(FPUser user, FPXDelegateCallback callback);

    void guestLogin();

    interface FPXDelegateCallback {
        void onResult(boolean ok, Map<String, String> extra);
    }
}
