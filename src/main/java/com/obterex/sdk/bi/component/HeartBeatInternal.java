/*
 * Sends a periodic heart_beat event from the main thread while the host is in the foreground.
 * start posts a runnable that reports and then reposts itself after the configured interval. stop
 * removes the runnable and sends one last report, but only when CoreComponent's core parameters
 * include game_uid. The isFirst flag keeps the first tick after start(false) silent: with an
 * interval of 60000, a resume at t=0 sends nothing, and reports follow at 60000, 120000 and so on,
 * each with duration 60000.
 */
package com.obterex.sdk.bi.component;

import android.os.Handler;
import android.os.Looper;

import com.fun.sdk.base.log.FunLog;
import com.obterex.sdk.bi.FPCacheManager;
import com.obterex.sdk.bi.FunLogAgent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 心跳服务
 */
public class HeartBeatInternal {


    private static final AtomicLong RANK = new AtomicLong(1);
    private boolean isRunning = false;
    private volatile boolean isFirst = false;

    private Handler mHandler;

    private static class InstanceImpl {
        private static final HeartBeatInternal mInstance = new HeartBeatInternal();
    }

    public static HeartBeatInternal getInstance() {
        return HeartBeatInternal.InstanceImpl.mInstance;
    }


    public void start(boolean isFirst) {
        // isFirst is updated even when the heartbeat is already running, so a repeated start can
        // change whether the next tick reports.
        this.isFirst = isFirst;
        if (isRunning) {
            FunLog.d("[LogAgent|HeartBeatInternal] is running");
            return;
        }
        // The handler is bound to the main looper, so the runnable always runs on the main thread,
        // whichever thread calls start.
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        mHandler.post(runnable);
        isRunning = true;
    }

    public void stop() {
        if (!isRunning) {
            FunLog.d("[LogAgent|HeartBeatInternal] not running");
            return;
        }

        //只有登陆后才可进行心跳上报
        Map<String, Object> coreParams = CoreComponent.getInstance().getCorePropertiesParams();
        // Without game_uid the heartbeat still stops, but sends no final report.
        if (!coreParams.containsKey("game_uid")) {
            FunLog.d("[LogAgent|HeartBeatInternal] start error: not found game_uid");
            mHandler.removeCallbacks(runnable);
            isRunning = false;
            return;
        }

        mHandler.removeCallbacks(runnable);
        report();
        RANK.set(1);
        isRunning = false;
    }


    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            report();
            mHandler.postDelayed(this, FunLogAgent.getInstance().getConfig().getLogAgentHeartbeatInterval());
        }
    };

    private void report() {
        if (isFirst) {
            FunLog.d("[LogAgent|HeartBeatInternal] report");
            Map<String, Object> eventMap = new ConcurrentHashMap<>();
            BaseComponent.getInstance().mapPut(eventMap, "area_id", FPCacheManager.getInstance().getAreaID());
            BaseComponent.getInstance().mapPut(eventMap, "duration", FunLogAgent.getInstance().getConfig().getLogAgentHeartbeatInterval());
            BaseComponent.getInstance().traceEvent("heart_beat", "core", eventMap, null);
        }
        // After any tick, later ticks report, until the next start call sets the flag again.
        isFirst = true;
    }

}
