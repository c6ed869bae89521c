package com.sydetro.yopropongo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The user's settings, kept in the app's default preferences.
 */
public class UserPreferences {

    private SharedPreferences pref;

    public UserPreferences(Context context) {
        pref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns null when the key has no value.
     */
    public String getString(String key) {
        return pref.getString(key, null);
    }

    public void putString(String key, String value) {
        pref.edit().putString(key, value).commit();
    }
}
