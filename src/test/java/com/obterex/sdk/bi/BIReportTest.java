/*
 * Checks that the log agent's events reach the test server with the expected fields and traces
 * BIReport's batching. Monitoring is sent at once, custom events wait until the report size is
 * reached, and failed events are kept only up to the max size. Helpers read both the server's
 * parsed events and its raw upload log, and poll in real time.
 */
package com.obterex.sdk.bi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.obterex.sdk.GameTest;
import com.obterex.sdk.bi.component.MonitorComponent;
import com.obterex.sdk.fpx.core.FPX;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/** The log agent's events reach the tracking server; BIReport's upload rules. */
public class BIReportTest extends GameTest {

    @Test
    public void gameEventsArriveWithFields() throws Exception {
        await("launch", () -> last("launch") != null);
        JSONObject launch = last("launch"), p = launch.getJSONObject("properties");
        // app_id and event_tag are joined so one assertion checks both.
        assertEquals("la-10086/core", launch.getString("app_id") + "/" + launch.getString("event_tag"));
        assertEquals("com.obterex.sdk.example", p.getString("bundle_id"));
        assertTrue(p.has("game_uid") && p.has("ram_mb"));

        // enterGame sets the role; ending the activity afterwards should then produce session_end,
        // launch_end and focus_out.
        FPX.call("platform", "enterGame", Map.of("role_id", "r42", "role_level", "7"));
        game.pause().stop().destroy();
        await("session_end", () -> last("launch_end") != null && last("focus_out") != null);
        JSONObject end = last("session_end"), launchEnd = last("launch_end");
        p = end.getJSONObject("properties");
        // role_id r42 becomes game_uid and role_level "7" becomes the integer level.
        assertEquals("r42/7", p.getString("game_uid") + "/" + p.getInt("level"));
        assertTrue(p.has("ram_mb") && launchEnd.getJSONObject("properties").has("ram_mb"));
        p = last("focus_out").getJSONObject("properties");
        // focus_out carries the base fields but not ram_mb; session_end and launch_end share
        // launch_id but not session_id.
        assertTrue(p.has("bundle_id") && p.has("game_uid") && !p.has("ram_mb")
                && end.getString("launch_id").equals(launchEnd.getString("launch_id"))
                && !end.getString("session_id").equals(launchEnd.getString("session_id")));
    }

    @Test
    public void uploadsBySizeAtOnceAndKeepsFailedUpToMax() throws Exception {
        // The config is shared by every test in this JVM, so the finally block restores size 50
        // and max 10000.
        FPLogAgentConfig config = FunLogAgent.getInstance().getConfig();
        try {
            // Immediate: sent at once, with whatever was queued.
            MonitorComponent.getInstance().traceMonitoring("probe", Map.of("k", "v"));
            batchWith("probe");
            JSONObject detail = last("probe").getJSONObject("detail");
            assertEquals("android " + Build.VERSION.RELEASE + " v",
                    detail.getString("os") + " " + detail.getString("os_version") + " " + detail.getString("k"));

            // With report size 2, s1 alone stays queued for 300 ms, and s2 completes a batch of
            // exactly [s1, s2].
            config.setLogAgentReportSize(2);
            track("s1");
            Thread.sleep(300);
            assertNull(last("s1"));
            track("s2");
            assertEquals(Arrays.asList("s1", "s2"), batchWith("s2"));

            config.setLogAgentReportSize(3);
            // The worked case here: f1..f3 fill a batch of 3 that fails under the "bad" key.
            // Adding f4 exceeds max 3, so the oldest, f1, is dropped, leaving the batch [f2, f3,
            // f4].
            config.setLogAgentMaxSize(3);
            server.settings().put("logagent_app_key", "bad");
            track("f1", "f2", "f3");
            // Waiting for f3 in the raw log shows the failing upload was attempted before the key
            // is restored.
            awaitReal(() -> server.log().stream().anyMatch(l -> l.contains("\"event\":\"f3\"")));
            Thread.sleep(300);
            server.settings().put("logagent_app_key", "la-key");
            track("f4");
            assertEquals(Arrays.asList("f2", "f3", "f4"), batchWith("f4"));
        } finally {
            server.settings().put("logagent_app_key", "la-key");
            config.setLogAgentReportSize(50);
            config.setLogAgentMaxSize(10000);
        }
    }

    private static void track(String... events) {
        Arrays.stream(events).forEach(e -> FunLogAgent.getInstance().track(e, "custom"));
    }

    private static JSONObject last(String event) {
        // reduce keeps the last match, so the newest event of that name wins.
        return server.trackedEvents().stream().filter(e -> event.equals(e.optString("event"))).reduce((a, b) -> b).orElse(null);
    }

    /** The events of the first upload holding the event; the main looper does not run. */
    private static List<String> batchWith(String event) throws Exception {
        awaitReal(() -> last(event) != null);
        // Requiring the la-key prefix skips the earlier failed upload that held the same events
        // under "bad".
        String body = server.log().stream().filter(l -> l.contains("\"event\":\"" + event + "\"")
                && l.startsWith("/api/logagent/upload {\"app_id\":\"la-10086\",\"app_key\":\"la-key\"")).findFirst().get();
        // Event names are collected in upload order, which the list assertions rely on.
        return Pattern.compile("\"event\":\"(\\w+)\"").matcher(body).results().map(m -> m.group(1)).collect(Collectors.toList());
    }

    private static void awaitReal(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 500 rounds of 10 ms, about 5 s of real time, then asserts once more so a
        // timeout fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
