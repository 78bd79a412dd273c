package com.obterex.sdk.fpx.advert;

import com.fun.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.utils.JsonUtils;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The "advert" module: loads its AdvertTemplate from sdk_list; "track" hands the map's event_id
 * and the map to the template's track.
 */
public class AdvertWrapperInternal extends BaseCoreWrapper {
    private static final AdvertWrapperInternal sInstance = new AdvertWrapperInternal();

    public static AdvertWrapperInternal getInstance() {
        return sInstance;
    }

    private AdvertWrapperInternal() {
        super(AdvertTemplate.class);
    }

    @Override
    public String getWrapperVersion() {
        return "1.0.0";
    }

    @Override
    public Object callFunction(String apiName, Map<String, Object> param) {
        if ("track".equals(apiName) && mTemplate != null && param != null) {
            Object eventId = param.get("event_id");
            try {
                ((AdvertTemplate) mTemplate).track(eventId == null ? null : eventId.toString(), param);
            } catch (RuntimeException e) {
                // As ClassUtils.invoke does: a throwing plug-in (say, a bad purchase amount) is logged.
                FunLog.e("[advert|track] {0} failed: {1}", eventId, e);
            }
            return null;
        }
        return super.callFunction(apiName, param);
    }

    /**
     * Reads a JSON object of SDK event id to advert event name; bad input gives an empty map.
     */
    public Map<String, String> parseMapping(String adMapping) {
        Map<String, String> mapping = new HashMap<>();
        JSONObject json = JsonUtils.parseObject(adMapping);
        if (json != null) {
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                mapping.put(key, json.optString(key));
            }
        }
        return mapping;
    }
}
