// Stand-in for the ObteRex account SDK's (passport's) login / switch result callback.
package com.obterex.sdk.account.callback;

import com.obterex.sdk.account.bean.FPUser;

public interface FPAccountVerifyCallback {
    void onSuccess(FPUser user);

    void onFail(int code);
}
