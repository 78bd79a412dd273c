/*
 * Holds the product list in a public field that is null until assigned.
 */
package com.obterex.sdk.fpx.platform.info.pay;

import com.obterex.sdk.fpx.core.data.FPXProductData;

import java.util.List;

/**
 * Result of PlatformApi.getProductList.
 */
public class FpxProduct {
    public List<FPXProductData> list;
}
