// Stand-in for the base SDK's IO helpers: a small working replacement.
package com.fun.sdk.base.utils;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class FunIOUtil {

    public static final Charset UTF8_CHARSET = StandardCharsets.UTF_8;

    private FunIOUtil() {
    }
}
