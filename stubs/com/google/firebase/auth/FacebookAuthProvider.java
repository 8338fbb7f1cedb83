// Stand-in for firebase-auth (not served; no Firebase project here): credentials from a Facebook login.
package com.google.firebase.auth;

public class FacebookAuthProvider {
    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook.com");
    }
}
