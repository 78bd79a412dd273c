/*
 * An order filled in two phases. Request fields expose getters, while server-answer fields expose
 * setters. Only productId and orderId have both. All fields are also public.
 */
package com.obterex.sdk.fpx.platform.info.pay;

import java.util.HashMap;
import java.util.Map;

/**
 * A payment order: the payment plug-in fills in the request fields, createOrder the server's answer.
 */
public class FpxOrderInfo {
    // request
    public String productId;
    public String accountId;
    public String gameRoleId;
    public String gameServerId;
    public String fpid;
    public String extraData;
    public String channelExtraData;
    // server answer
    public String orderId;
    public String currency;
    /**
     * Kept as the server's text, separate from the numeric amountFen.
     */
    public String amount;
    /**
     * A long, so it defaults to 0 until setAmount_fen is called.
     */
    public long amountFen;
    public String notifyUrl;
    public String sign;
    /**
     * Final and created with the object, so putOtherMap never meets a null map. A later put with
     * the same key replaces the earlier value.
     */
    public final Map<String, Object> otherMap = new HashMap<>();

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getGameRoleId() {
        return gameRoleId;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public String getFpid() {
        return fpid;
    }

    public String getExtraData() {
        return extraData;
    }

    public String getChannelExtraData() {
        return channelExtraData;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * The only writer of amountFen apart from direct field access.
     */
    public void setAmount_fen(long amountFen) {
        this.amountFen = amountFen;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void putOtherMap(String key, Object value) {
        otherMap.put(key, value);
    }
}
