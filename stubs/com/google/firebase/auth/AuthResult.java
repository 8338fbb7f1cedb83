// Stand-in for firebase-auth (not served; no Firebase project here): the result of a sign-in, which never succeeds here.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();

    AuthCredential getCredential();
}
