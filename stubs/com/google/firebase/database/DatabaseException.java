// Stand-in for the Firebase Realtime Database client (com.google.firebase.database), which no registry serves
// here: an in-process database written from the app's calls. It keeps what is written (per database URL) and
// calls value listeners, on the main thread, with what is stored.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }
}
