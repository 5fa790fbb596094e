package com.dravorio.sdk.utils;

import android.app.Activity;
import android.os.Build;

import com.dravorio.sdk.PZPlatform;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app and device fields that every request to the server starts from.
 */
public class PZAppData {

    private static PZAppData _instance = null;
    private PZAppData() {}

    public static PZAppData getInstance() {
        if(_instance == null){
            synchronized (PZAppData.class) {
                if(_instance == null) {
                    _instance = new PZAppData();
                }
            }
        }
        return _instance;
    }

    /** A new object on each call, so that each request adds its own fields. */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        Activity activity = PZPlatform.getInstance().getActivity();
        try {
            json.put("packageName", activity.getPackageName());
            json.put("platform", "android");
            json.put("osVersion", Build.VERSION.RELEASE);
            json.put("model", Build.MODEL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
