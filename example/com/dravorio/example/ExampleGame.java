/*
 * Drives one fixed run of the SDK through its callbacks. onCreate starts the platform, and each
 * callback prints its result and then makes the next call: init leads to a login, the first login
 * to a Facebook bind, the bind to an account reset, the reset to a second login, and the second
 * login to a web page. The logins counter is the only state that picks a branch, telling the first
 * login from the second. Closing the page counts down finished, which the Robolectric run waits
 * on. Each step goes on whatever code the previous callback gave.
 */
package com.dravorio.example;

import android.app.Activity;
import android.os.Bundle;

import com.dravorio.sdk.PZConfig;
import com.dravorio.sdk.PZPlatform;
import com.dravorio.sdk.account.PZAccount;
import com.dravorio.sdk.account.PZAccountListener;
import com.dravorio.sdk.account.PZLoginListener;
import com.dravorio.sdk.account.PZUserInfo;
import com.dravorio.sdk.facebook.PZFacebookHelper;
import com.dravorio.sdk.webview.PZWebViewHelper;

import java.util.concurrent.CountDownLatch;

/**
 * An example game: it starts the SDK against the server given in its intent, logs in, binds a
 * Facebook user, resets the account, logs in again and shows a web page, printing every callback.
 */
public class ExampleGame extends Activity implements PZAccountListener, PZLoginListener {
    /**
     * Intent extra that holds the account server address; ExampleGameRun puts its server URL here.
     */
    public static final String EXTRA_SERVER_URL = "serverUrl";
    /** Counted down when the web page is closed, the last step. */
    public final CountDownLatch finished = new CountDownLatch(1);
    private int logins = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // offlineEnable is true, so login may fall back to the saved user when there is no
        // network.
        PZConfig config = new PZConfig("example-game", true, getIntent().getStringExtra(EXTRA_SERVER_URL));
        PZPlatform.getInstance().init(this, config, this);
    }

    private static void print(String callback, int code, String message, PZUserInfo user) {
        String userText = user == null ? "none" : "fpid=" + user.getUserId() + " clientUuid=" + user.getClientId()
                + " sessionKey=" + user.getSessionKey() + " createTimeMs=" + user.getUserIdCreateTs()
                + (user.getFacebookSocialData() == null ? "" : " facebook=" + user.getFacebookSocialData().getName());
        System.out.println(callback + ": code=" + code + " message=" + message + " user: " + userText);
    }

    @Override
    public void onAccountInitFinish(int code, String message) {
        print("onAccountInitFinish", code, message, null);
        // The result comes to onLoginFinish, since this activity is also the login listener.
        PZAccount.getInstance().doLogin(this);
    }

    @Override
    public void onLoginFinish(int code, String message, PZUserInfo userInfo) {
        print("onLoginFinish", code, message, userInfo);
        // Pre-increment: the first login sees 1 and binds, and the login after the reset sees 2
        // and shows the page.
        if (++logins == 1) {
            // The user that the game's own Facebook login gave.
            PZFacebookHelper.FBUserInfo fbUser = new PZFacebookHelper.FBUserInfo();
            fbUser.setToken("example-token");
            fbUser.setId("example-facebook-id");
            fbUser.setName("Example Player");
            // PZAccount refuses this with code 10003 through onBindFinish unless the first login
            // was online.
            PZAccount.getInstance().bindAccount(fbUser);
        } else {
            PZWebViewHelper.getInstance().showWebView(this, "https://example.com/notice",
                    new PZWebViewHelper.WebViewListener() {
                        @Override
                        public void onWebViewClose(int code, String message) {
                            print("onWebViewClose", code, message, null);
                            // Releases ExampleGameRun's await on finished.
                            finished.countDown();
                        }
                    });
        }
    }

    @Override
    public void onResetFinish(int code, String message, PZUserInfo userInfo) {
        print("onResetFinish", code, message, userInfo);
        // This second login takes the web page branch of onLoginFinish.
        PZAccount.getInstance().doLogin(this);
    }

    @Override
    public void onCheckAccountFinish(int code, String message, PZUserInfo userInfo) {
        print("onCheckAccountFinish", code, message, userInfo);
    }

    @Override
    public void onSwitchAccountFinish(int code, String message, PZUserInfo userInfo) {
        print("onSwitchAccountFinish", code, message, userInfo);
    }

    @Override
    public void onSocialLoginFinish(int code, String message, PZUserInfo userInfo) {
        print("onSocialLoginFinish", code, message, userInfo);
    }

    @Override
    public void onBindFinish(int code, String message, PZUserInfo userInfo) {
        print("onBindFinish", code, message, userInfo);
        // The reset runs online or offline depending on the network state, and its result comes to
        // onResetFinish.
        PZAccount.getInstance().resetAccount();
    }

    @Override
    public void onUnbindFinish(int code, String message, PZUserInfo userInfo) {
        print("onUnbindFinish", code, message, userInfo);
    }

    @Override
    public void onUpdateBindFinish(int code, String message, PZUserInfo userInfo) {
        print("onUpdateBindFinish", code, message, userInfo);
    }
}
