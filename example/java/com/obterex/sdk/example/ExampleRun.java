package com.obterex.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obterex.sdk.fpx.core.FPX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

/** Runs the example game for a few seconds under Robolectric and logs in; used by ExampleMain. */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws InterruptedException {
        ActivityController<ExampleActivity> game = Robolectric.buildActivity(ExampleActivity.class).setup();
        // What a game does after init: log the player in (a quick guest login with the example config).
        FPX.call("platform", "login", null);
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("example.seconds", 5);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        System.out.println("[game] " + ExampleActivity.CALLBACKS.size() + " callbacks:");
        ExampleActivity.CALLBACKS.forEach(c -> System.out.println("[game]   " + c));
        game.pause().stop().destroy();
    }
}
