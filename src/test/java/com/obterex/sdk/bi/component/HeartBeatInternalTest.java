package com.obterex.sdk.bi.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obterex.sdk.GameTest;
import com.obterex.sdk.fpx.core.FPX;

import org.junit.Test;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The report timer and heartbeat: main-looper tasks do not outlive a test, so one test per process. */
public class HeartBeatInternalTest extends GameTest {

    @Test
    public void reportTimerAndHeartBeatStartAndStop() throws Exception {
        FPX.call("stats", "setGameInfo", Map.of("area_id", "a9"));
        // The agent listens from 500 ms after init: its first resume.
        game.pause().stop().restart().start().resume();
        idle(1);
        Thread.sleep(300);
        assertEquals(0, count("focus_in"));
        await("focus_in by the report timer", () -> count("focus_in") == 1);
        assertEquals(0, count("heart_beat"));

        idle(60);
        await("heart_beat", () -> count("heart_beat") == 1);
        assertTrue(server.trackedEvents().stream().map(e -> e.optJSONObject("detail"))
                .anyMatch(d -> d.optString("area_id").equals("a9") && d.optInt("duration") == 60000));

        // Without game_uid, stop halts the heartbeat and sends no last report.
        game.pause().stop();
        idle(60);
        MonitorComponent.getInstance().traceMonitoring("probe", null);
        await("probe", () -> count("probe") == 1);
        assertEquals(1, count("heart_beat"));

        // With game_uid, stop sends a last report and halts.
        FPX.call("platform", "enterGame", Map.of("role_id", "r7"));
        game.restart().start().resume();
        idle(1);
        game.pause().stop();
        await("last heart_beat", () -> count("heart_beat") == 2);
        idle(120);
        MonitorComponent.getInstance().traceMonitoring("probe", null);
        await("probe", () -> count("probe") == 2);
        assertEquals(2, count("heart_beat"));
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    private static long count(String event) {
        return server.trackedEvents().stream().filter(e -> event.equals(e.optString("event"))).count();
    }
}
