package com.obterex.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obterex.sdk.example.ExampleActivity;
import com.obterex.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in server and the example game. The SDK initialises once per JVM (surefire forks
 * one per test class), so later tests of a class reuse that init.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

    /** One server for the JVM, like the game's process: its state runs across the tests of a class. */
    protected static StandInServer server;
    protected ActivityController<ExampleActivity> game;
    /** Callbacks before this index came before this test. */
    private static int sMark;

    @Before
    public void startGame() {
        if (server == null) {
            server = StandInServer.start();
        }
        sMark = ExampleActivity.CALLBACKS.size();
        game = Robolectric.buildActivity(ExampleActivity.class).setup();
        // The log agent starts 500 ms after init; the looper's queue does not outlive a test.
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    protected static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The last {"code","msg","data"} the game's listener got in this test for module|api, or null. */
    protected static JSONObject callback(String module, String api) {
        String prefix = module + "|" + api + "|";
        for (int i = ExampleActivity.CALLBACKS.size() - 1; i >= sMark; i--) {
            String line = ExampleActivity.CALLBACKS.get(i);
            if (line.startsWith(prefix)) {
                try {
                    return new JSONObject(line.substring(prefix.length()));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return null;
    }

    /** Waits for the game's listener to get module|api and returns it. */
    protected static JSONObject awaitCallback(String module, String api) {
        await(module + "|" + api, () -> callback(module, api) != null);
        return callback(module, api);
    }
}
