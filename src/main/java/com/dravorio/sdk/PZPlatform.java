package com.dravorio.sdk;

import android.app.Activity;

import com.dravorio.sdk.account.PZAccount;
import com.dravorio.sdk.account.PZAccountListener;
import com.dravorio.sdk.account.UrlConfig;

public class PZPlatform {

    private Activity mActivity;

    private static PZPlatform _instance = null;
    private PZPlatform() {}

    public static PZPlatform getInstance() {
        if(_instance == null){
            synchronized (PZPlatform.class) {
                if(_instance == null) {
                    _instance = new PZPlatform();
                }
            }
        }
        return _instance;
    }

    /**
     * The SDK's start: keeps the game's activity, points the request URLs at the configured
     * server and starts the account module.
     */
    public void init(Activity activity, PZConfig config, PZAccountListener accountListener) {
        mActivity = activity;
        UrlConfig.setServerUrl(config.getServerUrl());
        PZAccount.getInstance().init(config, accountListener);
    }

    public Activity getActivity() {
        return mActivity;
    }
}
