package com.wellerix.todopro.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The account's email and password, kept in a private file of their own so they survive the
 * clearing of the default preferences at sign-out (the sign-in screen refills them after a forced
 * logout). The password is stored encrypted with APString.
 */
public class CredentialStore {

    private static final String KEY = "credentials";
    private final SharedPreferences prefs;

    private CredentialStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(KEY, Context.MODE_PRIVATE);
    }

    public static CredentialStore with(Context context) {
        return new CredentialStore(context);
    }

    /** Never null; its email is null while no account has been saved. */
    public Credentials get() {
        String password = "";
        String sealed = prefs.getString("password", null);
        if (sealed != null) {
            try {
                password = APString.decrypt(KEY, sealed);
            } catch (Exception e) {
                password = "";
            }
        }
        return new Credentials(prefs.getString("email", null), password);
    }

    public void save(String email, String password) {
        String sealed = null;
        if (password != null && !password.isEmpty()) {
            try {
                sealed = APString.encrypt(KEY, password);
            } catch (Exception e) {
                sealed = null;
            }
        }
        prefs.edit().putString("email", email).putString("password", sealed).apply();
    }

    public static class Credentials {
        private final String email;
        private final String password;

        Credentials(String email, String password) {
            this.email = email;
            this.password = password;
        }

        public String getEmail() {
            return email;
        }

        public String getPassword() {
            return password;
        }
    }
}
