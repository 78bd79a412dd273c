package com.obterex.sdk.fpx.core.data;

/**
 * The role the game entered with; numbers are kept as the game's strings.
 */
public class FPXGameData {
    public String roleId;
    public String roleName;
    public String roleLevel;
    public String vipLevel;
    public String createTimeTs;
    public String aid;
    public String serverId;
    public String fpId;
}
