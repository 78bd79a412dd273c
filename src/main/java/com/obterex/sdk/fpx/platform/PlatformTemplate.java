/*
 * The abstract base for account-platform plug-ins that the platform module loads from sdk_list.
 * ClassUtils.invoke finds only a method taking a Map or taking nothing. So setLang, login,
 * openUserCenter, the has* checks, openHelpCenter, logout and exit can be reached by name. pay and
 * enterGame, which take other parameters, cannot; enterGame is reached through
 * PlatformWrapperExternal.
 */
package com.obterex.sdk.fpx.platform;

import android.text.TextUtils;

import com.fun.sdk.base.FunSdk;
import com.fun.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.data.FPXGameData;
import com.obterex.sdk.fpx.core.utils.FunExecutors;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;
import com.obterex.sdk.webView.FunWebSDK;
import com.obterex.sdk.webView.interfaces.WebViewCallback;

import java.util.Map;

/**
 * Base of the account platform plug-ins (module "platform"). Public methods taking a Map are
 * reachable by name through FPX.call.
 */
public abstract class PlatformTemplate extends WrapperLifecycleTemplate {

    public abstract String getPlatformName();

    public abstract String getPlatformVersion();

    @Override
    public void init() {
        FunLog.i("[PlatformTemplate|init] {0} {1}", getPlatformName(), getPlatformVersion());
    }

    /**
     * The base only logs the params; a subclass overrides it to act on them.
     */
    public void setLang(Map<String, Object> params) {
        FunLog.i("[PlatformTemplate|setLang] {0}", params);
    }

    public abstract void login(Map<String, Object> params);

    public abstract void logout();

    public abstract void pay(float price, String productId, String productName, String productDesc, String customData);

    public abstract void exit();

    public abstract void openUserCenter(Map<String, Object> params);

    /**
     * Returned through ClassUtils.invoke, so the caller of FPX.call receives a Boolean.
     */
    public abstract boolean hasUserCenter(Map<String, Object> params);

    public abstract boolean hasHelpCenter(Map<String, Object> params);

    /**
     * Opens the help_center domain's URL in the SDK's web view; params go along as the page's parameters.
     */
    public void openHelpCenter(Map<String, Object> params) {
        // The URL comes from the config's http_domains.help_center.url at call time.
        String url = BaseWrapperManager.getInstance().getHttpDomainUrl("help_center");
        if (TextUtils.isEmpty(url)) {
            FunLog.e("[PlatformTemplate|openHelpCenter] no help_center url");
            return;
        }
        // The web view is shown on a later main-looper turn, with the activity current at that
        // moment. The callback methods are empty, so web view results and closing are ignored.
        FunExecutors.runOnUI(() -> FunWebSDK.showWebView(FunSdk.getActivity(), url, params, new WebViewCallback() {
            @Override
            public String getViewKey() {
                return "FPX_HelpCenter";
            }

            @Override
            public void callback(String status, Map<String, Object> data) {
            }

            @Override
            public void onClosed() {
            }
        }));
    }

    public abstract void enterGame(FPXGameData params);
}
