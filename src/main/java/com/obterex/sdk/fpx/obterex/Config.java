/*
 * A plain holder of account, API, language, help-center and passport settings, filled once by
 * parseConfig and changed later by uploadConfig and setLang.
 */
package com.obterex.sdk.fpx.obterex;

public class Config {
    public String smVAppId;
    public String smVOrganization;

    public String appSecret;
    public String apiKey;
    public String apiVersion = "v1";
    public String apiIV;

    public String lang;
    public String helpCenterUrl;
    public String helpCenterAppId;
    public String helpCenterSecretKey;
    public String passportUrl;
    public int isOpenQuickLogin;
}
