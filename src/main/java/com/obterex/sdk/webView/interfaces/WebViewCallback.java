/*
 * Gives a web view its key and reports status and closing.
 */
package com.obterex.sdk.webView.interfaces;

import java.util.Map;

public interface WebViewCallback {
    String getViewKey();

    void callback(String status, Map<String, Object> params);

    void onClosed();
}
