package com.dravorio.sdk.facebook;

import com.dravorio.sdk.account.PZUserInfo;
import com.facebook.login.LoginManager;

public class PZFacebookHelper {

    private static PZFacebookHelper _instance = null;
    private PZFacebookHelper() {}

    public static PZFacebookHelper getInstance() {
        if(_instance == null){
            synchronized (PZFacebookHelper.class) {
                if(_instance == null) {
                    _instance = new PZFacebookHelper();
                }
            }
        }
        return _instance;
    }

    /** Ends the Facebook session. */
    public void logout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * The Facebook user that the game hands in after its own Facebook login: its access token,
     * and the id, name, email and avatar of PZUserSocialData.
     */
    public static class FBUserInfo extends PZUserInfo.PZUserSocialData {
        private static final long serialVersionUID = 1L;

        private String token;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
