/*
 * Connects game-side calls to the SDK's log agent, its ad module and device-fingerprint setup.
 * init reads one "tracking" config object and the channel values from BaseWrapperManager,
 * initialises BITestManager and FPXLogAgent, then starts FPDeviceFinger. track reads an event name
 * and a numeric type from a params map and routes the event to the BI, RUM or ad helpers. Each
 * helper merges the "extra" and "detail" maps into one payload. getTrackingInfo builds a JSON
 * string of fixed session, device and channel fields, with mapPut turning null values into empty
 * strings.
 */
package com.obterex.sdk.fpx.core.wrapper.stats;

import android.text.TextUtils;

import com.fun.sdk.base.FunSdk;
import com.fun.sdk.base.log.FunLog;
import com.fun.sdk.base.utils.AppUtils;
import com.fun.sdk.base.utils.DeviceUtils;
import com.fun.sdk.base.utils.FunChannelReader;
import com.fun.sdk.base.utils.FunDevice;
import com.fun.sdk.base.utils.FunJson;
import com.fun.sdk.base.utils.FunLanguageUtils;
import com.obterex.device.fingerprint.DeviceFingerCallback;
import com.obterex.device.fingerprint.FPDeviceFinger;
import com.obterex.sdk.bi.FPCacheManager;
import com.obterex.sdk.bi.FunLogAgent;
import com.obterex.sdk.bi.component.CoreComponent;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.core.bitest.BITestManager;
import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class WrapperInternal {

    public void init() {
        try {
            // BITestManager is set up first with the current activity; trackAdvert later hands it
            // every ad event payload.
            BITestManager.getInstance().init(FunSdk.getActivity());

            // 初始化 Log Agent SDK
            JSONObject logAgentConfig = BaseWrapperManager.getInstance().getHttpDomainConfig("tracking");
            String appId = logAgentConfig.optString("logagent_app_id");
            String appKey = logAgentConfig.optString("logagent_app_key");
            String serverHost = BaseWrapperManager.getInstance().getHttpDomainUrl("tracking");

            // Each value is cast to String, so a non-String config value throws
            // ClassCastException. The Throwable handler below catches it, and the log agent and
            // fingerprint setup are then skipped.
            String channelId = (String) BaseWrapperManager.getInstance().getFpxConfig("channel_id");
            String subChannelId = (String) BaseWrapperManager.getInstance().getFpxConfig("sub_channel_id");
            String packageId = (String) BaseWrapperManager.getInstance().getFpxConfig("package_id");

            FPXLogAgent.getInstance().init(appId, appKey, serverHost,
                    channelId, subChannelId, packageId);

            // 设备指纹
            String smOrganization = logAgentConfig.optString("sm_organization");
            String smAppId = logAgentConfig.optString("sm_app_id");
            String smPublicKey = logAgentConfig.optString("sm_public_key");
            String smPrivateHost = logAgentConfig.optString("sm_private_host");

            // The fingerprint settings are passed on as a JSON string whose keys are camelCase,
            // renamed from the snake_case config keys.
            JSONObject jsonObject = new JSONObject();
            FunJson.put(jsonObject, "smOrganization", smOrganization);
            FunJson.put(jsonObject, "smAppId", smAppId);
            FunJson.put(jsonObject, "smPublicKey", smPublicKey);
            FunJson.put(jsonObject, "smPrivateHost", smPrivateHost);

            // The callbacks only log what they receive. Neither the device id nor the token is
            // stored by this class.
            FPDeviceFinger.initDeviceFinger(jsonObject.toString(), new DeviceFingerCallback() {

                @Override
                public void onDeviceId(String deviceId) {
                    FunLog.d("设备指纹 fp_device_id:" + deviceId);
                }

                @Override
                public void onDeviceToken(String deviceToken) {
                    FunLog.d("设备指纹 onDeviceToken:" + deviceToken);
                }

                @Override
                public void onError(String error) {
                    FunLog.e("设备指纹 onError:" + error);
                }
            });
        } catch (Throwable e) {
            FunLog.e("logAgent init fail:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * "event" is checked after "event_name", so it wins when both are present:
     * {"event_name":"a","event":"b","type":2} sends "b" to trackAdvert only. With neither key the
     * name stays "". A non-String value throws ClassCastException.
     */
    public void track(Map<String, Object> params) {

        String eventName = "";
        if (params.containsKey("event_name")) {
            eventName = (String) params.get("event_name");
        }
        if (params.containsKey("event")) {
            eventName = (String) params.get("event");
        }

        int type = -1;
        // A missing, null or non-numeric "type" stays -1 and falls through to the default BI
        // branch. A decimal such as 2.0 is truncated to its whole number.
        if (params.containsKey("type") && params.get("type") != null) {
            try {
                // Going through toString lets an Integer, a Double or a String all parse: "3"
                // becomes 3.0, then 3.
                type = (int) Double.parseDouble(params.get("type").toString());
            } catch (NumberFormatException ignored) {
            }
        }

        // Type 2 is ad only and 3 is RUM only. Type 0 sends to BI first, then to ads. Type 1 and
        // every other value, -1 included, go to BI only.
        switch (type) {
            case 2: {
                // 广告
                trackAdvert(eventName, params);
                break;
            }
            case 3: {
                // 性能数据
                trackRUM(eventName, params);
                break;
            }
            case 0: {
                // BI 和 广告数据
                trackBI(eventName, params);
                trackAdvert(eventName, params);
                break;
            }
            case 1: // BI
            default: {
                trackBI(eventName, params);
                break;
            }
        }
    }

    /**
     * "extra" is merged first and "detail" second, so on a shared key the detail value wins: extra
     * {a:1} with detail {a:2} gives {a:2}. A value that is not a Map is ignored.
     */
    private void trackBI(String eventName, Map<String, Object> params) {
        // A HashMap, so a null value inside "extra" or "detail" is kept (sent as JSON null).
        Map<String, Object> dataMap = new HashMap<>();
        if (params.containsKey("extra") && params.get("extra") != null && params.get("extra") instanceof Map) {
            dataMap.putAll((Map<String, Object>) params.get("extra"));
        }
        if (params.containsKey("detail") && params.get("detail") != null && params.get("detail") instanceof Map) {
            dataMap.putAll((Map<String, Object>) params.get("detail"));
        }
        FPXLogAgent.getInstance().traceEvent(eventName, dataMap);
    }

    /**
     * Builds the same merged payload as trackBI but uses the three-argument traceEvent with "num".
     */
    private void trackRUM(String eventName, Map<String, Object> params) {
        Map<String, Object> dataMap = new HashMap<>();
        if (params.containsKey("extra") && params.get("extra") != null && params.get("extra") instanceof Map) {
            dataMap.putAll((Map<String, Object>) params.get("extra"));
        }
        if (params.containsKey("detail") && params.get("detail") != null && params.get("detail") instanceof Map) {
            dataMap.putAll((Map<String, Object>) params.get("detail"));
        }
        FPXLogAgent.getInstance().traceEvent(eventName, "num", dataMap);
    }

    /**
     * Builds the same merged payload as trackBI.
     */
    private void trackAdvert(String eventName, Map<String, Object> params) {
        Map<String, Object> dataMap = new HashMap<>();
        if (params.containsKey("extra") && params.get("extra") != null && params.get("extra") instanceof Map) {
            dataMap.putAll((Map<String, Object>) params.get("extra"));
        }
        if (params.containsKey("detail") && params.get("detail") != null && params.get("detail") instanceof Map) {
            dataMap.putAll((Map<String, Object>) params.get("detail"));
        }
        // event_id is written after the merge, so it replaces any "event_id" that came in through
        // extra or detail.
        dataMap.put("event_id", eventName);
        // The same map instance goes to the "advert" module through FPX.call and then to
        // BITestManager.
        FPX.call("advert", "track", dataMap);
        BITestManager.getInstance().testToolTypeAD(eventName, dataMap);
    }

    /**
     * Each field defaults to "" when its key is absent. A present value goes through toString, so
     * the number 3 becomes "3".
     */
    public void setGameInfo(Map<String, Object> params) {
        String areaId = "";
        if (params.containsKey("area_id")) {
            areaId = params.get("area_id").toString();
        }
        String gameVersion = "";
        if (params.containsKey("game_version")) {
            gameVersion = params.get("game_version").toString();
        }
        FPXLogAgent.getInstance().setGameInfo(areaId, gameVersion);
    }

    // *******************************************************
    //  生成 BI API&RUM API 固定字段
    // *******************************************************

    public String getTrackingInfo(Map<String, Object> params) {
        // Both maps are rebuilt on every call from current values, and the properties map is
        // nested under the "properties" key before the whole tree is serialised by JSONObject.
        Map<String, Object> jsonRoot = generateBasic();
        Map<String, Object> propertiesData = generateProperties();
        jsonRoot.put("properties", propertiesData);
        return new JSONObject(jsonRoot).toString();
    }

    private Map<String, Object> generateBasic() {
        // ConcurrentHashMap rejects null values, and mapPut turns null into "" before put, so a
        // missing id never throws here.
        ConcurrentHashMap<String, Object> basicData = new ConcurrentHashMap<>();
        mapPut(basicData, "app_id", FunLogAgent.getInstance().getConfig().getLogAgentAppId());
        mapPut(basicData, "log_source", "sdk");
        mapPut(basicData, "data_version", "1.0");
        mapPut(basicData, "session_id", CoreComponent.getInstance().mSessionId);
        mapPut(basicData, "launch_id", CoreComponent.getInstance().mLaunchId);

        mapPut(basicData, "fpid", FPCacheManager.getInstance().getFpid());
        return basicData;
    }

    private Map<String, Object> generateProperties() {
        ConcurrentHashMap<String, Object> propertiesData = new ConcurrentHashMap<>();

        insertP0Field(propertiesData);

        return propertiesData;
    }

    /**
     * P0 属性
     */
    private void insertP0Field(Map<String, Object> propertiesData) {
        // idfa, idfv and the three du_ fields are always written as empty strings; each other
        // field is read fresh from its source on every call.
        mapPut(propertiesData, "fpid_create_ts", FPCacheManager.getInstance().getUserCreateTimeTs());
        mapPut(propertiesData, "bundle_id", AppUtils.getPackageName(FunSdk.getActivity()));
        mapPut(propertiesData, "device_id", DeviceUtils.getDeviceInfo().deviceId);
        mapPut(propertiesData, "fp_device_id", FunDevice.getFpDeviceId());
        mapPut(propertiesData, "android_id", DeviceUtils.getDeviceInfo().androidId);
        mapPut(propertiesData, "idfa", "");
        mapPut(propertiesData, "idfv", "");
        mapPut(propertiesData, "imei", DeviceUtils.getDeviceInfo().imei);
        mapPut(propertiesData, "device_type", DeviceUtils.getDeviceType());
        mapPut(propertiesData, "device_lang", DeviceUtils.getDeviceLang());
        mapPut(propertiesData, "os_version", DeviceUtils.getOsVersion());
        mapPut(propertiesData, "sdk_version", FunLogAgent.VERSION);
        mapPut(propertiesData, "app_install_ts", DeviceUtils.getAppInstallTs());
        mapPut(propertiesData, "channel_id", FunLogAgent.getInstance().getConfig().getChannelId());
        mapPut(propertiesData, "sub_channel_id", FunLogAgent.getInstance().getConfig().getSubChannelId());
        // The code falls back from the sub channel code to the TT channel code, then to
        // "00000000". It is then joined to the package channel with a dot, so package channel "gp"
        // with no code gives "gp.00000000".
        String subChannelCode = FunChannelReader.getSubChannelCode();
        if (TextUtils.isEmpty(subChannelCode)) {
            subChannelCode = FunChannelReader.getTTChannelCode();
        }

        if (TextUtils.isEmpty(subChannelCode)) {
            subChannelCode = "00000000";
        }
        mapPut(propertiesData, "sub_channel_code", FunLogAgent.getInstance().getConfig().getPkgChannel() + "." + subChannelCode);
        mapPut(propertiesData, "app_instance_id", FunDevice.getAppInstanceId());
        mapPut(propertiesData, "appsflyer_id", FunDevice.getAppsflyerId());
        mapPut(propertiesData, "du_cdid", "");
        mapPut(propertiesData, "du_idfa", "");
        mapPut(propertiesData, "du_oaid", "");
        mapPut(propertiesData, "oaid", FunDevice.getOaid());
        mapPut(propertiesData, "gaid", DeviceUtils.getDeviceInfo().gaid);
        mapPut(propertiesData, "ip", DeviceUtils.getDeviceInfo().outClientIP);
        mapPut(propertiesData, "os", DeviceUtils.getDeviceInfo().os);
        mapPut(propertiesData, "lang", FunLanguageUtils.getLocale().getLanguage());
        mapPut(propertiesData, "app_version", DeviceUtils.getVersionName());
        mapPut(propertiesData, "pkg_channel", FunLogAgent.getInstance().getConfig().getPkgChannel());
    }

    /**
     * 针对 map 的 put 操作的防御函数
     */
    public void mapPut(Map<String, Object> map, String key, Object value) {
        if (map == null || key == null) {
            return;
        }
        if (value == null) {
            value = "";// 传入的值为null，则写入空字符串
        }
        map.put(key, value);
    }

    /**
     * 针对 map 的 putAll 操作的防御函数
     */
    public void mapPutAll(Map<String, Object> map, Map<String, Object> others) {

        if (map == null || others == null) {
            return;
        }
        if (others.isEmpty()) {
            return;
        }

        for (Map.Entry<String, Object> entry : others.entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            map.put(entry.getKey(), entry.getValue());
        }
    }
}
