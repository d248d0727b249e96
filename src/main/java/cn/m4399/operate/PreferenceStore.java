/*
 * Opens one private SharedPreferences file by name and creates a single editor for it when the
 * store is constructed.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 一个命名的偏好设置与其编辑器
 */
class PreferenceStore {
    private final SharedPreferences preferences;
    /**
     * This one editor is made at construction and shared by every user of the store, so edits pile
     * up on it until someone commits or applies them.
     */
    final SharedPreferences.Editor editor;

    PreferenceStore(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    SharedPreferences getPreferences() {
        return preferences;
    }

    interface Callback {
        void onComplete(SharedPreferences preferences);
    }
}
