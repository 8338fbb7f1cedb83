// Stand-in for firebase-auth (not served; no Firebase project here): the credential an OAuth sign-in returns, with its ID token.
package com.google.firebase.auth;

public abstract class OAuthCredential extends AuthCredential {
    OAuthCredential(String provider) {
        super(provider);
    }

    public abstract String getIdToken();
}
