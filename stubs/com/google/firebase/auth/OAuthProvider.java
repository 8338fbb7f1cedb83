// Stand-in for firebase-auth (not served; no Firebase project here): a generic OAuth provider (e.g. "apple.com").
package com.google.firebase.auth;

import java.util.ArrayList;
import java.util.List;

public class OAuthProvider extends FederatedAuthProvider {
    final List<String> scopes;

    private OAuthProvider(String providerId, List<String> scopes) {
        super(providerId);
        this.scopes = scopes;
    }

    public static Builder newBuilder(String providerId) {
        return new Builder(providerId);
    }

    public static AuthCredential getCredential(String providerId, String idToken, String accessToken) {
        return new AuthCredential(providerId);
    }

    public static class Builder {
        private final String providerId;
        private final List<String> scopes = new ArrayList<>();

        private Builder(String providerId) {
            this.providerId = providerId;
        }

        public Builder setScopes(List<String> scopes) {
            this.scopes.clear();
            this.scopes.addAll(scopes);
            return this;
        }

        public OAuthProvider build() {
            return new OAuthProvider(providerId, scopes);
        }
    }
}
