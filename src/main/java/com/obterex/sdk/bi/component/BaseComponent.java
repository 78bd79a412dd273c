/*
 * Builds analytics events as JSON and hands them to BIReport. traceEvent assembles a top-level map
 * of identifiers taken from the config, CoreComponent's session and launch ids and FPCacheManager,
 * merges optional template data, then adds a properties map and the caller's detail map. Which
 * device, player and hardware fields go into properties depends on BaseFieldManager's checks on
 * the event name, and caller properties are merged last so they replace generated ones. All maps
 * are ConcurrentHashMap, which is why mapPut turns null values into empty strings.
 */
package com.obterex.sdk.bi.component;

import android.text.TextUtils;

import com.fun.sdk.base.FunSdk;
import com.fun.sdk.base.utils.AppUtils;
import com.fun.sdk.base.utils.DeviceUtils;
import com.fun.sdk.base.utils.FunChannelReader;
import com.fun.sdk.base.utils.FunDevice;
import com.fun.sdk.base.utils.FunLanguageUtils;
import com.obterex.sdk.bi.BIReport;
import com.obterex.sdk.bi.FPCacheManager;
import com.obterex.sdk.bi.FunLogAgent;
import com.obterex.sdk.bi.bean.ReportEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 基础事件模块
 */
public class BaseComponent {

    public static BaseComponent getInstance() {
        return InstanceImpl.mInstance;
    }

    private static class InstanceImpl {
        private static final BaseComponent mInstance = new BaseComponent();
    }

    private String appsFlyers_id;

    /**
     * 事件上报
     */
    public void traceEvent(String eventName, String eventTag, Map<String, Object> detail, Map<String, Object> properties) {
        // Both shorter overloads send with immediately set to false. This one passes an empty
        // template map, which mapPutAll ignores.
        traceEvent(eventName, eventTag, false, detail, properties, new HashMap<String, Object>());
    }


    /**
     * 事件上报
     */
    public void traceEvent(String eventName, String eventTag, Map<String, Object> detail, Map<String, Object> properties, Map<String, Object> tmplData) {
        traceEvent(eventName, eventTag, false, detail, properties, tmplData);
    }

    /**
     * 事件上报
     *
     * @param eventName  事件名称
     * @param eventTag   事件标签
     * @param detail     上报详情
     * @param properties 上报属性
     */

    public void traceEvent(final String eventName, final String eventTag, final boolean immediately, Map<String, Object> detail, Map<String, Object> properties, Map<String, Object> tmplData) {
        // No config means initLogAgent has not yet succeeded, so the event is dropped here.
        if (FunLogAgent.getInstance().getConfig() == null) {
            return;
        }
        // Null detail and properties become empty maps, so detail is always present in the
        // payload, at least as an empty object.
        if (detail == null) {
            detail = new ConcurrentHashMap<>();
        }

        if (properties == null) {
            properties = new ConcurrentHashMap<>();
        }

        //基础信息
        Map<String, Object> basic = generateBasic(eventName, eventTag);
        // Template values overwrite basic fields of the same name. Values here, like those in
        // caller properties, must not be null: mapPutAll copies them straight into a
        // ConcurrentHashMap, which throws NullPointerException on null values.
        mapPutAll(basic, tmplData);
        //属性
        basic.put("properties", generateProperties(eventName, properties));
        //详情
        basic.put("detail", detail);

        ReportEvent reportEvent = new ReportEvent();
        reportEvent.setTag(eventTag);
        reportEvent.setEventName(eventName);
        // The whole map, nested maps included, is serialized into one JSON string here. The tag
        // and event name are also kept as plain fields on the ReportEvent.
        reportEvent.setEventData(new JSONObject(basic).toString());
        reportEvent.setImmediately(immediately);
        BIReport.getInstance().report(reportEvent);
    }

    /**
     * 生成基础信息
     */
    private Map<String, Object> generateBasic(String eventName, String eventTag) {
        Map<String, Object> eventMap = new ConcurrentHashMap<>();
        mapPut(eventMap, "app_id", FunLogAgent.getInstance().getConfig().getLogAgentAppId());
        mapPut(eventMap, "event_ts", System.currentTimeMillis());
        mapPut(eventMap, "event", eventName);
        mapPut(eventMap, "log_source", getLogSource(eventName, eventTag));
        mapPut(eventMap, "data_version", "1.0");
        mapPut(eventMap, "event_tag", eventTag);
        // Session and launch ids are read directly from CoreComponent fields at the moment of the
        // call.
        mapPut(eventMap, "session_id", CoreComponent.getInstance().mSessionId);
        mapPut(eventMap, "launch_id", CoreComponent.getInstance().mLaunchId);
        mapPut(eventMap, "fpid", FPCacheManager.getInstance().getFpid());
        return eventMap;
    }

