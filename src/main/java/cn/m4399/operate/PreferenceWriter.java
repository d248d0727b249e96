/*
 * Copies a map into a SharedPreferences editor, picking the put method by each value's runtime
 * type, then commits synchronously.
 */
package cn.m4399.operate;

import android.content.SharedPreferences;

import java.util.Map;

/**
 * 按值的类型写入并提交; null 值删除该键
 */
final class PreferenceWriter {
    private final SharedPreferences.Editor editor;

    PreferenceWriter(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    void write(Map<?, ?> data) {
        for (Map.Entry<?, ?> entry : data.entrySet()) {
            // Keys of any type are stored by their String.valueOf text, so a null key becomes the
            // key "null".
            String key = String.valueOf(entry.getKey());
            Object value = entry.getValue();
            if (value == null) {
                editor.remove(key);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else {
                // Any other type, such as Double or Short, is saved as its toString text and reads
                // back only as a string.
                editor.putString(key, value.toString());
            }
        }
        // commit writes before returning, and it runs even for an empty map.
        editor.commit();
    }
}
