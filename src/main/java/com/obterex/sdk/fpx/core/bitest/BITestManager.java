/*
 * Optional bridge to the BiTest testing tool. init checks that the class can be loaded,
 * initializes it, and turns FunLog output on only when a test app is detected and off otherwise.
 * The two report methods forward BI and ad events to BiTest only after init has succeeded, and
 * they print and swallow any failure.
 */
package com.obterex.sdk.fpx.core.bitest;

import android.content.Context;

import com.fun.sdk.base.log.FunLog;
import com.obterex.sdk.bi.test.BiTest;

import java.util.Map;

import org.json.JSONObject;

public class BITestManager {

    private boolean isInit = false;

    private static class InstanceImpl{
        private final static BITestManager mInstance = new BITestManager();
    }

    public static BITestManager getInstance() {
        return InstanceImpl.mInstance;
    }

    private BITestManager(){
    }

    public void init(Context context) {
        try {
            // Throws if BiTest cannot be loaded; the catch then leaves isInit false, so both
            // report methods return early.
            Class.forName("com.obterex.sdk.bi.test.BiTest");
            BiTest.getInstance().init(context);
            isInit = true;

            if (BiTest.getInstance().checkHasTestApp()) {
                FunLog.d("检测到TEST APP，开启LOG");
                FunLog.setLogEnable(true);
            } else {
                FunLog.d("未检测到TEST APP，关闭LOG");
                FunLog.setLogEnable(false);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            isInit = false;
        }
    }

    public void testToolTypeBI(String eventName, String eventJson) {
        if (!isInit) {
            return;
        }

        try {
            BiTest.getInstance().testToolType("bi", "fpx_logagent", eventName, eventJson);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Converts the map to a JSONObject key by key before reporting. A null eventData throws at the
     * loop, and the catch drops the event.
     */
    public void testToolTypeAD(String eventName, Map<String, Object> eventData) {
        if (!isInit) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            for (String key : eventData.keySet()) {
                jsonObject.put(key, eventData.get(key));
            }
            BiTest.getInstance().testToolType("ad", "fpx_logagent", eventName, jsonObject);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
