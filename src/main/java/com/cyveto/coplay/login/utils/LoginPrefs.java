/*
 * A lazily created singleton around the "LoginInfoPrefs" SharedPreferences file, with string get,
 * put and clear. LoginHelper reads and writes login values through it. Writes use commit, so they
 * are finished before the call returns.
 */
package com.cyveto.coplay.login.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyveto.coplay.App;

public class LoginPrefs {

    /**
     * volatile is needed for the double-checked creation in getInstance, so that no thread sees a
     * half-built instance.
     */
    private static volatile LoginPrefs instance = null;

    private Context context;

    private SharedPreferences preferences;

    private LoginPrefs(){
        context = App.getContext();
        if (null == preferences) {
            preferences = context.getSharedPreferences("LoginInfoPrefs", Context.MODE_PRIVATE);
        }
    }
    public static LoginPrefs getInstance(){
        if (null == instance) {
            synchronized (LoginPrefs.class) {
                if (null == instance) {
                    instance = new LoginPrefs();
                }
            }
        }
        return instance;
    }

    public final String getString(String key, String DefValue) {
        return this.preferences.getString(key, DefValue);
    }

    public final void putString(String key, String value) {
        this.preferences.edit().putString(key, value).commit();
    }


    public final void clear(){
        this.preferences.edit().clear().commit();
    }
}
