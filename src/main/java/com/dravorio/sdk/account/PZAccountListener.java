package com.dravorio.sdk.account;

/**
 * The game's account callbacks. Code 0 is success; 20000 is an offline success.
 */
public interface PZAccountListener {
    void onAccountInitFinish(int code, String message);

    /** The first online login found another account for this device on the server. */
    void onCheckAccountFinish(int code, String message, PZUserInfo userInfo);

    void onResetFinish(int code, String message, PZUserInfo userInfo);

    void onSwitchAccountFinish(int code, String message, PZUserInfo userInfo);

    void onSocialLoginFinish(int code, String message, PZUserInfo userInfo);

    void onBindFinish(int code, String message, PZUserInfo userInfo);

    void onUnbindFinish(int code, String message, PZUserInfo userInfo);

    void onUpdateBindFinish(int code, String message, PZUserInfo userInfo);
}
