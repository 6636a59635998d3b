// Stand-in for the Firebase Realtime Database client (com.google.firebase.database), which no registry serves
// here: an in-process database written from the app's calls. It keeps what is written (per database URL) and
// calls value listeners, on the main thread, with what is stored.
package com.google.firebase.database;

/** Why a listener was cancelled. */
public class DatabaseError {

    private final int code;
    private final String message;

    DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }
}
