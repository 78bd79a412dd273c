package com.obterex.sdk.fpx.webview;

import com.fun.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;

import java.util.Map;

/**
 * Base class for web view plugins chosen by class name from sdk_list.
 */
public abstract class WebViewTemplate extends WrapperLifecycleTemplate {

    public abstract String getNameKey();

    public abstract String getVersion();

    public void show(Map<String, Object> data) {
        FunLog.v("[{0}] show {1}", getNameKey(), data);
    }

    public void close(Map<String, Object> data) {
        FunLog.v("[{0}] close {1}", getNameKey(), data);
    }
}
