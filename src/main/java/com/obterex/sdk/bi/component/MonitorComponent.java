/*
 * Sends monitoring events tagged eagle to BIReport, always marked for immediate sending.
 * traceMonitoring builds a small top-level map with the user id, app id and timestamp, plus a
 * detail map of SDK, OS and app fields onto which the caller's detail is merged. Unlike
 * BaseComponent, these map helpers drop a key when its value is null instead of storing an empty
 * string, so a missing value leaves that field out of the JSON.
 */
package com.obterex.sdk.bi.component;

import com.fun.sdk.base.utils.DeviceUtils;
import com.obterex.sdk.bi.BIReport;
import com.obterex.sdk.bi.FunLogAgent;
import com.obterex.sdk.bi.bean.ReportEvent;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 监控组件
 */
public class MonitorComponent {

    public static MonitorComponent getInstance() {
        return InstanceImpl.mInstance;
    }


    private static class InstanceImpl {
        private static final MonitorComponent mInstance = new MonitorComponent();
    }

    /**
     * 监控打点
     *
     * @param eventName 事件名
     * @param detail   监控详情
     */
    public void traceMonitoring(String eventName, Map<String, Object> detail) {
        //监控基础信息
        Map<String, Object> basic = generateBasic(eventName);

        //监控数据
        Map<String, Object> detailMap = generateDetail(detail);
        basic.put("detail", detailMap);

        ReportEvent report = new ReportEvent();
        report.setEventData(new JSONObject(basic).toString());
        report.setTag("eagle");
        report.setImmediately(true);
        report.setEventName(eventName);
        BIReport.getInstance().report(report);
    }


    /**
     * 上报监控基础信息
     */
    private Map<String, Object> generateBasic(String eventName) {
        Map<String, Object> eventMap = new ConcurrentHashMap<>();
        // user_id is written both here and in detail; when CoreComponent.mUserId is null, it is
        // absent from both.
        mapPut(eventMap, "user_id", CoreComponent.getInstance().mUserId);
        mapPut(eventMap, "event", eventName);
        mapPut(eventMap, "event_tag", "eagle");
        // getConfig is used here without a null check, so this path needs a successful
        // initLogAgent first.
        mapPut(eventMap, "app_id", FunLogAgent.getInstance().getConfig().getLogAgentAppId());
        mapPut(eventMap, "data_version", "1.0");
        mapPut(eventMap, "event_ts", System.currentTimeMillis());
        mapPut(eventMap, "log_source", "sdk");
        return eventMap;
    }

    /**
     * 上报监控数据
     */
    private Map<String, Object> generateDetail(Map<String, Object> detailMap) {
        Map<String, Object> property = new ConcurrentHashMap<>();
        mapPut(property, "sdk_version", FunLogAgent.VERSION);
        mapPut(property, "os", DeviceUtils.getDeviceInfo().os);
        mapPut(property, "os_version", DeviceUtils.getOsVersion());
        mapPut(property, "user_id", CoreComponent.getInstance().mUserId);
        mapPut(property, "device_type", DeviceUtils.getDeviceInfo().deviceType);
        mapPut(property, "app_version", DeviceUtils.getVersionName());
        mapPut(property, "pkg_channel", FunLogAgent.getInstance().getConfig().getPkgChannel());
        // Caller entries override the defaults, and a caller entry with a null value removes that
        // default; for example, {"app_version": null} leaves app_version out.
        mapPutAll(property, detailMap);
        return property;
    }

    public void mapPut(Map<String, Object> map, String key, Object value) {
        if (map == null || key == null) return;
        if (value == null) {
            map.remove(key);
            return;
        }
        map.put(key, value);
    }

    public void mapPutAll(Map<String, Object> mapSrc, Map<String, Object> mapAdd) {
        if (mapSrc == null || mapAdd == null || mapAdd.isEmpty()) return;
        Set<Map.Entry<String, Object>> sets = mapAdd.entrySet();
        for (Map.Entry<String, Object> addEntry : sets) {
            if (addEntry.getKey() == null) continue;
            if (addEntry.getValue() == null) {
                mapSrc.remove(addEntry.getKey());
                continue;
            }
            mapSrc.put(addEntry.getKey(), addEntry.getValue());
        }
    }
}
