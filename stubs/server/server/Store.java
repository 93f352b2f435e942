// Stand-in for the app's server: its data store, seeded from seed.json beside this file and changed
// by the endpoints' actions. Every record is a fastjson JSONObject, held in named collections.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Store {

    /**
     * Seed key naming each collection's id field; a collection not named there uses "id". Other
     * keys starting with "_" are notes, not collections.
     */
    private static final String ID_KEYS = "_idKeys";

    private final Map<String, List<JSONObject>> collections = new HashMap<>();
    private final Map<String, String> idKeys = new HashMap<>();

    Store(String seedJson) {
        JSONObject seed = JSON.parseObject(seedJson, Feature.OrderedField);
        for (String name : seed.keySet()) {
            if (ID_KEYS.equals(name)) {
                JSONObject keys = seed.getJSONObject(name);
                for (String collection : keys.keySet()) {
                    idKeys.put(collection, keys.getString(collection));
                }
                continue;
            }
            if (name.startsWith("_")) {
                continue;
            }
            JSONArray records = seed.getJSONArray(name);
            List<JSONObject> list = new ArrayList<>();
            for (int i = 0; i < records.size(); i++) {
                list.add(records.getJSONObject(i));
            }
            collections.put(name, list);
        }
    }

    /** Reads the seed: a class-path resource server/seed.json, else the file in stubs/server. */
    static Store fromSeed() throws IOException {
        InputStream in = Store.class.getResourceAsStream("seed.json");
        if (in != null) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return new Store(new String(out.toByteArray(), StandardCharsets.UTF_8));
            } finally {
                in.close();
            }
        }
        String given = System.getProperty("sy233.server.seed");
        File file = given != null ? new File(given) : findSeedFile();
        if (file == null) {
            throw new IOException("seed.json not found (stubs/server/server/seed.json)");
        }
        return new Store(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    private static File findSeedFile() {
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (dir != null) {
            File file = new File(dir, "stubs/server/server/seed.json");
            if (file.isFile()) {
                return file;
            }
            dir = dir.getParentFile();
        }
        return null;
    }

    public synchronized String idKey(String collection) {
        String key = idKeys.get(collection);
        return key == null ? "id" : key;
    }

    /** The live records of a collection (created empty if the seed has none); lock the store to walk it. */
    public synchronized List<JSONObject> all(String collection) {
        List<JSONObject> list = collections.get(collection);
        if (list == null) {
            list = new ArrayList<>();
            collections.put(collection, list);
        }
        return list;
    }

    public synchronized JSONObject byId(String collection, Object id) {
        return find(collection, idKey(collection), id);
    }

    /** The first record whose field equals the value (compared as text), or null. */
    public synchronized JSONObject find(String collection, String field, Object value) {
        if (value == null) {
            return null;
        }
        String text = String.valueOf(value);
        for (JSONObject record : all(collection)) {
            Object own = record.get(field);
            if (own != null && text.equals(String.valueOf(own))) {
                return record;
            }
        }
        return null;
    }

    /** The records whose fields equal all the given values (compared as text), in store order. */
    public synchronized List<JSONObject> where(String collection, Map<String, ?> equal) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject record : all(collection)) {
            boolean match = true;
            for (Map.Entry<String, ?> entry : equal.entrySet()) {
                Object own = record.get(entry.getKey());
                if (own == null || !String.valueOf(entry.getValue()).equals(String.valueOf(own))) {
                    match = false;
                    break;
                }
            }
            if (match) {
                result.add(record);
            }
        }
        return result;
    }

    /** Adds the record, giving it the next numeric id when it has none; returns it. */
    public synchronized JSONObject add(String collection, JSONObject record) {
        String key = idKey(collection);
        if (record.get(key) == null || record.getString(key).isEmpty()) {
            record.put(key, nextId(collection));
        }
        all(collection).add(record);
        return record;
    }

    public synchronized boolean remove(String collection, JSONObject record) {
        return all(collection).remove(record);
    }

    /** One more than the largest numeric id in the collection, as text. */
    public synchronized String nextId(String collection) {
        String key = idKey(collection);
        long max = 0;
        for (JSONObject record : all(collection)) {
            try {
                max = Math.max(max, Long.parseLong(record.getString(key)));
            } catch (NumberFormatException | NullPointerException ignored) {
                // ids that are not numbers do not take part
            }
        }
        return String.valueOf(max + 1);
    }
}
