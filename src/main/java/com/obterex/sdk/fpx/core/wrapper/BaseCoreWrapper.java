package com.obterex.sdk.fpx.core.wrapper;

import android.app.Application;
import android.content.Context;

import com.fun.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.utils.JsonUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One module, loaded by BaseWrapperManager from the config's "modules" entry.
 */
public abstract class BaseCoreWrapper {

    /**
     * The plug-in chosen by loadTemplate; null for modules that keep their own.
     */
    protected WrapperLifecycleTemplate mTemplate;

    /** The module key from the config entry; ClassUtils.invoke logs it. */
    protected String mKey;

    private final Class<? extends WrapperLifecycleTemplate> mTemplateType;

    /**
     * For a module that keeps its plug-ins itself (push) or has none (stats).
     */
    protected BaseCoreWrapper() {
        this(null);
    }

    /**
     * For a module whose plug-in of this type attachBaseContext loads from sdk_list.
     */
    protected BaseCoreWrapper(Class<? extends WrapperLifecycleTemplate> templateType) {
        mTemplateType = templateType;
    }

    public void attachBaseContext(Application application, Context appContext, String sdkConfig) {
        FunLog.i("[{0}|attachBaseContext] version:[{1}]", getWrapperName(), getWrapperVersion());
        JSONObject config = JsonUtils.parseObject(sdkConfig);
        mKey = config == null ? null : config.optString("key");
        if (mTemplateType != null) {
            loadTemplate(appContext, sdkConfig, mTemplateType);
        }
    }

    public void appOnCreate(Context appContext) {
    }

    public void init(Map<String, String> config, OnWrapperListener listener) {
        if (mTemplate != null) {
            mTemplate.init();
        }
    }

    /**
     * Creates each sdk_list plug-in of the given type and attaches it with its own entry; the last
     * valid one wins and is kept in mTemplate (null when none is valid).
     */
    protected <T extends WrapperLifecycleTemplate> T loadTemplate(Context appContext, String sdkConfig, Class<T> type) {
        JSONObject config = JsonUtils.parseObject(sdkConfig);
        JSONArray sdkList = config == null ? null : config.optJSONArray("sdk_list");
        T template = null;
        for (int i = 0; sdkList != null && i < sdkList.length(); i++) {
            JSONObject entry = sdkList.optJSONObject(i);
            String className = entry == null ? null : entry.optString("plugin_class_name");
            T candidate = ClassUtils.checkClass(className, type) ? ClassUtils.getInstance(className, type) : null;
            if (candidate != null) {
                candidate.attachBaseContext(appContext, entry.toString());
                template = candidate;
            }
        }
        if (template == null) {
            FunLog.e("[{0}|loadTemplate] no valid plug-in in sdk_list", getWrapperName());
        }
        mTemplate = template;
        return template;
    }

    public String getWrapperName() {
        return getClass().getName();
    }

    public abstract String getWrapperVersion();

    public WrapperLifecycleTemplate getWrapperLifecycleTemplate() {
        return mTemplate;
    }

    /**
     * Calls the plug-in's public method of that name (see ClassUtils.invoke).
     */
    public Object callFunction(String apiName, Map<String, Object> param) {
        return ClassUtils.invoke(mTemplate, mKey, apiName, param);
    }
}
