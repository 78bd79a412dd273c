/*
 * Drives the stats module through FPX.call and inspects what the test server records and what
 * BiTest receives. The first test checks that track merges its extra and detail maps into the
 * event's detail, and that getTrackingInfo reports the app id and session of the sent event. The
 * second traces routing by type: 0 goes to BI and ads, 1 to BI, 2 (as "2" or 2.0) only to ads, and
 * 3 to BI tagged num/sdk. A missing or unparsable type goes to BI as custom/app, and "tutorial"
 * gets the core tag.
 */
package com.obterex.sdk.fpx.core.wrapper.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.obterex.sdk.GameTest;
import com.obterex.sdk.bi.FunLogAgent;
import com.obterex.sdk.bi.test.BiTest;
import com.obterex.sdk.fpx.core.FPX;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** The game's stats calls reach the tracking server; track's routing by type. */
public class StatsTrackTest extends GameTest {

    @Test
    public void trackAndTrackingInfoFromGame() throws Exception {
        // extra {lv=3} and detail {from=quest} both end up in detail, read back as "3/quest".
        FPX.call("stats", "track", Map.of("event", "level_up", "extra", Map.of("lv", 3), "detail", Map.of("from", "quest")));
        // Read before the activity ends, so its session_id must match the event's.
        JSONObject info = new JSONObject((String) FPX.call("stats", "getTrackingInfo", null));
        game.pause().stop().destroy();
        await("level_up", () -> event("level_up") != null);
        JSONObject e = event("level_up"), d = e.getJSONObject("detail");
        assertEquals("3/quest", d.getInt("lv") + "/" + d.getString("from"));
        assertEquals("la-10086", info.getString("app_id"));
        assertEquals(e.getString("session_id"), info.getString("session_id"));
        assertEquals("301.00000000", info.getJSONObject("properties").getString("sub_channel_code"));
    }

    @Test
    public void trackRoutesByTypeWithLoggingOffWithoutTestApp() throws Exception {
        ShadowLog.clear();
        // Report size 1 uploads each event alone; the finally block restores 50 for later tests.
        FunLogAgent.getInstance().getConfig().setLogAgentReportSize(1);
        // A HashMap is used because Map.of rejects null values; the null-valued key must survive
        // into r1's detail.
        Map<String, Object> withNull = new HashMap<>();
        withNull.put("note", null);
        try {
            // The type is given as a string here, so "2", "0", "1" and "3" each exercise the
            // parsing path.
            for (String e : new String[]{"r2", "r0", "r1", "r3"}) {
                FPX.call("stats", "track", Map.of("event", e, "type", e.substring(1), "detail", withNull));
            }
            FPX.call("stats", "track", Map.of("event", "rn"));
            FPX.call("stats", "track", Map.of("event", "rd", "type", 2.0));
            FPX.call("stats", "track", Map.of("event", "rx", "type", "x"));
            FPX.call("stats", "track", Map.of("event", "tutorial", "type", 1));
            List<String> bi = List.of("r0/custom/app", "r1/custom/app", "rn/custom/app", "rx/custom/app", "r3/num/sdk",
                    "tutorial/core/app");
            await("BI events, by name/tag/source", () -> sent().containsAll(bi));
        } finally {
            FunLogAgent.getInstance().getConfig().setLogAgentReportSize(50);
        }
        // r2 and rd, both type 2, must never reach the tracking server.
        assertTrue(sent().stream().noneMatch(e -> e.startsWith("r2/") || e.startsWith("rd/")));
        assertTrue(event("r1").getJSONObject("detail").has("note"));
        // Only type 0 and type 2 reach the advert channel, in call order: r2, r0, rd.
        assertEquals("[r2, r0, rd]", BiTest.getInstance().received().stream()
                .filter(r -> r[0].equals("ad")).map(r -> r[2]).collect(Collectors.toList()).toString());
        // With logging off and no test app installed, the FunSdk tag may hold only warnings or
        // errors.
        assertTrue(ShadowLog.getLogsForTag("FunSdk").stream().allMatch(l -> l.type >= Log.WARN));
    }

    private static List<String> sent() {
        // Builds name/tag/source strings, such as "r3/num/sdk", for the containsAll check.
        return server.trackedEvents().stream().map(e -> e.optString("event") + "/" + e.optString("event_tag") + "/"
                + e.optString("log_source")).collect(Collectors.toList());
    }

    private static JSONObject event(String name) {
        return server.trackedEvents().stream().filter(e -> name.equals(e.optString("event"))).findFirst().orElse(null);
    }
}
