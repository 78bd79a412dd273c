package com.obterex.sdk.fpx.platform.product;

import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.data.FPXProductData;

/**
 * Looks products up in FPXData's cached catalogue.
 */
public class ProductManager {
    private static final ProductManager sInstance = new ProductManager();

    public static ProductManager getInstance() {
        return sInstance;
    }

    private ProductManager() {
    }

    /** The cached product with this id, or null. */
    public FPXProductData getFPXProduct(String productId) {
        if (productId == null) {
            return null;
        }
        for (FPXProductData product : FPXData.getInstance().getProductList()) {
            if (productId.equals(product.productId)) {
                return product;
            }
        }
        return null;
    }
}
