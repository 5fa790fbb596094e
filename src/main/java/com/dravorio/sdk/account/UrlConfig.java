/*
 * Builds every account and trace endpoint by appending a fixed path to the server address.
 * PZPlatform.init sets these fields, so they stay null until init runs.
 */
package com.dravorio.sdk.account;

/**
 * The account server's URLs, built from the server address in PZConfig.
 */
public class UrlConfig {
    public static String accountAcquireUrl;
    public static String accountLoginUrl;
    public static String accountNewAccountUrl;
    public static String accountSwitchAccountUrl;
    public static String accountSocialLoginUrl;
    public static String accountBindUrl;
    public static String accountUnbindUrl;
    public static String accountUpdateBindUrl;
    public static String traceUrl;

    public static void setServerUrl(String serverUrl) {
        accountAcquireUrl = serverUrl + "/account/acquire";
        accountLoginUrl = serverUrl + "/account/login";
        accountNewAccountUrl = serverUrl + "/account/new";
        accountSwitchAccountUrl = serverUrl + "/account/switch";
        accountSocialLoginUrl = serverUrl + "/account/social/login";
        accountBindUrl = serverUrl + "/account/bind";
        accountUnbindUrl = serverUrl + "/account/unbind";
        accountUpdateBindUrl = serverUrl + "/account/bind/update";
        traceUrl = serverUrl + "/trace";
    }
}
