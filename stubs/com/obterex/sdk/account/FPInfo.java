// Stand-in for the ObteRex account SDK's (passport's) set-up values, as the platform plug-in fills them in.
package com.obterex.sdk.account;

public class FPInfo {
    public String AppId;
    public String AppSecret;
    public String ApiKey;
    public byte[] ApiIV;
    public String ApiVersion;
    public String lang;
    public String ServerUrl;
    public String SmVAppid;
    public String SmVOrganization;
    public FPAccountAreaEnum gameArea;
    public String fpDeviceId;
    public String fpDeviceToken;
    public boolean isOpenSwitch;
    public boolean isOpenGuest;
    public boolean isDeleteAccountEnable;
}
