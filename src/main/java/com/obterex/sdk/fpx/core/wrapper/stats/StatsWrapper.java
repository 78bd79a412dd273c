/*
 * The stats module has no sdk_list plug-in, because the no-arg super constructor leaves the
 * template type null. Its API calls go by name to a WrapperInternal instance instead.
 */
package com.obterex.sdk.fpx.core.wrapper.stats;

import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;

import java.util.Map;

/**
 * The "stats" module: it has no plug-ins; its APIs are WrapperInternal's public methods.
 */
public class StatsWrapper extends BaseCoreWrapper {
    /**
     * The private constructor plus a public static getInstance make ClassUtils.getInstance return
     * this single instance.
     */
    private static final StatsWrapper sInstance = new StatsWrapper();

    private final WrapperInternal mInternal = new WrapperInternal();

    public static StatsWrapper getInstance() {
        return sInstance;
    }

    private StatsWrapper() {
    }

    @Override
    public void init(Map<String, String> config, OnWrapperListener listener) {
        super.init(config, listener);
        // super.init does nothing here, since mTemplate stays null; only the internal object is
        // initialized.
        mInternal.init();
    }

    @Override
    public String getWrapperVersion() {
        return "1.0.0";
    }

    @Override
    public Object callFunction(String apiName, Map<String, Object> param) {
        // Logs under the fixed key "stats" rather than the config's mKey.
        return ClassUtils.invoke(mInternal, "stats", apiName, param);
    }
}
