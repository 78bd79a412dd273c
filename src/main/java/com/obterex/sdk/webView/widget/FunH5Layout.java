/*
 * Builds a white layout in code: a WebView above a 40dp bar of back, forward, refresh and close
 * buttons, with a centred status image drawn over both. Showing attaches the layout to the
 * activity's content view, either filling it (show) or at a pixel position and size (showFloat).
 * If it is already attached, the same view is only resized and brought to the front. The params
 * map is appended to the URL as query parameters before loading. The WebViewClient drives the
 * status image and the back and forward enabled states, and close detaches the layout, destroys
 * the WebView and then tells the callback.
 */
package com.obterex.sdk.webView.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fun.sdk.base.FunSdk;
import com.fun.sdk.base.log.FunLog;
import com.obterex.sdk.webView.FunWebSDK;
import com.obterex.sdk.webView.R;
import com.obterex.sdk.webView.interfaces.WebViewCallback;

import java.util.Map;

/**
 * A page over the activity's content: the WebView, a bar with back, forward, refresh and close,
 * and a loading / error image over the page.
 */
public class FunH5Layout extends FrameLayout {
    public final WebView webView;
    public final ImageView backView;
    public final ImageView forwardView;
    public final ImageView refreshView;
    public final ImageView closeView;
    /** Shows fun_h5_loading while a page loads and fun_h5_err when it fails; gone otherwise. */
    public final ImageView stateView;

    private final WebViewCallback mCallback;
    /**
     * Set when an error is reported and reset at each page start, so onPageFinished can tell a
     * failed load from a clean one.
     */
    private boolean mFailed;

    public FunH5Layout(Context context, WebViewCallback callback) {
        super(context);
        mCallback = callback;
        setBackgroundColor(Color.WHITE);
        // Converts 40dp to pixels; at density 2.0 this gives 80 px, and the cast truncates any
        // fraction.
        int barHeight = (int) (40 * getResources().getDisplayMetrics().density);

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mFailed = false;
                // Each navigation replaces any earlier error image with the loading image.
                showState(R.drawable.fun_h5_loading);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // After a reported error the error image stays up; only a clean load hides the
                // status image.
                if (!mFailed) {
                    stateView.setVisibility(GONE);
                }
                // Re-evaluated after every page so the disabled drawables follow the WebView's
                // history.
                backView.setEnabled(webView.canGoBack());
                forwardView.setEnabled(webView.canGoForward());
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                FunLog.e("[FunH5Layout] {0} failed: {1} {2}", failingUrl, errorCode, description);
                mFailed = true;
                showState(R.drawable.fun_h5_err);
            }
        });
        // Height 0 with weight 1 gives the WebView all the height the bar does not take.
        column.addView(webView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        backView = addButton(bar, R.drawable.fun_h5_backoff, R.drawable.fun_h5_backoff_pressed,
                R.drawable.fun_h5_backoff_un_enable, v -> webView.goBack());
        forwardView = addButton(bar, R.drawable.fun_h5_forward, R.drawable.fun_h5_forward_pressed,
                R.drawable.fun_h5_forward_un_enable, v -> webView.goForward());
        // Refresh and close pass 0 as the disabled image, so addButton adds no disabled state for
        // them.
        refreshView = addButton(bar, R.drawable.fun_h5_refresh, R.drawable.fun_h5_refresh_pressed,
                0, v -> webView.reload());
        // Close goes through FunWebSDK with the callback's key rather than calling close on this
        // layout directly.
        closeView = addButton(bar, R.drawable.fun_h5_close, R.drawable.fun_h5_close_pressed,
                0, v -> FunWebSDK.closeWebView(mCallback.getViewKey()));
        // A fresh WebView has no history, so both start disabled until onPageFinished updates
        // them.
        backView.setEnabled(false);
        forwardView.setEnabled(false);
        column.addView(bar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Added after the column, so it draws above the page and the bar.
        stateView = new ImageView(context);
        stateView.setVisibility(GONE);
        addView(stateView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void show(String url, Map<String, Object> params) {
        attach(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), url, params);
    }

    public void showFloat(String url, Map<String, Object> params, int x, int y, int width, int height) {
        // x and y become margins from the top-left corner. For example, x=20, y=40, 300x500 gives
        // a 300x500 box whose left edge is 20 px and top edge is 40 px in.
        LayoutParams lp = new LayoutParams(width, height, Gravity.TOP | Gravity.START);
        lp.leftMargin = x;
        lp.topMargin = y;
        attach(lp, url, params);
    }

    public void close() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        // The WebView is destroyed, so this instance must not be shown again after close.
        webView.destroy();
        // The callback hears of the close only after the view is detached and torn down.
        mCallback.onClosed();
    }

    private void attach(LayoutParams lp, String url, Map<String, Object> params) {
        if (getParent() == null) {
            // Prefers the constructing context when it is an Activity, otherwise FunSdk's current
            // activity.
            Activity activity = getContext() instanceof Activity ? (Activity) getContext() : FunSdk.getActivity();
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(this, lp);
        } else {
            // Already attached: only the placement changes, and bringToFront re-stacks it over
            // siblings added since.
            setLayoutParams(lp);
            bringToFront();
        }
        // Values are appended after any existing query. For example, "page?a=1" with {lv=3} loads
        // "page?a=1&lv=3"; String.valueOf turns a null value into "null".
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                builder.appendQueryParameter(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        webView.loadUrl(builder.build().toString());
    }

    private void showState(int drawable) {
        stateView.setImageResource(drawable);
        stateView.setVisibility(VISIBLE);
    }

    private ImageView addButton(LinearLayout bar, int normal, int pressed, int disabled, View.OnClickListener click) {
        Resources res = getResources();
        StateListDrawable states = new StateListDrawable();
        // StateListDrawable uses the first matching state. Adding disabled first means a disabled
        // button shows its disabled image even when pressed, and the empty state set added last
        // matches anything as the fallback.
        if (disabled != 0) {
            states.addState(new int[]{-android.R.attr.state_enabled}, res.getDrawable(disabled, null));
        }
        states.addState(new int[]{android.R.attr.state_pressed}, res.getDrawable(pressed, null));
        states.addState(new int[0], res.getDrawable(normal, null));
        ImageView view = new ImageView(getContext());
        view.setImageDrawable(states);
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        view.setOnClickListener(click);
        // Width 0 and weight 1 make the four buttons share the bar width equally.
        bar.addView(view, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return view;
    }
}
