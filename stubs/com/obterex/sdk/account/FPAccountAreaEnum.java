// Stand-in for the ObteRex account SDK's (passport's) game-area choice.
package com.obterex.sdk.account;

public enum FPAccountAreaEnum {
    GLOBAL
}
