// Stand-in for the Facebook SDK (its LoginManager needs a Facebook app id, which this build has not): no one is ever logged in.
package com.facebook.login;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        // no one is ever logged in here, so there is no one to log out
    }
}
