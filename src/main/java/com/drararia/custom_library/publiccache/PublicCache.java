package com.drararia.custom_library.publiccache;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * App-wide values by key, shared between screens. Values that are Serializable are also written to
 * SharedPreferences, so they are there again after a restart; others live as long as the process.
 * {@link #getInstance()} is null until {@link #init(Context)}.
 */
public class PublicCache {

    private static final String PREFS_NAME = "public_cache";

    private static PublicCache instance;

    private final Map<String, Object> values = new HashMap<>();
    private final Context appContext;
    private final SharedPreferences prefs;

    private PublicCache(Context context) {
        appContext = context;
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Sets up the cache of the application; later calls from the same application keep it.
     */
    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        if (instance == null || instance.appContext != app) {
            instance = new PublicCache(app);
        }
    }

    public static PublicCache getInstance() {
        return instance;
    }

    public synchronized Object get(String key) {
        if (values.containsKey(key)) {
            return values.get(key);
        }
        Object value = null;
        String stored = prefs.getString(key, null);
        if (stored != null) {
            value = decode(stored);
            if (value == null) {
                prefs.edit().remove(key).apply();
            }
        }
        values.put(key, value);
        return value;
    }

    /**
     * The value under key, or defaultValue when there is none.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defaultValue) {
        Object value = get(key);
        return value != null ? (T) value : defaultValue;
    }

    public Object getOrDefault(String key, Object defaultValue) {
        return get(key, defaultValue);
    }

    public synchronized void put(String key, Object value) {
        if (value == null) {
            remove(key);
            return;
        }
        values.put(key, value);
        String encoded = value instanceof Serializable ? encode((Serializable) value) : null;
        if (encoded != null) {
            prefs.edit().putString(key, encoded).apply();
        } else {
            prefs.edit().remove(key).apply();
        }
    }

    public synchronized void remove(String key) {
        values.remove(key);
        prefs.edit().remove(key).apply();
    }

    private static String encode(Serializable value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            // Not serializable after all (a field that is not): kept in memory only.
            return null;
        }
    }

    private static Object decode(String stored) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.NO_WRAP)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            // Written by another version of the class: dropped.
            return null;
        }
    }
}
