package com.dravorio.sdk.account;

import android.app.Activity;
import android.content.Context;

import com.dravorio.sdk.PZConfig;
import com.dravorio.sdk.PZPlatform;
import com.dravorio.sdk.facebook.PZFacebookHelper;
import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.utils.PZDevice;
import com.dravorio.sdk.utils.PZNetUtils;
import com.dravorio.sdk.utils.PZUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The public account API. PZPlatform.init starts it; the game then calls doLogin and the calls
 * below, and hears the results through its PZAccountListener.
 */
public class PZAccount extends PZAccountRequest {
    private static PZAccount _instance = null;
    private PZAccount() {}

    public static PZAccount getInstance() {
        if(_instance == null){
            synchronized (PZAccount.class) {
                if(_instance == null) {
                    _instance = new PZAccount();
                }
            }
        }
        return _instance;
    }

    public void init(PZConfig config, PZAccountListener accountListener) {
        this.config = config;
        this.mAccountListener = accountListener;
        isFirstOnlineLogin = PZPlatform.getInstance().getActivity()
                .getSharedPreferences(PZ_ACCOUNT_PREFS, Context.MODE_PRIVATE)
                .getBoolean(PZ_ACCOUNT_FIRST_ONLINE_LOGIN, true);
        // Set before the server is asked, so that login also works offline.
        initialized = true;
        acquireClientId();
    }

    /** Makes a new account for this device, online, or offline when that is enabled. */
    public void resetAccount() {
        if (PZNetUtils.isNetworkAvailable(PZPlatform.getInstance().getActivity())) {
            resetAccountExecute();
        } else {
            handleOfflineReset();
        }
    }

    /** Logs into the account that is bound to the Facebook user. */
    public void switchAccount(PZFacebookHelper.FBUserInfo fbUserInfo) {
        switchAccountExecute(buildFBDataForRequest(BIND_TYPE_FACEBOOK, fbUserInfo, buildLoginData()),
                buildFBDataForSocialData(fbUserInfo));
    }

    /** Logs in with Facebook: into the account bound to the Facebook user, or a new one. */
    public void socialLogin(PZFacebookHelper.FBUserInfo fbUserInfo) {
        socialLoginExecute(buildFBDataForRequest(BIND_TYPE_FACEBOOK, fbUserInfo, buildLoginData()),
                buildFBDataForSocialData(fbUserInfo));
    }

    /** Binds the Facebook user to the account logged in online. */
    public void bindAccount(PZFacebookHelper.FBUserInfo fbUserInfo) {
        if (!isLogin) {
            Logger.d("Please login online before bind.");
            if (mAccountListener != null) {
                mAccountListener.onBindFinish(10003, "PZAccount not login !", null);
            }
            return;
        }
        bindAccountExecute(buildFBDataForRequest(BIND_TYPE_FACEBOOK, fbUserInfo, null), buildFBDataForSocialData(fbUserInfo));
    }

    /** Unbinds the Facebook user from the account logged in online. */
    public void unbindAccount(PZFacebookHelper.FBUserInfo fbUserInfo) {
        if (!isLogin) {
            Logger.d("Please login online before unbind.");
            if (mAccountListener != null) {
                mAccountListener.onUnbindFinish(10003, "PZAccount not login !", null);
            }
            return;
        }
        unbindAccountExecute(buildFBDataForRequest(BIND_TYPE_FACEBOOK, fbUserInfo, null), buildFBDataForSocialData(fbUserInfo));
    }

    /** Replaces the Facebook binding of the account logged in online with this Facebook user. */
    public void updateBind(PZFacebookHelper.FBUserInfo fbUserInfo) {
        if (!isLogin) {
            Logger.d("Please login online before update bind.");
            if (mAccountListener != null) {
                mAccountListener.onUpdateBindFinish(10003, "PZAccount not login !", null);
            }
            return;
        }
        executeUpdateBind(buildFBDataForRequest(BIND_TYPE_FACEBOOK, fbUserInfo, null), buildFBDataForSocialData(fbUserInfo));
    }

    /* What doLogin sends beside the app data. */
    private Map<String, String> buildLoginData() {
        Activity activity = PZPlatform.getInstance().getActivity();
        Map<String, String> loginData = new HashMap<>();
        loginData.put("gameId", config.getGameId());
        loginData.put("deviceId", PZDevice.getDeviceInstallId(activity));
        loginData.put("clientUuid", PZUtils.getDeviceUUID(activity));
        return loginData;
    }
}
