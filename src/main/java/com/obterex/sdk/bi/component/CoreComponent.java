package com.obterex.sdk.bi.component;

import android.text.TextUtils;

import com.fun.sdk.base.utils.DeviceUtils;
import com.obterex.sdk.bi.FPCacheManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Core events (tag "core") and the launch, session and user ids they carry. Launch and the two
 * end events are sent at once.
 */
public class CoreComponent {

    static final String LAUNCH = "launch";
    static final String SESSION_END = "session_end";
    static final String LAUNCH_END = "launch_end";

    private static final CoreComponent mInstance = new CoreComponent();

    public static CoreComponent getInstance() {
        return mInstance;
    }

    public String mSessionId;
    public String mLaunchId;
    /** The device id, for monitor events. */
    public String mUserId;

    public void launch() {
        mLaunchId = UUID.randomUUID().toString();
        mSessionId = UUID.randomUUID().toString();
        mUserId = String.valueOf(DeviceUtils.getDeviceInfo().deviceId);
        trace(LAUNCH, true, null);
    }

    public void focusIn() {
        trace("focus_in", false, null);
    }

    public void focusOut() {
        trace("focus_out", false, null);
    }

    /** Sends session_end with the old id; later events carry a new session id. */
    public void sessionEnd() {
        trace(SESSION_END, true, null);
        mSessionId = UUID.randomUUID().toString();
    }

    public void launchEnd() {
        trace(LAUNCH_END, true, null);
    }

    public void antiAddictionKickOff() {
        trace("anti_addiction_kick_off", false, null);
    }

    public void userCertification(int age) {
        Map<String, Object> detail = new HashMap<>();
        detail.put("age", age);
        trace("user_certification", false, detail);
    }

    public void onGameStart() {
        trace("game_start", false, null);
    }

    /** The player (P1) fields; empty until a player with a game uid is set. */
    public Map<String, Object> getCorePropertiesParams() {
        Map<String, Object> map = new HashMap<>();
        FPCacheManager cache = FPCacheManager.getInstance();
        if (!TextUtils.isEmpty(cache.getGameUid())) {
            map.put("game_uid", cache.getGameUid());
            map.put("game_uid_create_ts", cache.getGameUidCreateTs());
            map.put("level", cache.getLevel());
            map.put("vip_level", cache.getVipLevel());
            map.put("aid", cache.getAid());
            map.put("gameserver_id", cache.getGameServerId());
        }
        return map;
    }

    private void trace(String eventName, boolean immediately, Map<String, Object> detail) {
        BaseComponent.getInstance().traceEvent(eventName, "core", immediately, detail, null, null);
    }
}
