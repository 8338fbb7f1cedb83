// Stand-in for the Facebook SDK (its LoginManager needs a Facebook app id, which this build has not): a login's access token; no one is ever logged in, so there is none.
package com.facebook;

public final class AccessToken {
    private final String token;

    private AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
