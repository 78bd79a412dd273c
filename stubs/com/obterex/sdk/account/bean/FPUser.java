// Stand-in for the ObteRex account SDK's (passport's) user: formAction 0 = login or switch, 1 = bind.
package com.obterex.sdk.account.bean;

public class FPUser {
    public long fpUid;
    public String sessionKey;
    public int formAction;
}
