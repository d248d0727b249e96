/*
 * A HashMap with a chaining put, a get that takes a default, and a formatted join of its entries.
 */
package cn.m4399.operate;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A HashMap that is filled by chained calls.
 */
public class KeyValueMap<K, V> extends HashMap<K, V> {

    public KeyValueMap<K, V> with(K key, V value) {
        put(key, value);
        return this;
    }

    public KeyValueMap<K, V> add(K key, V value) {
        return with(key, value);
    }

    public V get(K key, V defaultValue) {
        V value = get(key);
        // A key mapped to null also yields the default.
        return value == null ? defaultValue : value;
    }

    /**
     * Formats each entry with format[0] (key, value) and joins them with format[1].
     */
    public String join(String[] format) {
        StringBuilder text = new StringBuilder();
        Iterator<Map.Entry<K, V>> iterator = entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<K, V> entry = iterator.next();
            // Entries come in HashMap order. With {"a"=1} and the format {"%s=%s", "&"}, the
            // result is "a=1"; separators go only between entries.
            text.append(String.format(format[0], entry.getKey(), entry.getValue()));
            if (iterator.hasNext()) {
                text.append(format[1]);
            }
        }
        return text.toString();
    }
}
