// Stand-in for firebase-database (not served; no Firebase project here): a path in the database; push() makes a new time-ordered child key, setValue() is refused (not signed in).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class DatabaseReference {
    private static final SecureRandom RANDOM = new SecureRandom();
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public DatabaseReference push() {
        return child(String.format("%011x%08x", System.currentTimeMillis(), RANDOM.nextInt()));
    }

    public Task<Void> setValue(Object value) {
        return Tasks.forException(new IllegalStateException("Permission denied writing " + path + ": this build has no Firebase and no user is signed in"));
    }
}
