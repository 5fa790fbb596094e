/*
 * Callback for doLogin's result, kept apart from the account listener.
 */
package com.dravorio.sdk.account;

public interface PZLoginListener {
    void onLoginFinish(int code, String message, PZUserInfo userInfo);
}
