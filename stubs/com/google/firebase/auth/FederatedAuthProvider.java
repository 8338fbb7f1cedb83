// Stand-in for firebase-auth (not served; no Firebase project here): a provider whose sign-in runs in its own activity.
package com.google.firebase.auth;

public abstract class FederatedAuthProvider {
    final String providerId;

    FederatedAuthProvider(String providerId) {
        this.providerId = providerId;
    }
}
