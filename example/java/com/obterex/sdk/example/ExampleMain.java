package com.obterex.sdk.example;

import com.obterex.standin.StandInServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * Starts the stand-in server and runs the example game under Robolectric (see ExampleRun).
 * Start: mvn -q test-compile exec:exec   (-Dexample.seconds=N to run longer)
 */
public class ExampleMain {

    public static void main(String[] args) {
        StandInServer server = StandInServer.start();
        Result result = JUnitCore.runClasses(ExampleRun.class);
        result.getFailures().forEach(f -> System.out.println("[game] failed: " + f.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
