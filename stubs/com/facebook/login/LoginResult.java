// Stand-in for the Facebook SDK (its LoginManager needs a Facebook app id, which this build has not): a login that succeeded; no login succeeds here, so there is none.
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult {
    private final AccessToken accessToken;

    private LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
