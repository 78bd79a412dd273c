package com.obterex.sdk.fpx.core.data;

import android.os.Build;
import android.text.TextUtils;

import com.fun.sdk.base.log.FunLog;
import com.fun.sdk.base.utils.DeviceUtils;
import com.fun.sdk.base.utils.FunJson;
import com.obterex.sdk.fpx.core.utils.PreferenceTools;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Session data: the logged-in user, the game role, device ids and the product catalogue.
 */
public class FPXData {

    private static final String KEY_DEVICE_UUID = "fpx_device_uuid";
    private static final String KEY_PRODUCT_LIST = "fpx_product_list";

    private final FPXUserData mUserData = new FPXUserData();
    private FPXGameData mGameData = new FPXGameData();
    private DeviceData mDeviceData;
    private final List<FPXProductData> mProducts = new ArrayList<>();

    public static class DeviceData {
        public String androidId;
        public String deviceUUID;
    }

    private static class InstanceImpl {
        private static final FPXData mInstance = new FPXData();
    }

    public static FPXData getInstance() {
        return InstanceImpl.mInstance;
    }

    private FPXData() {
    }

    public FPXUserData getUserData() {
        return mUserData;
    }

    public void updateUserData(FPXUserData info) {
        mUserData.update(info);
    }

    public FPXGameData getGameData() {
        return mGameData;
    }

    public void setGameData(FPXGameData gameData) {
        mGameData = gameData;
    }

    /**
     * The UUID is made once and kept in preferences, so it survives restarts.
     */
    public synchronized DeviceData getDeviceDataNew() {
        if (mDeviceData == null) {
            DeviceData data = new DeviceData();
            data.androidId = DeviceUtils.getDeviceInfo().androidId;
            data.deviceUUID = PreferenceTools.getString(KEY_DEVICE_UUID);
            if (TextUtils.isEmpty(data.deviceUUID)) {
                data.deviceUUID = UUID.randomUUID().toString();
                PreferenceTools.saveString(KEY_DEVICE_UUID, data.deviceUUID);
            }
            mDeviceData = data;
        }
        return mDeviceData;
    }

    public String getDeviceDataString() {
        JSONObject info = new JSONObject();
        FunJson.put(info, "android_id", getDeviceDataNew().androidId);
        FunJson.put(info, "device_uuid", getDeviceDataNew().deviceUUID);
        FunJson.put(info, "device_type", DeviceUtils.getDeviceType());
        FunJson.put(info, "brand", Build.BRAND);
        FunJson.put(info, "model", Build.MODEL);
        FunJson.put(info, "os", "android");
        FunJson.put(info, "os_version", Build.VERSION.RELEASE);
        FunJson.put(info, "app_version", DeviceUtils.getVersionName());
        return info.toString();
    }

    /**
     * A product with the same id replaces the cached one.
     */
    public synchronized void addProduct(FPXProductData product) {
        for (int i = 0; i < mProducts.size(); i++) {
            if (TextUtils.equals(mProducts.get(i).productId, product.productId)) {
                mProducts.set(i, product);
                return;
            }
        }
        mProducts.add(product);
    }

    /**
     * A copy of the catalogue; when empty, the saved server list is read back first.
     */
    public synchronized List<FPXProductData> getProductList() {
        if (mProducts.isEmpty()) {
            String saved = PreferenceTools.getString(KEY_PRODUCT_LIST);
            if (!TextUtils.isEmpty(saved)) {
                try {
                    JSONArray array = new JSONArray(saved);
                    for (int i = 0; i < array.length(); i++) {
                        FPXProductData product = new FPXProductData();
                        product.parseJson(array.getString(i));
                        addProduct(product);
                    }
                } catch (JSONException e) {
                    FunLog.e("[FPXData|getProductList] saved list unreadable: {0}", e.getMessage());
                }
            }
        }
        return new ArrayList<>(mProducts);
    }
}
