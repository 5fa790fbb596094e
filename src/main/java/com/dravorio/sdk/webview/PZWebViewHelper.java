/*
 * Opens a WebViewDialog for a URL through one shared helper, keeping the caller's listener so
 * getWebViewListener can return it later; an empty URL reports code 10002 to that listener instead
 * of showing anything.
 */
package com.dravorio.sdk.webview;

import android.app.Activity;
import android.text.TextUtils;

import com.dravorio.sdk.utils.Logger;

public class PZWebViewHelper {

    private WebViewListener mWebViewListener;

    public interface WebViewListener {
        void onWebViewClose(int code, String message);
    }


    private static PZWebViewHelper _instance = null;
    private PZWebViewHelper() {}

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static PZWebViewHelper getInstance() {
        if(_instance == null){
            synchronized (PZWebViewHelper.class) {
                if(_instance == null) {
                    _instance = new PZWebViewHelper();
                }
            }
        }
        return _instance;
    }

    WebViewDialog mWebViewDialog = null;//current WebView Dialog
    public void showWebView(final Activity activity, final String url, WebViewListener listener) {

        // Set before the URL check, so even a rejected call replaces the previous listener.
        mWebViewListener = listener;

        if (TextUtils.isEmpty(url)){
            Logger.e("Show WebView is Exception: url is empty !");
            if (this.mWebViewListener != null) {
                this.mWebViewListener.onWebViewClose(10002, "Url is empty !");
            }
            return;
        }

        // The dialog is created on the activity's UI thread, and each call overwrites
        // mWebViewDialog.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebViewDialog = new WebViewDialog(activity, url);
                mWebViewDialog.show();
            }
        });
    }

    public WebViewListener getWebViewListener() {
        return mWebViewListener;
    }
}
