package com.obterex.sdk.fpx.push;

public final class R {

    private R() {
    }
}
