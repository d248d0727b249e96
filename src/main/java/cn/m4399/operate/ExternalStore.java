/*
 * Declares a key-value store with typed reads that take a default value, and a nested editor whose
 * put, remove and clear calls return the editor for chaining until commit reports success as a
 * boolean. A listener interface receives the store and the changed key.
 */
package cn.m4399.operate;

import java.util.Map;

/**
 * A key-value storage.
 */

public interface ExternalStore {
  interface ExternalEditor {
    ExternalEditor remove(String key);

    ExternalEditor putFloat(String key, float defValue);

    ExternalEditor putInt(String key, int defValue);

    ExternalEditor putLong(String key, long defValue);

    ExternalEditor putString(String key, String defValue);

    ExternalEditor putBoolean(String key, boolean defValue);

    boolean commit();

    ExternalEditor clear();
  }

  long getLong(String key, long defValue);

  ExternalEditor edit();

  String getString(String key, String defValue);

  boolean isEmpty();

  /** Whether the store's backing file can still be read. */
  boolean isValid();

  Map<String, ?> getAll();

  interface OnChangeListener {
    void onChanged(ExternalStore store, String key);
  }
}
