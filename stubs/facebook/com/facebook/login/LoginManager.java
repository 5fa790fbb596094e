/*
 * Stand-in for Facebook's LoginManager, a sign-in service that can't be had here. It holds only
 * what the SDK calls; the game does its Facebook login itself and hands the SDK the user. It is
 * compiled against, and left out of the jar: a game ships Facebook's real SDK.
 */
package com.facebook.login;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Ends the Facebook session; here there is none to end. */
    public void logOut() {
    }
}
