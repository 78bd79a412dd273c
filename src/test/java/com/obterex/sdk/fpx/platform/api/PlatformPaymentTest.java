/*
 * Exercises the PlatformApi payment calls after a login: fp id creation, product list, order
 * creation and receipt verification, plus server refusals and an unreachable server. result()
 * turns each callback-style call into a returned FunResult by waiting for the callback. create()
 * builds an order for the logged-in user with order(). awaitPay waits for the game's pay callback
 * with a given code. BI events are sent one at a time so tests can find them among the server's
 * tracked events.
 */
package com.obterex.sdk.fpx.platform.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.obterex.sdk.GameTest;
import com.obterex.sdk.bi.FunLogAgent;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.data.FPXFpId;
import com.obterex.sdk.fpx.core.http.FunResult;
import com.obterex.sdk.fpx.core.utils.PreferenceTools;
import com.obterex.sdk.fpx.platform.info.pay.FpxOrderInfo;
import com.obterex.sdk.fpx.platform.info.pay.FpxProduct;
import com.obterex.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** The payment calls a payment plug-in makes after the example game's login. */
public class PlatformPaymentTest extends GameTest {
    /**
     * The server lists this product at 0.99.
     */
    private static final String GEMS = "com.obterex.demo.gems60";

    @Before
    public void login() {
        // BI's report timer sits on the main looper, which Robolectric clears after each test: send each event at once.
        FunLogAgent.getInstance().getConfig().setLogAgentReportSize(1);
        FPX.call("platform", "login", null);
        assertEquals(1, awaitCallback("platform", "login").optInt("code"));
    }

    static <T> FunResult<T> result(Consumer<PlatformApi.ApiResultCallback<T>> call) {
        // The callback may fire on another thread; AtomicReference makes the stored result visible
        // to the polling thread.
        AtomicReference<FunResult<T>> r = new AtomicReference<>();
        call.accept(r::set);
        await("api result", () -> r.get() != null);
        return r.get();
    }

    private static FpxOrderInfo order(String productId) {
        FpxOrderInfo info = new FpxOrderInfo();
        info.productId = productId;
        // The order takes the account and current fp id of the user logged in by login().
        info.accountId = FPXData.getInstance().getUserData().accountId;
        info.gameRoleId = "r1";
        info.gameServerId = "s1";
        info.fpid = String.valueOf(FPXData.getInstance().getUserData().currentFpId);
        return info;
    }

    private static FunResult<FpxOrderInfo> create(String productId) {
        return result(cb -> PlatformApi.createOrder(order(productId), cb));
    }

    private static JSONObject awaitPay(int code) {
        // Polls until the game's pay callback exists and carries the given code.
        await("pay " + code, () -> callback("platform", "pay") != null && callback("platform", "pay").optInt("code") == code);
        return callback("platform", "pay");
    }

