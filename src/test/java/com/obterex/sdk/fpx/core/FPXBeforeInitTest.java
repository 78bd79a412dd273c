package com.obterex.sdk.fpx.core;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Before the game's activity has called FPX.init, a call is logged and gives null. */
@RunWith(RobolectricTestRunner.class)
public class FPXBeforeInitTest {

    @Test
    public void callBeforeInitGivesNull() {
        assertNull(FPX.call("platform", "getAccountInfo", null));
    }
}
