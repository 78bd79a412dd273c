/*
 * Acts as the single entry point that host code uses to start the log agent, feed it user, player
 * and game data, and send events. initLogAgent must run first: it stores the context and config,
 * initializes BIReport, launches CoreComponent and registers lifecycle callbacks that drive the
 * heartbeat and the focus, session and launch calls. The setters write into FPCacheManager, from
 * which BaseComponent later reads fpid and the player fields. Every track overload forwards to
 * BaseComponent.traceEvent, which drops events while no config is stored.
 */
package com.obterex.sdk.bi;

import android.content.Context;

import com.fun.sdk.base.FunSdk;
import com.fun.sdk.base.lifecycle.FunLifecycle;
import com.fun.sdk.base.log.FunLog;
import com.obterex.sdk.bi.bean.ReportEvent;
import com.obterex.sdk.bi.component.BaseComponent;
import com.obterex.sdk.bi.component.CoreComponent;
import com.obterex.sdk.bi.component.HeartBeatInternal;
import com.obterex.sdk.bi.component.MonitorComponent;

import java.util.List;
import java.util.Map;

public class FunLogAgent {

    public static final String VERSION = "1.0.0";

    public static FunLogAgent getInstance() {
        return InstanceImpl.mInstance;
    }

    /**
     * Holder class: the instance is created the first time getInstance reads it, and JVM class
     * initialization guarantees that creation happens once.
     */
    private static class InstanceImpl {
        private static final FunLogAgent mInstance = new FunLogAgent();
    }

    private Context mContext;
    private FPLogAgentConfig mConfig;

    public void initLogAgent(Context context, FPLogAgentConfig config) {
        // If either argument is null, the call logs an error and returns without changing any
        // state, so events keep being dropped until a call with valid arguments succeeds.
        if (context == null) {
            FunLog.e("[BIReport|init]:context == null");
            return;
        }
        if (config == null) {
            FunLog.e("[BIReport|init]:config == null");
            return;
        }
        // The config is stored before the components start, because BaseComponent.traceEvent
        // returns early while getConfig is null and would drop anything raised during launch.
        mContext = context;
        mConfig = config;

        BIReport.getInstance().init(mContext);

        getCoreComponent().launch();

        FunLog.d("[LogAgent] init success:[" + VERSION + "]");

        registerLifecycleCallback();
    }

    private void registerLifecycleCallback() {
        FunSdk.registerLifecycleCallback("FunLogAgent", new FunLifecycle.LifecycleCallback() {
            @Override
            public void onResumed() {
                // start(false) makes the first heartbeat tick after each resume skip its report;
                // see HeartBeatInternal.report.
                HeartBeatInternal.getInstance().start(false);
                CoreComponent.getInstance().focusIn();
            }

            @Override
            public void onStopped() {
                // stop() halts the heartbeat; it sends a last report only when game_uid is present.
                HeartBeatInternal.getInstance().stop();
                CoreComponent.getInstance().focusOut();
            }

            @Override
            public void onDestroyed() {
                // When the host is destroyed, the session end is issued before the launch end.
                CoreComponent.getInstance().sessionEnd();
                CoreComponent.getInstance().launchEnd();
            }
        });
    }

    /**
     * 获取核心组件
     */
    public CoreComponent getCoreComponent() {
        return CoreComponent.getInstance();
    }

    /**
     * 获取监控组件
     */
    public MonitorComponent getMonitorComponent() {
        return MonitorComponent.getInstance();
    }

    /**
     * 获取配置
     */
    public FPLogAgentConfig getConfig() {
        return mConfig;
    }

    /**
     * 获取Context
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * 设置用户信息
     */
    public void setUserInfo(String fpid, long userCreateTimeTs) {
        FPCacheManager.getInstance().setFpid(fpid);
        FPCacheManager.getInstance().setUserCreateTimeTs(userCreateTimeTs);
    }

