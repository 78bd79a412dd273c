/*
 * Runs against the started example game. It checks that each module wrapper loaded the expected
 * plug-in class and that BI sent a launch event. It then checks that FPX.call and FPX.callBool
 * return plug-in results, and give null or false for empty or unknown module and api keys.
 */
package com.obterex.sdk.fpx.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obterex.sdk.GameTest;
import com.obterex.sdk.example.ExampleActivity;
import com.obterex.sdk.fpx.advert.AdvertWrapperInternal;
import com.obterex.sdk.fpx.commons.webView.FunWebView;
import com.obterex.sdk.fpx.crash.CrashFirebase;
import com.obterex.sdk.fpx.crash.CrashWrapper;
import com.obterex.sdk.fpx.facebook.AdvertFacebook;
import com.obterex.sdk.fpx.obterex.PlatformObteRexAccount;
import com.obterex.sdk.fpx.platform.PlatformWrapperExternal;
import com.obterex.sdk.fpx.push.FcmPushHelper;
import com.obterex.sdk.fpx.push.PushWrapper;
import com.obterex.sdk.fpx.webview.WebViewWrapper;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Collections;

/** The example game starts the SDK, and FPX.call reaches the modules' plug-ins. */
public class FPXTest extends GameTest {

    @Test
    public void startLoadsModulesAndStartsBi() {
        // FPX.init takes effect once per process, so the init callback may precede this test.
        assertTrue(ExampleActivity.CALLBACKS.contains("platform|init|{\"code\":1,\"msg\":\"ok\",\"data\":null}"));
        assertTrue(PlatformWrapperExternal.getInstance().getWrapperLifecycleTemplate() instanceof PlatformObteRexAccount);
        assertTrue(PushWrapper.getInstance().getWrapperLifecycleTemplate() instanceof FcmPushHelper);
        assertTrue(WebViewWrapper.getInstance().getWrapperLifecycleTemplate() instanceof FunWebView);
        assertTrue(CrashWrapper.getInstance().getWrapperLifecycleTemplate() instanceof CrashFirebase);
        assertTrue(AdvertWrapperInternal.getInstance().getWrapperLifecycleTemplate() instanceof AdvertFacebook);
        // Uses the main-looper await, since the launch event is sent only after the agent starts.
        await("BI launch event", () -> server.trackedEvents().stream()
                .anyMatch(e -> "launch".equals(e.optString("event"))));
    }

    @Test
    public void callReachesPluginAndRefusesBadKeys() throws Exception {
        // getAccountInfo returns a JSON string; its app_id must be "10086".
        JSONObject info = new JSONObject((String) FPX.call("platform", "getAccountInfo", Collections.emptyMap()));
        assertEquals("10086", info.optString("app_id"));
        assertTrue(FPX.callBool("platform", "hasUserCenter", null));
        // An empty module, empty api, unknown module and unknown api each give null rather than
        // throwing.
        assertNull(FPX.call("", "getAccountInfo", null));
        assertNull(FPX.call("platform", "", null));
        assertNull(FPX.call("nosuch", "getAccountInfo", null));
        assertNull(FPX.call("platform", "noSuchApi", null));
        // callBool yields false for this privacy query.
        assertFalse(FPX.callBool("privacy", "hasDeleteAccount", null));
    }
}
