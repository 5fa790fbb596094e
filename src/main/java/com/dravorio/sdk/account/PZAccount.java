package com.dravorio.sdk.account;

import android.content.Context;

import com.dravorio.sdk.PZConfig;
import com.dravorio.sdk.PZPlatform;
import com.dravorio.sdk.utils.PZNetUtils;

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
}
