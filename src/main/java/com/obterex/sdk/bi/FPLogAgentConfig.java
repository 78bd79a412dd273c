/*
 * Carries the settings that the log agent reads at run time: app id and key, a URL, four integer
 * limits and three channel strings. Callers fill a Builder through chained setters and call build,
 * which copies the values onto a fresh config. FunLogAgent keeps that instance, and components
 * call getConfig each time they need a value, so a change made later through the public setters is
 * seen by the next event. Unset integers stay 0 and unset strings stay null.
 */
package com.obterex.sdk.bi;

/**
 * BI 配置内容
 */
public class FPLogAgentConfig {

    /**
     * Channel strings: BaseComponent puts pkgChannel in front of sub_channel_code. channelId and
     * subChannelId are read only through the getters below, and the getter never returns
     * subChannelId on its own.
     */
    private String mPkgChannel;
    private String mChannelId;
    private String mSubChannelId;

    private String LogAgentAppId;
    private String LogAgentAppKey;
    private String LogAgentUrl;
    /**
     * Integer limits are 0 when the Builder never sets them. In the shown code only the heartbeat
     * interval is read: HeartBeatInternal passes it to Handler.postDelayed as milliseconds and
     * also reports it as the heartbeat duration.
     */
    private int LogAgentMaxSize;
    private int LogAgentReportSize;
    private int LogAgentReportTime;
    private int LogAgentHeartbeatInterval;


    public String getPkgChannel() {
        return mPkgChannel;
    }

    public void setPkgChannel(String pkgChannel) {
        this.mPkgChannel = pkgChannel;
    }

    public String getLogAgentAppId() {
        return LogAgentAppId;
    }

    public void setLogAgentAppId(String logAgentAppId) {
        this.LogAgentAppId = logAgentAppId;
    }

    public String getLogAgentAppKey() {
        return LogAgentAppKey;
    }

    public void setLogAgentAppKey(String logAgentAppKey) {
        this.LogAgentAppKey = logAgentAppKey;
    }

    public String getLogAgentUrl() {
        return LogAgentUrl;
    }

    public void setLogAgentUrl(String logAgentUrl) {
        this.LogAgentUrl = logAgentUrl;
    }

    public int getLogAgentMaxSize() {
        return LogAgentMaxSize;
    }

    public void setLogAgentMaxSize(int logAgentMaxSize) {
        this.LogAgentMaxSize = logAgentMaxSize;
    }

    public int getLogAgentReportSize() {
        return LogAgentReportSize;
    }

    public void setLogAgentReportSize(int logAgentReportSize) {
        this.LogAgentReportSize = logAgentReportSize;
    }

    public int getLogAgentReportTime() {
        return LogAgentReportTime;
    }

    public void setLogAgentReportTime(int logAgentReportTime) {
        this.LogAgentReportTime = logAgentReportTime;
    }

    public int getLogAgentHeartbeatInterval() {
        return LogAgentHeartbeatInterval;
    }

    public void setLogAgentHeartbeatInterval(int logAgentHeartbeatInterval) {
        this.LogAgentHeartbeatInterval = logAgentHeartbeatInterval;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public void setChannelId(String channelId) {
        this.mChannelId = channelId;
    }

    /**
     * Joins the channel id and sub channel id with a dot, e.g. "10" and "3" give "10.3". Because
     * this is string concatenation, a part that was never set appears as the text null, as in
     * "10.null".
     */
    public String getSubChannelId() {
        return mChannelId + "." + mSubChannelId;
    }

    public void setSubChannelId(String subChannelId) {
        this.mSubChannelId = subChannelId;
    }

    /**
     * FPLogAgentConfig 构造器
     */
    public static class Builder {
        /**
         * Builder state mirrors the config fields and is copied out only in build, so changing or
         * reusing the Builder afterwards does not affect configs it already produced.
         */
        private String pkgChannel;
        private String channelId;
        private String subChannelId;

        private String LogAgentAppId;
        private String LogAgentAppKey;
        private String LogAgentUrl;
        private int LogAgentMaxSize;
        private int LogAgentReportSize;
        private int LogAgentReportTime;
        private int LogAgentHeartbeatInterval;

        public FPLogAgentConfig.Builder setLogAgentAppId(String logAgentAppId) {
            this.LogAgentAppId = logAgentAppId;
            return this;
        }

        public FPLogAgentConfig.Builder setLogAgentAppKey(String logAgentAppKey) {
            this.LogAgentAppKey = logAgentAppKey;
            return this;
        }

        public FPLogAgentConfig.Builder setLogAgentUrl(String logAgentUrl) {
            this.LogAgentUrl = logAgentUrl;
            return this;
        }

        public FPLogAgentConfig.Builder setLogAgentMaxSize(int logAgentMaxSize) {
            this.LogAgentMaxSize = logAgentMaxSize;
            return this;
        }

        public FPLogAgentConfig.Builder setLogAgentReportSize(int logAgentReportSize) {
            this.LogAgentReportSize = logAgentReportSize;
            return this;
        }

        public FPLogAgentConfig.Builder setLogAgentReportTime(int logAgentReportTime) {
            this.LogAgentReportTime = logAgentReportTime;
            return this;
        }

        public FPLogAgentConfig.Builder setLogAgentHeartbeatInterval(int logAgentHeartbeatInterval) {
            this.LogAgentHeartbeatInterval = logAgentHeartbeatInterval;
            return this;
        }

        public FPLogAgentConfig.Builder setPkgChannel(String pkgChannel) {
            this.pkgChannel = pkgChannel;
            return this;
        }

        public FPLogAgentConfig.Builder setChannelId(String channelId) {
            this.channelId = channelId;
            return this;
        }

        public FPLogAgentConfig.Builder setSubChannelId(String subChannelId) {
            this.subChannelId = subChannelId;
            return this;
        }

        /**
         * Creates a new config on every call and copies each value across. The three credential
         * strings are copied only when non-null, while the integers and channel strings are copied
         * unconditionally.
         */
        public FPLogAgentConfig build() {
            FPLogAgentConfig config = new FPLogAgentConfig();

            if (this.LogAgentAppId != null) {
                config.setLogAgentAppId(this.LogAgentAppId);
            }
            if (this.LogAgentAppKey != null) {
                config.setLogAgentAppKey(this.LogAgentAppKey);
            }
            if (this.LogAgentUrl != null) {
                config.setLogAgentUrl(this.LogAgentUrl);
            }

            // Primitives are copied as they are, so a limit never set on the Builder reaches the
            // config as 0.
            config.setLogAgentMaxSize(this.LogAgentMaxSize);
            config.setLogAgentReportSize(this.LogAgentReportSize);
            config.setLogAgentReportTime(this.LogAgentReportTime);
            config.setLogAgentHeartbeatInterval(this.LogAgentHeartbeatInterval);

            config.setPkgChannel(this.pkgChannel);
            config.setChannelId(this.channelId);
            config.setSubChannelId(this.subChannelId);

            return config;
        }
    }
}
