/*
 * The backend stand-in's data: every stubs/data/*.json file is read at start and merged by its top-level
 * keys into one object of tables (JSON arrays of records); the stand-in changes them in memory.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Store {

    /** Folder of the seed files: system property backend.data, else stubs/data under the working folder. */
    public static final String DATA_SETTING = "backend.data";

    private final JsonObject root = new JsonObject();
    private JsonObject kept = new JsonObject();
    private long ids = 1000000;

    public static Store load() throws IOException {
        Store store = new Store();
        File dir = new File(System.getProperty(DATA_SETTING, "stubs/data"));
        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        if (files == null) {
            throw new IOException("no seed data in " + dir.getAbsolutePath());
        }
        Arrays.sort(files);
        for (File f : files) {
            JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8))
                    .getAsJsonObject();
            for (String key : data.keySet()) {
                store.root.add(key, data.get(key));
            }
        }
        return store;
    }

    /** Keeps a copy of the data as it is now: what reset() puts back. */
    public synchronized void keep() {
        kept = root.deepCopy();
    }

    /** Puts every table back as it was at keep() (what was added or changed since is dropped); ids go on. */
    public synchronized void reset() {
        for (String key : new ArrayList<>(root.keySet())) {
            root.remove(key);
        }
        for (String key : kept.keySet()) {
            root.add(key, kept.get(key).deepCopy());
        }
    }

    /** A table (created empty when absent). */
    public synchronized JsonArray table(String name) {
        if (!root.has(name)) {
            root.add(name, new JsonArray());
        }
        return root.getAsJsonArray(name);
    }

    /** A seeded object that is not a table (settings, a single record). */
    public synchronized JsonObject object(String name) {
        if (!root.has(name)) {
            root.add(name, new JsonObject());
        }
        return root.getAsJsonObject(name);
    }

    /** The first record whose field equals the value, or null. */
    public synchronized JsonObject find(String table, String field, String value) {
        for (JsonElement e : table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    /** Every record whose field equals the value (all records when value is null). */
    public synchronized List<JsonObject> all(String table, String field, String value) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (value == null || (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(value))) {
                list.add(o);
            }
        }
        return list;
    }

    public synchronized void add(String table, JsonObject record) {
        table(table).add(record);
    }

    public synchronized boolean remove(String table, JsonObject record) {
        return table(table).remove(record);
    }

    /** A new id, unique in this run. */
    public synchronized String nextId() {
        return String.valueOf(++ids);
    }

    /** A field as a number, 0 when absent, null or "". */
    public static double dbl(JsonObject o, String field) {
        String s = str(o, field);
        return s.isEmpty() ? 0 : Double.parseDouble(s);
    }

    /** A field as a string, "" when absent or null. */
    public static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
