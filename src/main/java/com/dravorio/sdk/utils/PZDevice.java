package com.dravorio.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PZDevice {
    private static final String PZ_INSTALL_ID = "pz_install_id";

    /** An id made on the first call after install and kept from then on. */
    public static synchronized String getDeviceInstallId(Context context) {
        SharedPreferences prefs = PZUtils.getPrefs(context);
        String installId = prefs.getString(PZ_INSTALL_ID, null);
        if (installId == null) {
            installId = UUID.randomUUID().toString();
            prefs.edit().putString(PZ_INSTALL_ID, installId).apply();
        }
        return installId;
    }
}
