package com.obterex.sdk.fpx.crash;

import com.fun.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;

/**
 * Base class for crash plugins chosen by class name from sdk_list.
 */
public abstract class CrashTemplate extends WrapperLifecycleTemplate {

    public abstract String getName();

    public abstract String getVersion();

    @Override
    public void init() {
        FunLog.v("init crash name:[{0}], version:[{1}]", getName(), getVersion());
    }
}
