/*
 * Facebook App Events adapter: attachBaseContext stores the context and loads a mapping from
 * incoming event ids to event names out of the config's "extr" → "ad_mapping" entry. track looks
 * the id up in that mapping and switches on the mapped name. Five names get dedicated Facebook
 * calls with chosen parameters, and any other mapped name is logged as a custom event. It also
 * declares one phone-state permission and reports a fixed name and version.
 */
package com.obterex.sdk.fpx.facebook;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.fun.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.advert.AdvertTemplate;
import com.obterex.sdk.fpx.advert.AdvertWrapperInternal;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertFacebook extends AdvertTemplate {

    private Context mContext;
    /**
     * Keys are incoming event ids and values are names. The map starts empty, so track ignores
     * every id until attachBaseContext replaces it.
     */
    private Map<String, String> eventMap = new HashMap<>();

    private static class InstanceImpl {
        private static final AdvertFacebook mInstance = new AdvertFacebook();
    }

    public static AdvertFacebook getInstance() {
        return InstanceImpl.mInstance;
    }

    @Override
    public void attachBaseContext(Context context, String config) {
        // The context is stored even when the config is empty or invalid, so track can still
        // create a logger.
        mContext = context;
        if (TextUtils.isEmpty(config)) {
            FunLog.e("配置参数获取失败!");
        } else {
            try {
                JSONObject json = new JSONObject(config);
                // A missing "extr" object throws JSONException and leaves the mapping as it was.
                JSONObject extr = json.getJSONObject("extr");
                eventMap = AdvertWrapperInternal.getInstance().parseMapping(extr.optString("ad_mapping"));
            } catch (JSONException e) {
                FunLog.e("配置参数获取失败：" + e.getMessage());
            }
        }
    }

    @Override
    public void track(String eventID, Map<String, Object> args) {
        // A new logger is created from the stored context on each call.
        AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
        String event = eventMap.get(eventID);
        FunLog.d("AD AdvertFacebook track  eventName==" + event);
        // Ids with no mapping stop here, and no Facebook event is sent for them.
        if (event == null) {
            return;
        }

        // The switch uses the mapped name, not the incoming id: with a mapping from "pay" to
        // "EVENT_NAME_PURCHASED", id "pay" reaches the purchase branch.
        switch (event) {
            case "EVENT_NAME_ACTIVATED_APP":
                logger.logEvent(AppEventsConstants.EVENT_NAME_ACTIVATED_APP, null);
                break;
            case "EVENT_NAME_COMPLETED_REGISTRATION": {
                Bundle parameters = new Bundle();
                // The whole args map is sent as its string form, such as "{method=google}".
                parameters.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, String.valueOf(args));
                logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, parameters);
                break;
            }
            case "EVENT_NAME_PURCHASED": {
                Bundle parameters = new Bundle();
                // The item count is always 1.
                parameters.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, 1);
                parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, String.valueOf(args.get("goods_name")));
                parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, String.valueOf(args.get("goods_id")));
                parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, String.valueOf(args.get("currency")));
                // Amount and currency come through String.valueOf, so a missing key becomes
                // "null". A purchase with amount "0.99" and currency "USD" logs 0.99 in US
                // dollars.
                logger.logPurchase(new BigDecimal(String.valueOf(args.get("amount"))), Currency.getInstance(String.valueOf(args.get("currency"))), parameters);
                break;
            }
            case "CREATE_ROLE": {
                Bundle parameters = new Bundle();
                // These custom events use the same text as both the event name and the parameter
                // key.
                parameters.putString("CREATE_ROLE", String.valueOf(args.get("role_name")));
                logger.logEvent("CREATE_ROLE", parameters);
                break;
            }
            case "UPDATE_LEVEL": {
                Bundle parameters = new Bundle();
                parameters.putString("UPDATE_LEVEL", String.valueOf(args.get("role_level")));
                logger.logEvent("UPDATE_LEVEL", parameters);
                break;
            }
            default:
                // Mapped names not listed above are logged under the mapped name. The whole args
                // map goes in as one string parameter.
                if (eventMap.containsKey(eventID)) {
                    Bundle parameters = new Bundle();
                    parameters.putString(event, String.valueOf(args));
                    logger.logEvent(event, parameters);
                } else {
                    FunLog.d("AdvertFacebook: eventID :" + eventID + " not found,plz check 「event_id」");
                }
                break;
        }
    }


    @Override
    public List<PermissionInfo> providerPermission() {
        // Exactly one entry is returned, for READ_PHONE_STATE.
        List<PermissionInfo> permissionInfos = new ArrayList<>();
        PermissionInfo info = new PermissionInfo("设备信息权限", Manifest.permission.READ_PHONE_STATE,
                false,
                "保障软件使用安全顺畅，协助识别用户，更好地解决用户问题");
        permissionInfos.add(info);
        return permissionInfos;
    }

    @Override
    public String getAdvertName() {
        return "facebook-advert";
    }

    @Override
    public String getAdvertVersion() {
        return "1.0.1[4.5]";
    }


}
