/*
 * Opens and closes a web page on the UI thread for the WebViewTemplate contract. It reads a page
 * address, an optional frame and optional parameters from a loosely typed map. show checks the map
 * and builds a callback. It then picks either a default-sized FunWebSDK.showWebView call or an
 * explicitly positioned one. close asks FunWebSDK to clean up its web content. getValueByMap
 * supplies a fallback whenever a key is missing or null.
 */
package com.obterex.sdk.fpx.commons.webView;

import android.content.Context;
import android.text.TextUtils;

import com.fun.sdk.base.FunSdk;
import com.fun.sdk.base.log.FunLog;
import com.fun.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.fpx.webview.WebViewTemplate;
import com.obterex.sdk.webView.FunWebSDK;
import com.obterex.sdk.webView.interfaces.WebViewCallback;

import java.util.HashMap;
import java.util.Map;

public final class FunWebView extends WebViewTemplate {

    private static FunWebView sInstance;
    /**
     * Creates the shared instance lazily on the first call, and later calls return that same
     * object.
     */
    public static FunWebView getInstance() {
        FunLog.v("---------- WebViewCommons  ----------");
        if(sInstance == null) {
            sInstance = new FunWebView();
        }
        return sInstance;
    }
    @Override
    public String getNameKey() {
        return "webView";
    }

    @Override
    public String getVersion() {
        return "1.4.6.1-release";
    }

    @Override
    public void attachBaseContext(Context context, String appID) {
        FunLog.v("---------- attachBaseContext  FunWebView ----------");
    }



    @Override
    public void show(Map<String, Object> data) {
        super.show(data);
        // All parsing happens inside the posted task, so super.show has already run by the time a
        // null or empty map or a blank url makes the task return early.
        ThreadUtil.runOnUI(()->
        {
            if(data == null || data.isEmpty()) {
                return;
            }
            String url = getValueByMap(data, "url", "");
            Map<String, Object> rect = getValueByMap(data, "frame", new HashMap<>());
            Map<String, Object> extra = getValueByMap(data, "parameters", null);
            if (TextUtils.isEmpty(url)) {
                return;
            }
            WebViewCallback webViewCallback = new WebViewCallback() {
                @Override
                public String getViewKey() {
                    // Uses the hashCode of this anonymous callback object, so each show call
                    // builds a callback with its own key.
                    return "FPX_WebView_" + hashCode();
                }

                @Override
                public void callback(String status, Map<String, Object> params) {

                }

                @Override
                public void onClosed() {

                }
            };
            if (rect == null || rect.isEmpty()) {
                FunWebSDK.showWebView(FunSdk.getActivity(), url, extra, webViewCallback);
            } else {
                int x = getValueByMap(rect, "x", 0);
                int y = getValueByMap(rect, "y", 0);
                int width = getValueByMap(rect, "width", 0);
                int height = getValueByMap(rect, "height", 0);
                // A non-positive size or a negative origin falls back to the default layout. For
                // example, frame {x:0, y:0, width:0, height:300} fails width <= 0 and is shown as
                // if no frame were given.
                if (width <= 0 || height <= 0 || x < 0 || y < 0) {
                    FunWebSDK.showWebView(FunSdk.getActivity(), url, extra, webViewCallback);
                } else{
                    FunWebSDK.showWebView(FunSdk.getActivity(), url, extra, x, y, width, height, webViewCallback);
                }
            }
        });
    }

    @Override
    public void close(Map<String, Object> data) {
        super.close(data);
        ThreadUtil.runOnUI(FunWebSDK::cleanFunH5Web);
    }

    /**
     * Returns defaultValue when the map is null or empty, lacks the key, or maps it to null.
     * Otherwise it casts the stored value unchecked to the caller's type.
     */
    private <T> T getValueByMap(Map<String, Object> data, String key, T defaultValue) {
        if (data != null && !data.isEmpty()) {
            Object objVal = data.get(key);
            if (objVal != null) {
                return (T) objVal;
            }
        }
        return defaultValue;
    }

}
