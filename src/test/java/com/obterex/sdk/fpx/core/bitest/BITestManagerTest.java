/*
 * Installs a package named com.obterex.bitest before the game starts. It then checks that one
 * tracked event reaches the BiTest receiver twice and that the upload was logged under the FunSdk
 * tag.
 */
package com.obterex.sdk.fpx.core.bitest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.obterex.sdk.GameTest;
import com.obterex.sdk.bi.test.BiTest;
import com.obterex.sdk.fpx.core.FPX;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

/** With the BI test app installed before start, the test tool gets BI and advert events. */
public class BITestManagerTest extends GameTest {

    @Before
    @Override
    public void startGame() {
        PackageInfo testApp = new PackageInfo();
        testApp.packageName = "com.obterex.bitest";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(testApp);
        // The package must exist before super.startGame, because that is when the game starts.
        super.startGame();
    }

    @Test
    public void testAppGetsUploadedAndAdvertEventsWithLoggingOn() {
        // Type 0 is sent both as a BI event and as an advert event, which is why two "bt" records
        // are awaited.
        FPX.call("stats", "track", Map.of("event", "bt", "type", 0));
        game.pause().stop().destroy();
        // r[2] holds the event name; the count must reach exactly 2.
        await("bi and ad", () -> BiTest.getInstance().received().stream().filter(r -> r[2].equals("bt")).count() == 2);
        assertTrue(ShadowLog.getLogsForTag("FunSdk").stream().anyMatch(l -> l.msg.startsWith("[BIReport|upload] sent")));
    }
}
