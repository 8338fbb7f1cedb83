// Stand-in for firebase-database (not served; no Firebase project here): references to paths, whose writes are refused as no user is signed in.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path.replaceAll("^/+|/+$", ""));
    }
}
