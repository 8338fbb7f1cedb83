// Stand-in for firebase-auth (not served; no Firebase project here): a credential names its provider only.
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;

    AuthCredential(String provider) {
        this.provider = provider;
    }
}
