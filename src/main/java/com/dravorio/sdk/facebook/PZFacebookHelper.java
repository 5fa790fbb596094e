package com.dravorio.sdk.facebook;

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
     * The Facebook user that the game hands in after its own Facebook login.
     */
    public static class FBUserInfo {
        private String token;
        private String id;
        private String name;
        private String email;
        private String avatar;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }
}
