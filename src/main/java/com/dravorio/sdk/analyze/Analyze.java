package com.dravorio.sdk.analyze;

import com.dravorio.sdk.PZPlatform;
import com.dravorio.sdk.account.UrlConfig;
import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.utils.OkHttpUtils;
import com.dravorio.sdk.utils.PZAppData;
import com.dravorio.sdk.utils.PZUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the account events to the server's trace URL. The callers run on the SDK's worker
 * thread, so the post is made there.
 */
public class Analyze {

    public static void traceLogin() {
        trace("login");
    }

    public static void traceNewUser() {
        trace("new_user");
    }

    private static void trace(String event) {
        JSONObject json = PZAppData.getInstance().toJSON();
        try {
            json.put("event", event);
            json.put("deviceUuid", PZUtils.getDeviceUUID(PZPlatform.getInstance().getActivity()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (OkHttpUtils.syncPostRequest(UrlConfig.traceUrl, json) == null) {
            Logger.w("Trace " + event + " failed.");
        }
    }
}
