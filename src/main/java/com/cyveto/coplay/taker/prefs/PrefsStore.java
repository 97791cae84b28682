/*
 * Process-wide, lazily created wrapper around the "TakerPrefs" SharedPreferences file, opened in
 * private mode (0) with the application context. getString reads a value, and putString writes it
 * synchronously through commit.
 */
package com.cyveto.coplay.taker.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyveto.coplay.App;

public class PrefsStore {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile PrefsStore instance;
    private SharedPreferences prefs;
    private Context context = App.getContext();

    public static PrefsStore getInstance() {
        if (instance == null) {
            synchronized (PrefsStore.class) {
                if (instance == null) {
                    instance = new PrefsStore();
                }
            }
        }
        return instance;
    }

    private PrefsStore() {
        if (prefs == null) {
            prefs = context.getSharedPreferences("TakerPrefs", 0);
        }
        prefs = prefs;
    }

    public final String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public final void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }
}
