/*
 * Keeps at most one FunH5Layout per view key (WebViewCallback.getViewKey()) in a static concurrent
 * map, so showing a page again under the same key reuses the existing layout. Both showWebView
 * overloads fetch or create the layout through getView, display it full-size or as a floating
 * window, and then record it under the key. closeWebView closes one layout and removes it from the
 * map. cleanFunH5Web closes every stored layout and empties the map.
 */
package com.obterex.sdk.webView;

import android.content.Context;

import com.obterex.sdk.webView.interfaces.WebViewCallback;
import com.obterex.sdk.webView.widget.FunH5Layout;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FunWebSDK {
    private static final String INJECTION_TOKEN = "android_asset_font/";
    /**
     * ConcurrentHashMap rejects null keys, so getViewKey() must not return null for get, put or
     * remove to work.
     */
    private static final Map<String, FunH5Layout> webViews = new ConcurrentHashMap<>();

    /**
     * 加载URL 对应的资源到webview上显示
     * 如果已有webview对象的 viewKey 与回调的 viewKey 相同，则复用之前打开的webView 并加载URL
     *
     * @param context 一般要求是Activity
     * @param webURL  需要加载的url
     * @param webViewCallback
     */
    public static void showWebView(final Context context,
                                   final String webURL,
                                   final Map<String, Object> params,
                                   final WebViewCallback webViewCallback) {
        FunH5Layout funH5Layout = getView(context, webViewCallback);
        if (funH5Layout != null) {
            funH5Layout.show(webURL, params);
            // The layout is stored only after show runs, and a null context or callback makes
            // getView return null, so such calls do nothing.
            webViews.put(webViewCallback.getViewKey(), funH5Layout);
        }
    }

    /**
     * 以浮动窗口方式显示webView
     *
     * @param context         上下文
     * @param webURL          网页URL
     * @param webViewCallback 回调
     * @param offsetX         距离左部位置,左上角为原点
     * @param offsetY         距离顶部位置,左上角为原点
     * @param width           宽度
     * @param height          高度
     */
    public static void showWebView(final Context context,
                                   final String webURL,
                                   final Map<String, Object> params,
                                   final float offsetX,
                                   final float offsetY,
                                   final float width,
                                   final float height,
                                   final WebViewCallback webViewCallback) {
        FunH5Layout funH5Layout = getView(context, webViewCallback);
        if (funH5Layout != null) {
            // The float geometry is truncated toward zero by the int casts, e.g. an offsetX of
            // 10.9 becomes 10.
            funH5Layout.showFloat(webURL, params, (int) offsetX, (int) offsetY,
                    (int) width, (int) height);
            webViews.put(webViewCallback.getViewKey(), funH5Layout);
        }
    }

    /**
     * 关闭webView
     *
     * @param viewKey 唯一键值
     */
    public static void closeWebView(final String viewKey) {
        // Removing before closing frees the key, so a later showWebView with the same key builds a
        // new layout instead of reusing the closed one.
        FunH5Layout funH5Layout = webViews.remove(viewKey);
        if (funH5Layout != null) {
            funH5Layout.close();
        }
    }

    /**
     * 关闭所有webview 并清空缓存的webview
     */
    public static void cleanFunH5Web() {
        for (FunH5Layout funH5Layout : webViews.values()) {
            if (funH5Layout != null) {
                funH5Layout.close();
            }
        }
        // The map is cleared only after every stored layout has been closed, so no entry is
        // dropped while still open.
        webViews.clear();
    }

    private static FunH5Layout getView(final Context context,
                                       final WebViewCallback webViewCallback) {
        if (context == null || webViewCallback == null) {
            return null;
        }
        // A stored layout for the same key is returned as it is; the context passed in this call
        // is then ignored.
        FunH5Layout funH5Layout = webViews.get(webViewCallback.getViewKey());
        if (funH5Layout != null) {
            return funH5Layout;
        }
        return new FunH5Layout(context, webViewCallback);
    }


}
