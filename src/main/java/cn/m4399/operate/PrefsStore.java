/*
 * Wraps a private SharedPreferences file opened through the application context; reads go straight
 * to it, and saving writes is left to the caller.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file; put returns the editor, which apply() saves.
 */
public class PrefsStore {
    private final SharedPreferences prefs;

    private PrefsStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static PrefsStore open(String name) {
        return new PrefsStore(AppContext.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public SharedPreferences.Editor put(String key, String value) {
        // Each call starts a new editor, so the change is lost unless the caller applies or
        // commits the returned editor.
        return prefs.edit().putString(key, value);
    }
}
