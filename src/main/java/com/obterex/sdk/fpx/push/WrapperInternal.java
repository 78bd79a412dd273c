/*
 * Selects and holds the push provider. attachBaseContext parses the SDK config and walks its
 * sdk_list array. For each entry whose plugin_class_name passes the PushTemplate class check, it
 * creates the provider, hands it that entry's JSON and stores it in mImpl. init later forwards
 * only if a provider was stored.
 */
package com.obterex.sdk.fpx.push;

import android.app.Application;
import android.content.Context;

import com.fun.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.utils.JsonUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WrapperInternal{

    private PushTemplate mImpl;

    public PushTemplate getTemplateImpl() {
        return mImpl;
    }

    void appOnCreate(Context appContext) {

    }

    void attachBaseContext(Application application, Context appContext, String
            sdkConfig) {
        JSONObject developmentObj = JsonUtils.parseObject(sdkConfig);

        // A config that fails to parse, or has a missing or empty sdk_list, leaves mImpl null
        // after logging, so init then does nothing.
        if (developmentObj == null) {
            FunLog.e("notice module init failed, please check config file");
            return;
        }

        JSONArray sdkArray = developmentObj.optJSONArray("sdk_list");

        if (sdkArray == null || sdkArray.length() == 0) {
            FunLog.e("notice module init failed, please check config file");
            return;
        }

        // 遍历渠道的sdk
        for (int i = 0; i < sdkArray.length(); i++) {
            JSONObject sdkObject = sdkArray.optJSONObject(i);
            if (sdkObject == null) {
                continue;
            }
            String classPath = sdkObject.optString("plugin_class_name");
            PushTemplate pushTemplate = null;
            if (ClassUtils.checkClass(classPath, PushTemplate.class)) {
                pushTemplate = ClassUtils.getInstance(classPath, PushTemplate.class);
            }
            if (pushTemplate != null) {
                pushTemplate.attachBaseContext(appContext, sdkObject.toString());
                // Later entries overwrite earlier ones: with two valid entries, both receive
                // attachBaseContext but only the second is kept and initialised.
                mImpl = pushTemplate;
            }
        }
    }

    void init(Map<String, String> config, OnWrapperListener listener) {
        if (mImpl != null) {
            mImpl.init();
        }
    }

}
