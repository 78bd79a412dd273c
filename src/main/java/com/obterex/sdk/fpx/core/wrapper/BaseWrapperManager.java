/*
 * A singleton that reads fpx_config.json from assets and builds one BaseCoreWrapper per "modules"
 * entry. Each wrapper receives that entry as JSON. The host drives the modules in order:
 * attachBaseContext, then appOnCreate, then init. call routes game requests to a module by key.
 * Modules report back through wrapperCallback, which sends results to the listener that init
 * stored.
 */
package com.obterex.sdk.fpx.core.wrapper;

import android.app.Application;
import android.content.Context;

import com.fun.sdk.base.FunSdk;
import com.fun.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.utils.ClassUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the game's config asset, loads one wrapper per module and routes calls and results.
 */
public class BaseWrapperManager {

    private static final String CONFIG_ASSET = "fpx_config.json";

    /**
     * Starts empty, so the getters return null before the asset has been read.
     */
    private JSONObject mConfig = new JSONObject();
    /** Module key to wrapper, in config order. */
    private final Map<String, BaseCoreWrapper> mWrappers = new LinkedHashMap<>();
    /**
     * Set only by init; until then wrapperCallback drops results.
     */
    private OnWrapperListener mListener;

    /**
     * The holder class creates the instance on first use of getInstance. Class initialization
     * makes that thread-safe without locks.
     */
    private static class InstanceImpl {
        private static final BaseWrapperManager mInstance = new BaseWrapperManager();
    }

    public static BaseWrapperManager getInstance() {
        return InstanceImpl.mInstance;
    }

    private BaseWrapperManager() {
    }

    public void attachBaseContext(Application application, Context context) {
        FunSdk.attachBaseContext(application, context);
        try {
            // On a read or parse failure, the method returns before clearing, so earlier config
            // and wrappers stay in place.
            mConfig = new JSONObject(readAsset(context));
        } catch (Exception e) {
            FunLog.e("[BaseWrapperManager] cannot read {0}: {1}", CONFIG_ASSET, e);
            return;
        }
        mWrappers.clear();
        JSONArray modules = mConfig.optJSONArray("modules");
        for (int i = 0; modules != null && i < modules.length(); i++) {
            JSONObject module = modules.optJSONObject(i);
            if (module == null) {
                continue;
            }
            // optString gives "" when "key" is missing, so such a module is stored under the empty
            // key.
            String key = module.optString("key");
            String className = module.optString("wrapper_class_name");
            // A wrapper class with a private constructor and a public static getInstance comes
            // back as its own singleton.
            BaseCoreWrapper wrapper = ClassUtils.checkClass(className, BaseCoreWrapper.class)
                    ? ClassUtils.getInstance(className, BaseCoreWrapper.class) : null;
            if (wrapper == null) {
                FunLog.e("[BaseWrapperManager] module [{0}] not loaded: {1}", key, className);
                continue;
            }
            // The wrapper goes into the map before its attachBaseContext runs. If a key repeats,
            // the later wrapper replaces the earlier one in the map, but both are attached.
            mWrappers.put(key, wrapper);
            wrapper.attachBaseContext(application, context, module.toString());
        }
    }

    /**
     * Reads the whole asset as UTF-8 text in chunks of 4096 bytes.
     */
    private static String readAsset(Context context) throws Exception {
        try (InputStream in = context.getAssets().open(CONFIG_ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    public void appOnCreate(Context context) {
        // Passes a null application, so only the context is handed over at this stage.
        FunSdk.attachBaseContext(null, context);
        for (BaseCoreWrapper wrapper : mWrappers.values()) {
            wrapper.appOnCreate(context);
        }
    }

    public void init(Map<String, String> config, OnWrapperListener listener) {
        mListener = listener;
        for (BaseCoreWrapper wrapper : mWrappers.values()) {
            // Every loaded wrapper gets the same config map and listener, in config order.
            wrapper.init(config, listener);
        }
    }

    /**
     * Null when the module is unknown, when its call fails, or when the API returns nothing.
     */
    public Object call(String wrapperKey, String operateKey, Map<String, Object> data) {
        BaseCoreWrapper wrapper = mWrappers.get(wrapperKey);
        if (wrapper == null) {
            FunLog.e("[BaseWrapperManager|call] no module [{0}] for [{1}]", wrapperKey, operateKey);
            return null;
        }
        return wrapper.callFunction(operateKey, data);
    }

    /**
     * A top-level config value, or null.
     */
    public Object getFpxConfig(String key) {
        return mConfig.opt(key);
    }

    /**
     * http_domains.name, or null.
     */
    public JSONObject getHttpDomainConfig(String name) {
        JSONObject domains = mConfig.optJSONObject("http_domains");
        return domains == null ? null : domains.optJSONObject(name);
    }

    /**
     * http_domains.name.url, or null.
     */
    public String getHttpDomainUrl(String name) {
        JSONObject domain = getHttpDomainConfig(name);
        // optString with a null fallback gives null when "url" is absent, and the text form of any
        // other value.
        return domain == null ? null : domain.optString("url", null);
    }

    /**
     * Sends {"code","msg","data"} (data null when absent) to the listener set by init.
     */
    public void wrapperCallback(String wrapperKey, String funcName, int code, String msg, JSONObject data) {
        JSONObject result = new JSONObject();
        try {
            // JSONObject.NULL keeps the key in the output, giving for example
            // {"code":1,"msg":"ok","data":null}. Putting a plain null would remove the key.
            result.put("code", code).put("msg", msg).put("data", data == null ? JSONObject.NULL : data);
        } catch (JSONException ignored) {
            // only thrown for a null key
        }
        // Read once into a local, so the null check and the call use the same listener.
        OnWrapperListener listener = mListener;
        if (listener == null) {
            FunLog.e("[BaseWrapperManager|wrapperCallback] no listener, dropped {0}.{1}", wrapperKey, funcName);
            return;
        }
        listener.callback(wrapperKey, funcName, result.toString());
    }
}
