// Stand-in for firebase-auth (not served; no Firebase project here): no user is ever signed in, every sign-in fails.
package com.google.firebase.auth;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    private static Task<AuthResult> notSignedIn(String providerId) {
        return Tasks.forException(new IllegalStateException("Sign-in with " + providerId + " is not available: this build has no Firebase"));
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return notSignedIn(credential.provider);
    }

    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, FederatedAuthProvider provider) {
        return notSignedIn(provider.providerId);
    }

    public void signOut() {
        // no user is ever signed in here, so there is none to sign out
    }
}
