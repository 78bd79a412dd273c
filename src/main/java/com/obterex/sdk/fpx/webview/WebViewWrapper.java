package com.obterex.sdk.fpx.webview;

import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;

/**
 * The "webView" module: loads its WebViewTemplate from sdk_list and calls its show / close.
 */
public class WebViewWrapper extends BaseCoreWrapper {
    private static final WebViewWrapper sInstance = new WebViewWrapper();

    public static WebViewWrapper getInstance() {
        return sInstance;
    }

    private WebViewWrapper() {
        super(WebViewTemplate.class);
    }

    @Override
    public String getWrapperVersion() {
        return "1.0.0";
    }
}
