/*
 * Part of the stand-in backend (see Backend): the in-memory data of the institute's server, one list of JSON objects
 * per collection, seeded from seed.json. Routes create, list, filter, update and delete through it.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class Store {
    private final Map<String, List<JsonObject>> collections = new LinkedHashMap<>();
    private long nextId = 1;

    /** A store holding the seed data file; areas add their own seed files with load(). */
    public static Store seeded() {
        Store store = new Store();
        store.load("/server/seed.json");
        return store;
    }

    /** Adds every object of a seed file on the class path ({"collection": [objects], ...}). */
    public void load(String resource) {
        try (InputStream in = Store.class.getResourceAsStream(resource)) {
            if (in == null) throw new IllegalStateException(resource + " is not on the class path");
            JsonObject seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
                for (JsonElement item : e.getValue().getAsJsonArray()) insert(e.getKey(), item.getAsJsonObject());
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Seeded addresses on the stand-in itself are written "{base}path": once it listens, they name its address. */
    public synchronized void rebase(String base) {
        for (List<JsonObject> list : collections.values()) for (JsonObject o : list) rebase(o, base);
    }

    private static void rebase(JsonElement e, String base) {
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) rebase(x, base);
        if (e.isJsonObject()) for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
            String v = f.getValue().isJsonPrimitive() ? f.getValue().getAsString() : "";
            if (v.startsWith("{base}")) f.setValue(new JsonPrimitive(base + v.substring("{base}".length())));
            else rebase(f.getValue(), base);
        }
    }

    public synchronized List<JsonObject> all(String collection) {
        return new ArrayList<>(collections.computeIfAbsent(collection, k -> new ArrayList<>()));
    }

    public synchronized List<JsonObject> where(String collection, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : all(collection)) if (test.test(o)) out.add(o);
        return out;
    }

    /** Objects whose field equals the value (compared as strings). */
    public List<JsonObject> where(String collection, String field, String value) {
        return where(collection, o -> value != null && value.equals(str(o, field)));
    }

    public JsonObject first(String collection, String field, String value) {
        List<JsonObject> found = where(collection, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Adds the object, giving it an "_id" when it has none; returns it. */
    public synchronized JsonObject insert(String collection, JsonObject object) {
        if (!object.has("_id")) object.addProperty("_id", collection + "-" + nextId++);
        collections.computeIfAbsent(collection, k -> new ArrayList<>()).add(object);
        return object;
    }

    /** Copies the given fields onto the object with that _id; returns it, or null when there is none. */
    public synchronized JsonObject update(String collection, String id, JsonObject fields) {
        JsonObject o = first(collection, "_id", id);
        if (o != null) for (Map.Entry<String, JsonElement> e : fields.entrySet()) o.add(e.getKey(), e.getValue());
        return o;
    }

    public synchronized boolean remove(String collection, String id) {
        return collections.computeIfAbsent(collection, k -> new ArrayList<>()).removeIf(o -> id.equals(str(o, "_id")));
    }

    public static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }
}
