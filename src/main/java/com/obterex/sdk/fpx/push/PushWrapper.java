/*
 * Exposes the push module to the core wrapper system as a single instance. Each lifecycle override
 * runs the base class step first and then forwards to WrapperInternal, which picks the provider.
 * callFunction passes the API name and params, tagged with the module name "push", to
 * ClassUtils.invoke against that provider. getWrapperLifecycleTemplate hands out the same
 * provider, which is null if the configuration named none.
 */
package com.obterex.sdk.fpx.push;

import android.app.Application;
import android.content.Context;

import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;

import java.util.Map;

public class PushWrapper extends BaseCoreWrapper {
    private static final PushWrapper sInstance = new PushWrapper();

    private final WrapperInternal mInternal = new WrapperInternal();

    public static PushWrapper getInstance() {
        return sInstance;
    }

    private PushWrapper() {
    }

    @Override
    public void attachBaseContext(Application application, Context appContext, String sdkConfig) {
        super.attachBaseContext(application, appContext, sdkConfig);
        mInternal.attachBaseContext(application, appContext, sdkConfig);
    }

    @Override
    public void appOnCreate(Context appContext) {
        super.appOnCreate(appContext);
        mInternal.appOnCreate(appContext);
    }

    @Override
    public void init(Map<String, String> config, OnWrapperListener listener) {
        super.init(config, listener);
        mInternal.init(config, listener);
    }

    @Override
    public String getWrapperName() {
        // Returns the fully qualified class name, com.obterex.sdk.fpx.push.PushWrapper.
        return getClass().getName();
    }

    @Override
    public String getWrapperVersion() {
        return "0.0.1-beta";
    }

    @Override
    public WrapperLifecycleTemplate getWrapperLifecycleTemplate() {
        return mInternal.getTemplateImpl();
    }

    @Override
    public Object callFunction(String apiName, Map<String, Object> param) {
        return ClassUtils.invoke(mInternal.getTemplateImpl(),
                "push",
                apiName,
                param);
    }
}