    /**
     * 获取日志来源
     */
    private String getLogSource(String eventName, String eventTag) {
        // eventTag must be non-null, since equals is called on it. The tag custom, or one of the
        // names tutorial, tutorial_complete and loading, gives app: ("loading", "core") gives app,
        // while ("heart_beat", "core") gives sdk.
        if (eventTag.equals("custom")) {
            return "app";
        } else if (
                eventName.equals("tutorial") ||
                        eventName.equals("tutorial_complete") ||
                        eventName.equals("loading")
        ) {
            return "app";
        } else {
            return "sdk";
        }
    }

    /**
     * 生成属性
     */
    private Map<String, Object> generateProperties(String eventName, Map<String, Object> properties) {
        Map<String, Object> propertiesMap = new ConcurrentHashMap<String, Object>();
        // The three checks are independent, so an event can receive none, some or all of the field
        // groups.
        if (BaseFieldManager.isP0(eventName)) {
            insertP0Field(propertiesMap);
        }

        if (BaseFieldManager.isP1(eventName)) {
            insertP1Field(propertiesMap);
        }

        if (BaseFieldManager.isP2(eventName)) {
            insertP2Field(propertiesMap);
        }

        // Caller properties go in last and replace any generated field with the same key; for
        // example, passing level overrides the cached player level.
        mapPutAll(propertiesMap, properties);
        return propertiesMap;
    }

    /**
     * 插入P0字段
     *
     * @param propertiesMap JSON对象
     */
    private void insertP0Field(final Map<String, Object> propertiesMap) {
        mapPut(propertiesMap, "bundle_id", AppUtils.getPackageName(FunSdk.getActivity()));
        mapPut(propertiesMap, "device_id", DeviceUtils.getDeviceInfo().deviceId);
        mapPut(propertiesMap, "fp_device_id", FunDevice.getFpDeviceId());
        mapPut(propertiesMap, "android_id", DeviceUtils.getDeviceInfo().androidId);
        // iOS only
        mapPut(propertiesMap, "idfa", "");
        mapPut(propertiesMap, "idfv", "");
        mapPut(propertiesMap, "imei", DeviceUtils.getDeviceInfo().imei);
        mapPut(propertiesMap, "device_type", DeviceUtils.getDeviceType());
        mapPut(propertiesMap, "device_lang", DeviceUtils.getDeviceLang());
        mapPut(propertiesMap, "os_version", DeviceUtils.getOsVersion());
        mapPut(propertiesMap, "sdk_version", FunLogAgent.VERSION);
        mapPut(propertiesMap, "app_install_ts", DeviceUtils.getAppInstallTs());
        mapPut(propertiesMap, "channel_id", FunLogAgent.getInstance().getConfig().getChannelId());
        mapPut(propertiesMap, "sub_channel_id", FunLogAgent.getInstance().getConfig().getSubChannelId());

        // The sub channel code falls back first to the TT channel code and then to a fixed
        // default. It is always prefixed with the config's package channel and a dot, e.g. package
        // channel gp and code 42 give gp.42.
        String subChannelCode = FunChannelReader.getSubChannelCode();

        if (TextUtils.isEmpty(subChannelCode)) {
            subChannelCode = FunChannelReader.getTTChannelCode();
        }

        if (TextUtils.isEmpty(subChannelCode)) {
            subChannelCode = "00000000";
        }

        mapPut(propertiesMap, "sub_channel_code", FunLogAgent.getInstance().getConfig().getPkgChannel() + "." + subChannelCode);
        mapPut(propertiesMap, "app_instance_id", FunDevice.getAppInstanceId());
        mapPut(propertiesMap, "appsflyer_id", FunDevice.getAppsflyerId());
        mapPut(propertiesMap, "du_cdid", "");
        mapPut(propertiesMap, "du_idfa", "");
        mapPut(propertiesMap, "du_oaid", "");
        mapPut(propertiesMap, "oaid", FunDevice.getOaid());
        mapPut(propertiesMap, "gaid", DeviceUtils.getDeviceInfo().gaid);
        mapPut(propertiesMap, "ip", DeviceUtils.getDeviceInfo().clientIP);
        mapPut(propertiesMap, "os", DeviceUtils.getDeviceInfo().os);
        mapPut(propertiesMap, "lang", FunLanguageUtils.getLocale().getLanguage());
        mapPut(propertiesMap, "app_version", DeviceUtils.getVersionName());
        mapPut(propertiesMap, "pkg_channel", FunLogAgent.getInstance().getConfig().getPkgChannel());
    }

