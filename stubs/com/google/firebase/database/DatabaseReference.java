// Stand-in for the Firebase Realtime Database client (com.google.firebase.database), which no registry serves
// here: an in-process database written from the app's calls. It keeps what is written (per database URL) and
// calls value listeners, on the main thread, with what is stored.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.List;

/** A location in the tree. */
public class DatabaseReference {

    private final DatabaseStore store;
    private final List<String> path;

    DatabaseReference(DatabaseStore store, List<String> path) {
        this.store = store;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(store, DatabaseStore.child(path, pathString));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Writes the value here (null removes it); listeners whose data changed are called. */
    public Task<Void> setValue(Object value) {
        store.set(path, value);
        return Tasks.forResult(null);
    }

    /** Calls the listener now with what is stored here and again after each change. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        store.addListener(path, listener, false);
        return listener;
    }

    /** Calls the listener once with what is stored here. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        store.addListener(path, listener, true);
    }

    /**
     * Runs the handler on a copy of what is stored here and writes the data it leaves, with no other write between
     * the two; then tells the handler what is stored.
     */
    public void runTransaction(Transaction.Handler handler) {
        synchronized (store) {
            Transaction.Result result = handler.doTransaction(new MutableData(DatabaseStore.copyOf(store.get(path))));
            store.set(path, result.data.getValue());
        }
        handler.onComplete(null, true, new DataSnapshot(store, path, store.get(path)));
    }

    public void removeEventListener(ValueEventListener listener) {
        store.removeListener(path, listener);
    }
}
