package com.dravorio.sdk.utils;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class OkHttpUtils {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    /**
     * Posts the JSON on the calling thread and returns the reply body, or null when the request
     * fails or the server answers with an HTTP error.
     */
    public static String syncPostRequest(String url, JSONObject json) {
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, json.toString())).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                Logger.w("Post " + url + " failed: HTTP " + response.code());
                return null;
            }
            return response.body().string();
        } catch (Exception e) {
            Logger.w("Post " + url + " failed: " + e);
            return null;
        }
    }
}
