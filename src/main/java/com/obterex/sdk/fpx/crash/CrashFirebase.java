/*
 * Singleton Crashlytics adapter: init registers an event listener that sets the Crashlytics user
 * id to the current account id on each "platform_login" event. Two methods forward a "log_message"
 * entry to Crashlytics, one as a log line and one as a recorded exception.
 */
package com.obterex.sdk.fpx.crash;

import android.content.Context;

import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.msg_notify.FPXEventHandler;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Map;

public class CrashFirebase extends CrashTemplate {

    /**
     * The holder class creates the single instance when getInstance first loads it.
     */
    private static class InstanceImpl {
        private static final CrashFirebase mInstance = new CrashFirebase();
    }

    public static CrashFirebase getInstance() {
        return InstanceImpl.mInstance;
    }

    @Override
    public String getName() {
        return "firebase-crash";
    }

    @Override
    public String getVersion() {
        return "1.0.0";
    }

    @Override
    public void attachBaseContext(Context context, String config) {

    }

    @Override
    public void init() {
        // The base init runs before the login listener is registered.
        super.init();
        FPXEventHandler.register(event -> {
            if (event.tag().equals("platform_login")) {
                FirebaseCrashlytics.getInstance().setUserId(FPXData.getInstance().getUserData().accountId);
            }
        });
    }

    /**
     * 日志上报
     */
    public void crashLog(Map<String, Object> params) {

        // A missing or null "log_message" does nothing, and any other value type is converted with
        // toString.
        if (params.containsKey("log_message") && params.get("log_message") != null) {
            final String trackMessage = params.get("log_message").toString();
            FirebaseCrashlytics.getInstance().log(trackMessage);
        }
    }

    /**
     * 日志上报
     */
    public void recordException(Map<String, Object> params) {

        if (params.containsKey("log_message") && params.get("log_message") != null) {
            final String trackMessage = params.get("log_message").toString();
            // The message is wrapped in a new Throwable, so the recorded stack trace is that of
            // this call site.
            FirebaseCrashlytics.getInstance().recordException(new Throwable(trackMessage));
        }
    }
}
