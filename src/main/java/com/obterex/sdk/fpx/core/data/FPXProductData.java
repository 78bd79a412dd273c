package com.obterex.sdk.fpx.core.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One catalogue entry; currency and amount stay null when the server leaves them out.
 */
public class FPXProductData {
    public String productId;
    public String currency;
    public String amount;

    public void parseJson(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        productId = obj.optString("product_id");
        currency = obj.optString("currency", null);
        amount = obj.optString("amount", null);
    }
}
