// Stand-in for the Facebook SDK (its LoginManager needs a Facebook app id, which this build has not): no one is ever logged in.
package com.facebook.login;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** Without an app id the login can't start: it ends as cancelled, as when the user backs out of it. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (callback != null) {
            callback.onCancel();
        }
    }

    public void logOut() {
        // no one is ever logged in here, so there is no one to log out
    }
}
