// Stand-in for the Firebase Realtime Database client (com.google.firebase.database), which no registry serves
// here: an in-process database written from the app's calls. It keeps what is written (per database URL) and
// calls value listeners, on the main thread, with what is stored.
package com.google.firebase.database;

/** A change computed from what is stored at a location and written with no other write between. */
public class Transaction {

    public interface Handler {
        /** Changes the data (as stored now) to what is to be written. */
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    /** What a handler decided: here always to write its data. */
    public static class Result {
        final MutableData data;

        private Result(MutableData data) {
            this.data = data;
        }
    }

    public static Result success(MutableData resultData) {
        return new Result(resultData);
    }
}
