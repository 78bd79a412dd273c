/*
 * Plain holder for the logged-in account's details, role ids and account deletion countdown,
 * copied wholesale by update.
 */
package com.obterex.sdk.fpx.core.data;

import java.util.List;

public class FPXUserData {

    //登录信息
    public String accountId;
    public String userId;
    public String ticket;
    public String loginData;
    public String sessionKey;
    public boolean isNew;
    public long userIdCreateTs = 0;

    //用户角色信息
    public long currentFpId;
    public List<Long> fpIdList;

    //注销倒计时长
    public long deleteAccountTimeDown;


    /**
     * Copies every field from info. Afterward fpIdList refers to the same list object as info, not
     * a copy.
     */
    void update(FPXUserData info) {
        accountId = info.accountId;
        userId = info.userId;
        ticket = info.ticket;
        loginData = info.loginData;
        sessionKey = info.sessionKey;
        isNew = info.isNew;
        fpIdList = info.fpIdList;
        currentFpId = info.currentFpId;
        userIdCreateTs = info.userIdCreateTs;
        deleteAccountTimeDown = info.deleteAccountTimeDown;
    }
}
