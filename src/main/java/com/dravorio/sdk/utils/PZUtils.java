package com.dravorio.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Keeps the device UUID, the clientUuid that names this device's account on the server.
 */
public class PZUtils {
    static final String PZ_DEVICE_PREFS = "com.dravorio.sdk.device";
    private static final String PZ_DEVICE_UUID = "pz_device_uuid";

    static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PZ_DEVICE_PREFS, Context.MODE_PRIVATE);
    }

    public static void setDeviceUuid(Context context, String uuid) {
        getPrefs(context).edit().putString(PZ_DEVICE_UUID, uuid).apply();
    }

    /** The stored UUID, empty when none is stored. */
    public static String loadDeviceUUIDCompat(Context context) {
        return getPrefs(context).getString(PZ_DEVICE_UUID, "");
    }

    /** The stored UUID; a new one is made and stored when none is. */
    public static synchronized String getDeviceUUID(Context context) {
        String uuid = loadDeviceUUIDCompat(context);
        return uuid.isEmpty() ? refreshDeviceUUID(context) : uuid;
    }

    /** A new UUID, not stored. */
    public static String getNewDeviceUUID() {
        return UUID.randomUUID().toString();
    }

    /** Replaces the stored UUID with a new one and returns it. */
    public static String refreshDeviceUUID(Context context) {
        String uuid = getNewDeviceUUID();
        setDeviceUuid(context, uuid);
        return uuid;
    }
}
