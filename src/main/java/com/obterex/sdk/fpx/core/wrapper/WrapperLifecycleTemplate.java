package com.obterex.sdk.fpx.core.wrapper;

import android.content.Context;

/**
 * Base of every plug-in named in a module's sdk_list.
 */
public abstract class WrapperLifecycleTemplate {

    /**
     * sdkConfig is the plug-in's own sdk_list entry as JSON.
     */
    public abstract void attachBaseContext(Context appContext, String sdkConfig);

    public void init() {
    }
}
