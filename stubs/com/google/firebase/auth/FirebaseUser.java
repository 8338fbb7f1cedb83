// Stand-in for firebase-auth (not served; no Firebase project here): a signed-in user, of whom there is none here.
package com.google.firebase.auth;

public interface FirebaseUser {
    String getEmail();
}