    /**
     * 插入P1字段
     *
     * @param propertiesMap JSON对象
     */
    private void insertP1Field(final Map<String, Object> propertiesMap) {
        // Player fields are read from FPCacheManager, so they reflect the latest setUserInfo,
        // setPlayerInfo or onSwitchAccount call.
        mapPut(propertiesMap, "fpid_create_ts", FPCacheManager.getInstance().getUserCreateTimeTs());
        mapPut(propertiesMap, "game_uid", FPCacheManager.getInstance().getGameUid());
        mapPut(propertiesMap, "game_uid_create_ts", FPCacheManager.getInstance().getGameUidCreateTs());
        mapPut(propertiesMap, "level", FPCacheManager.getInstance().getLevel());
        mapPut(propertiesMap, "vip_level", FPCacheManager.getInstance().getVipLevel());
        mapPut(propertiesMap, "aid", FPCacheManager.getInstance().getAid());
        mapPut(propertiesMap, "gameserver_id", FPCacheManager.getInstance().getGameServerId());
    }

    /**
     * 插入P2字段
     *
     * @param propertiesMap JSON对象
     */
    private void insertP2Field(final Map<String, Object> propertiesMap) {
        mapPut(propertiesMap, "battery_info", DeviceUtils.getBatteryInfo());
        mapPut(propertiesMap, "cpu_max_freq_khz", DeviceUtils.getDeviceInfo().cpuMaxFreqKHz);
        mapPut(propertiesMap, "cpu_rate", DeviceUtils.getCpuRate());
        mapPut(propertiesMap, "cpu_type", DeviceUtils.getDeviceInfo().cpuType);
        mapPut(propertiesMap, "gpu_type", DeviceUtils.getDeviceInfo().gpuType);
        mapPut(propertiesMap, "device_level", DeviceUtils.getDeviceInfo().deviceLevel);
        mapPut(propertiesMap, "graphics_api", DeviceUtils.getDeviceInfo().graphicsAPI);
        mapPut(propertiesMap, "available_memory", DeviceUtils.getAvailableMemory(FunSdk.getActivity()));
        try {
            // The total memory value is divided by 1024 twice with integer division, e.g.
            // 4294967296 becomes 4096MB. Any throwable from the lookup records 0MB instead of
            // failing the event.
            mapPut(propertiesMap, "ram_mb", (DeviceUtils.getTotalMemory() / 1024 / 1024) + "MB");
        } catch (Throwable e) {
            mapPut(propertiesMap, "ram_mb", "0MB");
        }
        mapPut(propertiesMap, "product_name", DeviceUtils.getDeviceType());
        // An unknown display size or resolution is reported as an empty string. Otherwise the
        // value is looked up a second time when it is stored.
        if (DeviceUtils.getDisplaySize().equals("unknown")) {
            mapPut(propertiesMap, "display_size", "");
        } else {
            mapPut(propertiesMap, "display_size", DeviceUtils.getDisplaySize());
        }
        if (DeviceUtils.getResolution().equals("unknown")) {
            mapPut(propertiesMap, "resolution", "");
        } else {
            mapPut(propertiesMap, "resolution", DeviceUtils.getResolution());
        }
        mapPut(propertiesMap, "network", DeviceUtils.getDeviceInfo().networkInfo);
        // Booleans are sent as 1 or 0.
        mapPut(propertiesMap, "is_emulator", DeviceUtils.isDeviceEmulate() ? 1 : 0);
        mapPut(propertiesMap, "is_root", DeviceUtils.getDeviceInfo().isRoot ? 1 : 0);
    }


    public void mapPut(Map<String, Object> map, String key, Object value) {
        if (map == null || key == null) return;
        // A null value is stored as an empty string because ConcurrentHashMap cannot hold null. A
        // null map or key makes the call a no-op.
        map.put(key, value != null ? value : "");
    }

    public void mapPutAll(Map<String, Object> mapSrc, Map<String, Object> mapAdd) {
        if (mapSrc == null || mapAdd == null || mapAdd.isEmpty()) return;
        Set<Map.Entry<String, Object>> sets = mapAdd.entrySet();
        for (Map.Entry<String, Object> addEntry : sets) {
            // Entries with null keys are skipped, but values are copied unchanged, null included.
            if (addEntry.getKey() == null) continue;
            mapSrc.put(addEntry.getKey(), addEntry.getValue());
        }
    }


}
