package com.wellerix.todopro.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.wellerix.todopro.TodoApp;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * String helpers. encrypt/decrypt use AES-GCM with a key derived from the given key text and a
 * random salt made once on this device, so a stored token only opens here with the same key.
 */
public final class APString {

    private static final String SALT = "salt";

    private APString() {
    }

    /** Upper-cases the first letter and leaves the rest as it is: "dueDate" gives "DueDate". */
    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) return text;
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    public static String encrypt(String key, String plain) throws Exception {
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, deviceKey(key), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String key, String encrypted) throws Exception {
        byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, deviceKey(key), new GCMParameterSpec(128, in, 0, 12));
        return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
    }

    private static synchronized SecretKeySpec deviceKey(String key) throws Exception {
        SharedPreferences prefs = TodoApp.getContext().getSharedPreferences("apstring", Context.MODE_PRIVATE);
        String salt = prefs.getString(SALT, null);
        if (salt == null) {
            byte[] fresh = new byte[16];
            new SecureRandom().nextBytes(fresh);
            salt = Base64.encodeToString(fresh, Base64.NO_WRAP);
            prefs.edit().putString(SALT, salt).commit();
        }
        PBEKeySpec spec = new PBEKeySpec(key.toCharArray(), Base64.decode(salt, Base64.NO_WRAP), 10000, 256);
        byte[] raw = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        return new SecretKeySpec(raw, "AES");
    }
}
