package com.obterex.sdk.fpx.crash;

import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;

/**
 * The "crash" module: loads its CrashTemplate from sdk_list and calls its crashLog / recordException.
 */
public class CrashWrapper extends BaseCoreWrapper {
    private static final CrashWrapper sInstance = new CrashWrapper();

    public static CrashWrapper getInstance() {
        return sInstance;
    }

    private CrashWrapper() {
        super(CrashTemplate.class);
    }

    @Override
    public String getWrapperVersion() {
        return "1.0.0";
    }
}
