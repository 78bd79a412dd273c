/*
 * Checks that a product list request in a fresh process, with nothing held in memory, still
 * returns the catalogue that an earlier run saved under the preference key "fpx_product_list". The
 * server's product list is removed for this test, so the request can only fail. The answer must
 * then carry failure code 10301 and its message, together with the saved list. The server's list
 * is restored in the finally block.
 */
package com.obterex.sdk.fpx.platform.api;

import static org.junit.Assert.assertEquals;

import com.obterex.sdk.GameTest;
import com.obterex.sdk.fpx.core.http.FunResult;
import com.obterex.sdk.fpx.core.utils.PreferenceTools;
import com.obterex.sdk.fpx.platform.info.pay.FpxProduct;

import org.junit.Test;

/** Payment in a new process: nothing in memory, the catalogue saved by an earlier run is handed over on error. */
public class PlatformProductCacheTest extends GameTest {

    @Test
    public void savedCatalogueOnServerError() throws Exception {
        // The saved copy is the server's own product JSON, so the count and the first amount
        // asserted below are read back from this copy.
        PreferenceTools.saveString("fpx_product_list", server.settings().getJSONArray("products").toString());
        // Map.remove returns the value it removed. The test keeps it so the finally block can put
        // it back.
        Object products = server.settings().remove("products");
        try {
            FunResult<FpxProduct> r = PlatformPaymentTest.result(PlatformApi::getProductList);
            assertEquals(10301, r.code);
            assertEquals("product catalogue unavailable", r.msg);
            assertEquals(3, r.data.list.size());
            assertEquals("0.99", r.data.list.get(0).amount);
        } finally {
            // The test server is shared by the tests, so its product list must be restored even
            // when an assertion above fails.
            server.settings().put("products", products);
        }
    }
}
