// Stand-in for the Firebase Realtime Database client (com.google.firebase.database), which no registry serves
// here: an in-process database written from the app's calls. It keeps what is written (per database URL) and
// calls value listeners, on the main thread, with what is stored.
package com.google.firebase.database;

import java.util.Map;
import java.util.TreeMap;

/** The data at a location (or under it) inside a transaction: a copy that the handler reads and changes. */
public class MutableData {

    private final MutableData parent;
    private final String key;
    private Object value;

    MutableData(Object value) {
        this(null, null, value);
    }

    private MutableData(MutableData parent, String key, Object value) {
        this.parent = parent;
        this.key = key;
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public MutableData child(String path) {
        MutableData data = this;
        for (String part : DatabaseStore.path(path)) {
            data = new MutableData(data, part, data.value instanceof Map ? ((Map<?, ?>) data.value).get(part) : null);
        }
        return data;
    }

    /** Sets the value here (null removes it), and so in every parent up to the transaction's location. */
    @SuppressWarnings("unchecked")
    public void setValue(Object value) {
        this.value = DatabaseStore.normalize(value);
        if (parent == null) return;
        Map<String, Object> children = new TreeMap<>(DatabaseStore.KEY_ORDER);
        if (parent.value instanceof Map) children.putAll((Map<String, Object>) parent.value);
        if (this.value == null) children.remove(key); else children.put(key, this.value);
        parent.setValue(children);
    }
}
