// Stand-in for firebase-auth (not served; no Firebase project here): credentials from a Google sign-in.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential("google.com");
    }
}
