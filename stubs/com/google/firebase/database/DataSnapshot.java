// Stand-in for the Firebase Realtime Database client (com.google.firebase.database), which no registry serves
// here: an in-process database written from the app's calls. It keeps what is written (per database URL) and
// calls value listeners, on the main thread, with what is stored.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** What was stored at a location when a listener was called. */
public class DataSnapshot {

    private final DatabaseStore store;
    private final List<String> path;
    private final Object value;

    DataSnapshot(DatabaseStore store, List<String> path, Object value) {
        this.store = store;
        this.path = path;
        this.value = value;
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public boolean exists() {
        return value != null;
    }

    public DataSnapshot child(String pathString) {
        Object node = value;
        for (String key : DatabaseStore.path(pathString)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return new DataSnapshot(store, DatabaseStore.child(path, pathString), node);
    }

    /** The direct children, in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Object key : ((Map<?, ?>) value).keySet()) children.add(child(String.valueOf(key)));
        }
        return children;
    }

    /** The value: String, Boolean, Long, Double, or a HashMap of the children's values; null if nothing is here. */
    public Object getValue() {
        return toPlain(value);
    }

    public <T> T getValue(Class<T> valueType) {
        return DatabaseStore.convert(value, valueType);
    }

    static Object toPlain(Object node) {
        if (!(node instanceof Map)) return node;
        HashMap<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) map.put(String.valueOf(e.getKey()), toPlain(e.getValue()));
        return map;
    }
}
