// Stand-in for the BI test tool: a plain stand-in that lets the project's code run. It keeps what it receives
// in received() and logs it.
package com.obterex.sdk.bi.test;

import android.content.Context;
import android.content.pm.PackageManager;

import com.fun.sdk.base.log.FunLog;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BiTest {

    private static final BiTest INSTANCE = new BiTest();
    private static final String TEST_APP = "com.obterex.bitest";

    private final List<String[]> received = new CopyOnWriteArrayList<>();
    private Context context;

    private BiTest() {
    }

    public static BiTest getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context != null ? context.getApplicationContext() : null;
    }

    /** True when the test app is installed. */
    public boolean checkHasTestApp() {
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(TEST_APP, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void testToolType(String type, String source, String eventName, String eventJson) {
        received.add(new String[]{type, source, eventName, eventJson});
        FunLog.d("[BiTest] {0}/{1} {2}: {3}", type, source, eventName, eventJson);
    }

    public void testToolType(String type, String source, String eventName, JSONObject event) {
        testToolType(type, source, eventName, String.valueOf(event));
    }

    /** Each entry is {type, source, eventName, eventJson}. */
    public List<String[]> received() {
        return received;
    }
}
