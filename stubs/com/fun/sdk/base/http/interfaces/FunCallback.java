// Stand-in for the base SDK's HTTP callback: a small working replacement.
package com.fun.sdk.base.http.interfaces;

import com.fun.sdk.base.exceptions.FunHttpException;
import com.fun.sdk.base.http.FunResponse;

public interface FunCallback {
    void onResponse(FunResponse response);

    void onFailure(FunHttpException exception);
}
