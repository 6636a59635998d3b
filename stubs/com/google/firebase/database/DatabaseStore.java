// Stand-in for the Firebase Realtime Database client (com.google.firebase.database), which no registry serves
// here: an in-process database written from the app's calls. It keeps what is written (per database URL) and
// calls value listeners, on the main thread, with what is stored.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * The tree of one database: a node is a TreeMap of children (keys in database order: integer keys first,
 * numerically, then the others) or a leaf (String, Boolean, Long, Double). Written objects are turned into
 * this form the way the database stores them (whole numbers as Long, lists as index keys, objects by their
 * properties); empty nodes vanish.
 */
final class DatabaseStore {

    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = asInt(a), ib = asInt(b);
        if (ia != null && ib != null) return Integer.compare(ia, ib);
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    };

    private static final Gson GSON = new Gson();

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    private static final class Registration {
        final List<String> path;
        final ValueEventListener listener;
        final boolean single;

        Registration(List<String> path, ValueEventListener listener, boolean single) {
            this.path = path;
            this.listener = listener;
            this.single = single;
        }
    }

    private static Integer asInt(String s) {
        try {
            return s.isEmpty() || (s.length() > 1 && s.charAt(0) == '0') ? null : Integer.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Unlike the Firebase client, which throws a DatabaseException for keys containing ".", "#",
     * "$", "[" or "]", this stub only splits on "/" and accepts any other key.
     */
    static List<String> path(String path) {
        List<String> parts = new ArrayList<>();
        for (String p : (path == null ? "" : path).split("/")) if (!p.isEmpty()) parts.add(p);
        return Collections.unmodifiableList(parts);
    }

    static List<String> child(List<String> parent, String child) {
        List<String> parts = new ArrayList<>(parent);
        parts.addAll(path(child));
        return Collections.unmodifiableList(parts);
    }

    synchronized Object get(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    void set(List<String> path, Object value) {
        List<Registration> changed = new ArrayList<>();
        synchronized (this) {
            List<Object> before = new ArrayList<>();
            for (Registration r : registrations) before.add(copyOf(get(r.path)));
            Object stored = normalize(value);
            if (path.isEmpty()) {
                root = stored;
            } else {
                if (!(root instanceof Map)) root = new TreeMap<String, Object>(KEY_ORDER);
                Map<String, Object> node = (Map<String, Object>) root;
                List<Map<String, Object>> parents = new ArrayList<>();
                for (String key : path.subList(0, path.size() - 1)) {
                    parents.add(node);
                    Object next = node.get(key);
                    if (!(next instanceof Map)) {
                        next = new TreeMap<String, Object>(KEY_ORDER);
                        node.put(key, next);
                    }
                    node = (Map<String, Object>) next;
                }
                String last = path.get(path.size() - 1);
                if (stored == null) node.remove(last); else node.put(last, stored);
                parents.add(node);
                for (int i = parents.size() - 1; i > 0; i--) {
                    if (parents.get(i).isEmpty()) parents.get(i - 1).remove(path.get(i - 1));
                }
                if (((Map<?, ?>) root).isEmpty()) root = null;
            }
            for (int i = 0; i < registrations.size(); i++) {
                if (!Objects.equals(before.get(i), get(registrations.get(i).path))) changed.add(registrations.get(i));
            }
        }
        for (Registration r : changed) deliver(r);
    }

    /** A copy of a node, so that what a listener saw before a write (which changes the tree in place) can be compared. */
    @SuppressWarnings("unchecked")
    static Object copyOf(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> copy = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) copy.put(e.getKey(), copyOf(e.getValue()));
        return copy;
    }

    void addListener(List<String> path, ValueEventListener listener, boolean single) {
        Registration r = new Registration(path, listener, single);
        synchronized (this) {
            registrations.add(r);
        }
        deliver(r);
    }

    synchronized void removeListener(List<String> path, ValueEventListener listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration r = registrations.get(i);
            if (r.listener == listener && r.path.equals(path)) registrations.remove(i);
        }
    }

    private void deliver(Registration r) {
        main.post(() -> {
            synchronized (this) {
                if (!registrations.contains(r)) return;
                if (r.single) registrations.remove(r);
            }
            r.listener.onDataChange(new DataSnapshot(this, r.path, get(r.path)));
        });
    }

    // ---- conversion ----

    static Object normalize(Object value) {
        if (value == null) return null;
        if (value instanceof String || value instanceof Boolean) return value;
        // A Character is stored as a one-letter string here, whereas the Firebase client refuses
        // Characters when writing.
        if (value instanceof Character || value instanceof Enum) return value.toString();
        if (value instanceof Number) return number((Number) value);
        if (value instanceof Map) {
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object v = normalize(e.getValue());
                if (v != null) map.put(String.valueOf(e.getKey()), v);
            }
            return map.isEmpty() ? null : map;
        }
        // Arrays are stored with index keys like lists, whereas the Firebase client refuses arrays
        // and accepts only lists.
        if (value instanceof Collection || value instanceof Object[]) {
            Collection<?> items = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            int i = 0;
            for (Object item : items) {
                Object v = normalize(item);
                if (v != null) map.put(String.valueOf(i), v);
                i++;
            }
            return map.isEmpty() ? null : map;
        }
        // Other objects are mapped with Gson, which reads their fields, private ones included,
        // rather than the public getters and fields the Firebase client's mapper uses, so the
        // stored keys can differ.
        return fromJson(GSON.toJsonTree(value));
    }

    private static Object number(Number n) {
        if (n instanceof Double || n instanceof Float) {
            double d = n.doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 9.0E15) return (long) d;
            return d;
        }
        if (n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte) return n.longValue();
        String s = n.toString();
        return s.contains(".") || s.contains("e") || s.contains("E") ? number(n.doubleValue()) : (Object) n.longValue();
    }

    private static Object fromJson(JsonElement json) {
        if (json == null || json.isJsonNull()) return null;
        if (json.isJsonPrimitive()) {
            JsonPrimitive p = json.getAsJsonPrimitive();
            if (p.isBoolean()) return p.getAsBoolean();
            if (p.isNumber()) return number(p.getAsNumber());
            return p.getAsString();
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                Object v = fromJson(array.get(i));
                if (v != null) map.put(String.valueOf(i), v);
            }
        } else {
            for (Map.Entry<String, JsonElement> e : ((JsonObject) json).entrySet()) {
                Object v = fromJson(e.getValue());
                if (v != null) map.put(e.getKey(), v);
            }
        }
        return map.isEmpty() ? null : map;
    }

    /** Reads a stored node as the given class: a plain value, a map, or an object filled by its properties. */
    @SuppressWarnings("unchecked")
    static <T> T convert(Object stored, Class<T> type) {
        if (stored == null) return null;
        Object plain = DataSnapshot.toPlain(stored);
        if (type == Object.class || type.isInstance(plain)) return (T) plain;
        // Asking for a String gives any stored value as text here, for example 5L gives "5",
        // whereas the Firebase client throws when converting a non-string value to String.
        if (type == String.class) return (T) String.valueOf(plain);
        return GSON.fromJson(GSON.toJsonTree(plain), type);
    }
}
