package com.obterex.sdk.bi;

/**
 * Holds the user, player and game values FunLogAgent sets, for the event fields.
 */
public class FPCacheManager {

    private static final FPCacheManager mInstance = new FPCacheManager();

    public static FPCacheManager getInstance() {
        return mInstance;
    }

    private volatile String mFpid;
    private volatile long mUserCreateTimeTs;
    private volatile String mGameUid;
    private volatile long mGameUidCreateTs;
    private volatile int mLevel;
    private volatile int mVipLevel;
    private volatile String mAid;
    private volatile String mGameServerId;
    private volatile String mGameVersion;
    private volatile String mAreaID;

    public String getFpid() {
        return mFpid;
    }

    public void setFpid(String fpid) {
        this.mFpid = fpid;
    }

    public long getUserCreateTimeTs() {
        return mUserCreateTimeTs;
    }

    public void setUserCreateTimeTs(long userCreateTimeTs) {
        this.mUserCreateTimeTs = userCreateTimeTs;
    }

    public String getGameUid() {
        return mGameUid;
    }

    public void setGameUid(String gameUid) {
        this.mGameUid = gameUid;
    }

    public long getGameUidCreateTs() {
        return mGameUidCreateTs;
    }

    public void setGameUidCreateTs(long gameUidCreateTs) {
        this.mGameUidCreateTs = gameUidCreateTs;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        this.mLevel = level;
    }

    public int getVipLevel() {
        return mVipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.mVipLevel = vipLevel;
    }

    public String getAid() {
        return mAid;
    }

    public void setAid(String aid) {
        this.mAid = aid;
    }

    public String getGameServerId() {
        return mGameServerId;
    }

    public void setGameServerId(String gameServerId) {
        this.mGameServerId = gameServerId;
    }

    public void setGameVersion(String gameVersion) {
        this.mGameVersion = gameVersion;
    }

    public String getAreaID() {
        return mAreaID;
    }

    public void setAreaID(String areaID) {
        this.mAreaID = areaID;
    }
}
