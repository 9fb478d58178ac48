// Stand-in for the app server: its data, named collections of JSON records kept in memory,
// loaded at start from every seed/*.json (each an object of collection name -> array, or name -> value).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Store {
    private final JsonObject data = new JsonObject();

    static Store load(File seedDir) throws IOException {
        Store store = new Store();
        File[] files = seedDir.listFiles((dir, name) -> name.endsWith(".json"));
        if (files == null) {
            return store;
        }
        Arrays.sort(files);
        for (File file : files) {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                JsonElement old = store.data.get(entry.getKey());
                if (old != null && old.isJsonArray() && entry.getValue().isJsonArray()) {
                    old.getAsJsonArray().addAll(entry.getValue().getAsJsonArray());
                } else {
                    store.data.add(entry.getKey(), entry.getValue());
                }
            }
        }
        return store;
    }

    /** The named collection (created empty when absent). */
    public synchronized JsonArray list(String name) {
        JsonElement list = data.get(name);
        if (list == null) {
            list = new JsonArray();
            data.add(name, list);
        }
        return list.getAsJsonArray();
    }

    /** Every record of the collection whose field, read as a string, equals value. */
    public synchronized List<JsonObject> findAll(String name, String field, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : list(name)) {
            JsonElement v = element.getAsJsonObject().get(field);
            if (value != null && v != null && v.isJsonPrimitive() && value.equals(v.getAsString())) {
                found.add(element.getAsJsonObject());
            }
        }
        return found;
    }

    /** The first record whose field equals value, or null. */
    public synchronized JsonObject find(String name, String field, String value) {
        List<JsonObject> found = findAll(name, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The user with this uid, or null. */
    public JsonObject user(String uid) {
        return find("users", "uid", uid);
    }

    public synchronized JsonObject add(String name, JsonObject record) {
        list(name).add(record);
        return record;
    }

    public synchronized boolean remove(String name, JsonObject record) {
        return list(name).remove(record);
    }

    /** One more than the largest numeric value of the field in the collection, as a string. */
    public synchronized String nextId(String name, String field) {
        long max = 0;
        for (JsonElement element : list(name)) {
            JsonElement v = element.getAsJsonObject().get(field);
            if (v != null && v.isJsonPrimitive() && v.getAsString().matches("\\d+")) {
                max = Math.max(max, Long.parseLong(v.getAsString()));
            }
        }
        return String.valueOf(max + 1);
    }

    /** A plain named value (not a collection), or null. */
    public synchronized JsonElement get(String name) {
        return data.get(name);
    }

    public synchronized void set(String name, JsonElement value) {
        data.add(name, value);
    }

    /** The field of a record as text ("" when missing). */
    public static String text(JsonObject record, String field) {
        JsonElement value = record.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** A time as the records keep it, "yyyy-MM-dd HH:mm". */
    public static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }

    /** Page pageNo (from 1, default 1) of pageSize (default 15) items of the list. */
    public static <T> List<T> page(List<T> all, Map<String, String> params) {
        int size = Integer.parseInt(params.getOrDefault("pageSize", "15"));
        int from = Math.min(all.size(), (Integer.parseInt(params.getOrDefault("pageNo", "1")) - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }
}