    @Test
    public void fpIdProductsOrderAndVerify() throws Exception {
        FunResult<FPXFpId> fpId = result(PlatformApi::createFpId);
        assertEquals(1, fpId.code);
        assertTrue(fpId.data.fp_id > 0 && !fpId.data.ticket.isEmpty());
        // The fp id also appears as "fpid" in the raw result JSON.
        assertEquals(fpId.data.fp_id, new JSONObject(fpId.data.resultJson).getLong("fpid"));

        FunResult<FpxProduct> products = result(PlatformApi::getProductList);
        assertEquals(1, products.code);
        assertTrue(products.data.list.stream().anyMatch(p -> GEMS.equals(p.productId) && "0.99".equals(p.amount)));
        // The product list is cached in preferences with as many entries as the server's products.
        assertEquals(server.settings().getJSONArray("products").length(),
                new JSONArray(PreferenceTools.getString("fpx_product_list")).length());

        FunResult<FpxOrderInfo> created = create(GEMS);
        assertEquals(1, created.code);
        FpxOrderInfo info = created.data;
        assertTrue(info.orderId.startsWith("SO"));
        // An amount of 0.99 gives amountFen 99, the amount times 100.
        assertEquals("USD 0.99 99", info.currency + " " + info.amount + " " + info.amountFen);
        assertEquals(info.orderId, ((JSONObject) info.otherMap.get("params")).getString("order_id"));
        // The notify URL ends in "/notify" and the sign is 64 characters long.
        assertTrue(info.notifyUrl.endsWith("/notify") && info.sign.length() == 64);
        // The order_products_success BI event reaches the server with this order id and base_price
        // 0. Without the report size of 1 it would not be sent during the test.
        await("order_products_success", () -> server.trackedEvents().stream().anyMatch(e ->
                "order_products_success".equals(e.optString("event"))
                        && info.orderId.equals(e.optJSONObject("detail").optString("order_id"))
                        && e.optJSONObject("detail").optInt("base_price", -1) == 0));

        // Marking the receipt paid is what lets the Google verification succeed and notify the
        // server with the paid currency and amount.
        server.markReceiptPaid("receipt-" + info.orderId);
        FunResult<FpxOrderInfo> verified = result(cb -> PlatformApi.verifyOrderGoogle(info, "receipt-" + info.orderId, cb));
        assertEquals(1, verified.code);
        assertEquals(info.orderId + GEMS, verified.data.orderId + verified.data.productId);
        assertTrue(server.log().stream().anyMatch(l -> l.startsWith("/api/fpx_payment/sdk_notify")
                && l.contains("\"paid_currency\":\"USD\"") && l.contains("\"paid_amount\":\"0.99\"")));
    }

    @Test
    public void unpaidThenPaidReceipt() {
        FpxOrderInfo info = create(GEMS).data;
        String receipt = "r-" + info.orderId;
        // Before the receipt is marked paid, verification returns 10302, and the game's pay
        // callback gets the same code.
        assertEquals(10302, PlatformPaymentTest.<FpxOrderInfo>result(cb -> PlatformApi.verifyOrder(GEMS, info.orderId, receipt, cb)).code);
        awaitPay(10302);

        server.markReceiptPaid(receipt);
        FunResult<FpxOrderInfo> paid = result(cb -> PlatformApi.verifyOrder(GEMS, info.orderId, receipt, cb));
        // The same receipt verifies once marked paid.
        assertEquals(1, paid.code);
        assertEquals(info.orderId + GEMS, paid.data.orderId + paid.data.productId);
    }

    @Test
    public void orderRefusedByServer() throws Exception {
        assertEquals(10304, create("no.such.product").code);
        // An unknown product is refused with 10304, and the pay callback's data names the product.
        assertEquals("no.such.product", awaitPay(10304).getJSONObject("data").getString("product_id"));

        String account = FPXData.getInstance().getUserData().accountId;
        server.settings().put("anti_addiction_accounts", new JSONArray().put(account));
        try {
            FunResult<FpxOrderInfo> r = create(GEMS);
            assertEquals(4007, r.code);
            awaitPay(4007);
            AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(tips.isShowing());
            // The 4007 refusal shows a dialog with the result's message. Confirming it tracks a
            // kick-off event for this account.
            assertEquals(r.msg, shadowOf(tips).getMessage().toString());
            tips.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            await("recharge_anti_addiction_kick_off", () -> server.trackedEvents().stream().anyMatch(e ->
                    "recharge_anti_addiction_kick_off".equals(e.optString("event"))
                            && account.equals(e.optJSONObject("detail").optString("login_account"))));
        } finally {
            server.settings().put("anti_addiction_accounts", new JSONArray());
        }

        // A refusal with no data object still answers.
        FPXData.getInstance().getUserData().sessionKey = "expired";
        assertEquals(110001, PlatformPaymentTest.<FPXFpId>result(PlatformApi::createFpId).code);
    }

    @Test
    public void serverDown() {
        server.stop();
        try {
            FunResult<FpxOrderInfo> r = create(GEMS);
            // With the server down the API result has code -1 but still carries the product id,
            // while the game's pay callback reports 10301.
            assertEquals(-1, r.code);
            assertTrue(r.msg.startsWith("network error"));
            assertEquals(GEMS, r.data.productId);
            awaitPay(10301);
        } finally {
            server = StandInServer.start();
        }
    }
}