    /**
     * 设置角色信息
     */
    public void setPlayerInfo(String gameUid, long gameUidCreateTs, int level, int vipLevel, String aId, String gameServerId) {
        FPCacheManager.getInstance().setGameUid(gameUid);
        FPCacheManager.getInstance().setGameUidCreateTs(gameUidCreateTs);
        FPCacheManager.getInstance().setLevel(level);
        FPCacheManager.getInstance().setVipLevel(vipLevel);
        FPCacheManager.getInstance().setAid(aId);
        FPCacheManager.getInstance().setGameServerId(gameServerId);
    }

    /**
     * 设置游戏信息
     */
    public void setGameInfo(String gameVersion) {
        FPCacheManager.getInstance().setGameVersion(gameVersion);
    }

    /**
     * 游戏区域id
     */
    public void setAreaID(String areaID) {
        FPCacheManager.getInstance().setAreaID(areaID);
    }

    /**
     * 反沉迷踢人
     */
    public void antiAddictionKickOff(){
        CoreComponent.getInstance().antiAddictionKickOff();
    }

    /**
     * 实名认证
     */
    public void userCertification(int age){
        CoreComponent.getInstance().userCertification(age);
    }

    /**
     * 初始化后调用方法
     */
    public void onGameStart(){
        CoreComponent.getInstance().onGameStart();
    }

    /**
     * 切换账号
     */
    public void onSwitchAccount() {
        // sessionEnd runs before the player fields are cleared, so anything it reads from
        // FPCacheManager still holds the outgoing player's values. fpid, user creation time, area
        // id and game version are not reset here.
        CoreComponent.getInstance().sessionEnd();

        FPCacheManager.getInstance().setGameUid("");
        FPCacheManager.getInstance().setGameUidCreateTs(0);
        FPCacheManager.getInstance().setVipLevel(0);
        FPCacheManager.getInstance().setAid("");
        FPCacheManager.getInstance().setLevel(0);
        FPCacheManager.getInstance().setGameServerId("");
    }

    /**
     * 上报事件
     *
     * @param eventName       事件名
     * @param eventTag        事件标签
     */
    public void track(String eventName, String eventTag) {
        // Null property maps are allowed, since traceEvent replaces them with empty maps.
        BaseComponent.getInstance().traceEvent(eventName, eventTag, null, null);
    }

    /**
     * 上报事件
     *
     * @param eventName       事件名
     * @param eventTag        事件标签
     * @param properties      业务自定义事件属性，用于描述事件细节
     */
    public void track(String eventName, String eventTag, Map<String, Object> properties) {
        BaseComponent.getInstance().traceEvent(eventName, eventTag, properties, null);
    }

    /**
     * 上报事件-带用户事件属性
     *
     * @param eventName       事件名
     * @param eventTag        事件标签
     * @param properties      业务自定义事件属性，用于描述事件细节
     * @param propertiesUser  业务自定义事件属性，与当前事件无关的其他属性
     */
    public void track(String eventName, String eventTag, Map<String, Object> properties, Map<String, Object> propertiesUser) {
        BaseComponent.getInstance().traceEvent(eventName, eventTag, properties, propertiesUser);
    }

    /**
     * 上报事件-带用户事件属性
     *
     * @param eventName       事件名
     * @param eventTag        事件标签
     * @param properties      业务自定义事件属性，用于描述事件细节
     * @param propertiesUser  业务自定义事件属性，与当前事件无关的其他属性
     * @param tmp             附加字段，合并到事件基础信息中
     */
    public void track(String eventName, String eventTag, Map<String, Object> properties, Map<String, Object> propertiesUser, Map<String, Object> tmp) {
        // tmp is merged into the event's top-level fields. Its keys can replace basic fields such
        // as event_ts, but not properties or detail, because those are put afterwards.
        BaseComponent.getInstance().traceEvent(eventName, eventTag, properties, propertiesUser, tmp);
    }


    /**
     * 上报埋点数据回调
     */
    public void setReportCallback(onReportCallback onReportCallback) {
        // Only one callback is held: a later call replaces the earlier one, and null clears it.
        this.onReportCallback = onReportCallback;
    }

    private onReportCallback onReportCallback;

    public onReportCallback getReportCallback() {
        return this.onReportCallback;
    }

    public interface onReportCallback {
        void onCallback(List<ReportEvent> bodyList);
    }

}
