package com.obterex.sdk.bi.component;

/**
 * Which property groups an event gets: P0 (device, app, channel) and P1 (player) go with every
 * event; P2 (device performance) only with the launch and session events.
 */
public class BaseFieldManager {

    public static boolean isP0(String eventName) {
        return true;
    }

    public static boolean isP1(String eventName) {
        return true;
    }

    public static boolean isP2(String eventName) {
        return CoreComponent.LAUNCH.equals(eventName) || CoreComponent.SESSION_END.equals(eventName)
                || CoreComponent.LAUNCH_END.equals(eventName);
    }
}
