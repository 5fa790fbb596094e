/*
 * Holds an account as the callbacks deliver it: the server user id, the session key, the creation
 * time in milliseconds, the device clientUuid and the bound Facebook profile. It and its nested
 * profile class are Serializable, which is the form ObjectSerializer needs to store an object as a
 * string.
 */
package com.dravorio.sdk.account;

import java.io.Serializable;

public class PZUserInfo implements Serializable {
    /**
     * Changing this value makes earlier serialized forms fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Null after an offline login when no user was saved, and in the reply to a failed switch.
     */
    private String userId;
    private String sessionKey;
    private long userIdCreateTs;
    /**
     * The tests find this equal to the device UUID stored in preferences.
     */
    private String clientId;
    /**
     * Null when no Facebook user is bound, for example after an unbind.
     */
    private PZUserSocialData facebookSocialData;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public long getUserIdCreateTs() {
        return userIdCreateTs;
    }

    public void setUserIdCreateTs(long userIdCreateTs) {
        this.userIdCreateTs = userIdCreateTs;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public PZUserSocialData getFacebookSocialData() {
        return facebookSocialData;
    }

    public void setFacebookSocialData(PZUserSocialData facebookSocialData) {
        this.facebookSocialData = facebookSocialData;
    }

    /**
     * Facebook profile fields; FBUserInfo extends this class and adds the access token.
     */
    public static class PZUserSocialData implements Serializable {
        private static final long serialVersionUID = 1L;

        private String id;
        private String name;
        private String email;
        private String avatar;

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
