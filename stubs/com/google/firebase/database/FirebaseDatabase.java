// Stand-in for the Firebase Realtime Database client (com.google.firebase.database), which no registry serves
// here: an in-process database written from the app's calls. It keeps what is written (per database URL) and
// calls value listeners, on the main thread, with what is stored.
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

/** One database (per URL), whose tree is kept in this process. */
public class FirebaseDatabase {

    private static final Map<String, FirebaseDatabase> INSTANCES = new HashMap<>();

    final DatabaseStore store = new DatabaseStore();

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        return getInstance("");
    }

    public static synchronized FirebaseDatabase getInstance(String url) {
        String key = url == null ? "" : url;
        FirebaseDatabase db = INSTANCES.get(key);
        if (db == null) {
            db = new FirebaseDatabase();
            INSTANCES.put(key, db);
        }
        return db;
    }

    /** The root of the tree. */
    public DatabaseReference getReference() {
        return new DatabaseReference(store, DatabaseStore.path(""));
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(store, DatabaseStore.path(path));
    }
}
