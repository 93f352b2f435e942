/*
 * Wraps the app's default SharedPreferences with typed get and put calls, and each put writes its
 * one value synchronously with commit. A lazily created shared instance holds the application
 * context. The public constructor can still make further instances, all reading and writing the
 * same default preferences.
 */
package com.drararia.sy233.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceHelper {

    private SharedPreferences preferences = null;
    private Context context;
    private String fileName = "sp_settings";
    private static PreferenceHelper instance;

    public PreferenceHelper(Context context) {
        this.context = context;
        // Every instance uses the package's default preferences, not a named file.
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    /**
     * The method itself is synchronized, so the inner lock only repeats that guard. The
     * application context is stored so the static instance keeps no activity alive. Once the
     * instance exists, the context passed on later calls is ignored.
     */
    public static synchronized PreferenceHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (PreferenceHelper.class) {
                if (instance == null) {
                    Context appContext = context.getApplicationContext();
                    instance = new PreferenceHelper(appContext);
                }
            }
        }

        return instance;
    }


    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        // commit writes to disk on the calling thread before returning, and its success flag is
        // discarded.
        editor.commit();
    }

    public boolean getBoolean(String key) {
        // Returns false for a missing key.
        return preferences.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean value) {
        return preferences.getBoolean(key, value);
    }


    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public int getInt(String key, int value) {
        return preferences.getInt(key, value);
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public long getLong(String key) {
        // A missing key reads as 0.
        return preferences.getLong(key, 0);
    }


    public void putString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String getString(String key) {
        // A missing key reads as the empty string.
        return preferences.getString(key, "");
    }

    public String getString(String key, String defVal) {
        return preferences.getString(key, defVal);
    }

}
