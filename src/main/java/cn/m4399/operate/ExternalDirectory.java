/*
 * Gives key-value stores backed by one JSON file per name inside a directory. Opening a store
 * reads the whole file into a memory map once, and all reads are served from that map. An editor
 * collects changes; on commit it applies them to the map and then rewrites the full file.
 */
package cn.m4399.operate;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 外部存储上的目录, 其中每个名称一个键值文件 (JSON)
 */
class ExternalDirectory {
    private final String path;

    ExternalDirectory(String path) {
        this.path = path;
    }

    ExternalStore open(String name, int mode) {
        // Each call builds a new store that reads the file afresh. Two stores on the same name
        // hold separate maps, so one store's commit is not seen by the other until it is opened
        // again.
        return new FileStore(new File(path, name + ".json"));
    }

    private static final class FileStore implements ExternalStore {
        private final File file;
        private final Map<String, Object> values = new HashMap<>();

        FileStore(File file) {
            this.file = file;
            // A missing or unreadable file gives null text, which is parsed as an empty object.
            String text = file.exists() ? FileUtil.readText(file.getPath()) : null;
            try {
                // A file with invalid JSON is logged and leaves the store empty, instead of
                // failing the open.
                JSONObject json = new JSONObject(text == null || text.isEmpty() ? "{}" : text);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    values.put(key, json.get(key));
                }
            } catch (Exception e) {
                Logger.error("Read %s failed: %s", file, e.getMessage());
            }
        }

        @Override
        public long getLong(String key, long defValue) {
            Object value = values.get(key);
            // Any stored number counts, so an Integer read back from JSON or written with putInt
            // still yields a long. Values of other types give the default.
            return value instanceof Number ? ((Number) value).longValue() : defValue;
        }

        @Override
        public String getString(String key, String defValue) {
            Object value = values.get(key);
            return value instanceof String ? (String) value : defValue;
        }

        @Override
        public boolean isEmpty() {
            return values.isEmpty();
        }

        @Override
        public boolean isValid() {
            // A file that does not exist yet is still valid, since the first commit creates it.
            return !file.exists() || file.canRead();
        }

        @Override
        public Map<String, ?> getAll() {
            // Returns a copy, so callers cannot change the store's map through it.
            return new HashMap<>(values);
        }

        @Override
        public ExternalEditor edit() {
            return new Editor();
        }

        private final class Editor implements ExternalEditor {
            /**
             * Holds pending changes, where null means removal; nothing reaches the store's map
             * until commit.
             */
            private final Map<String, Object> changes = new HashMap<>();
            private boolean clear;

            private ExternalEditor put(String key, Object value) {
                changes.put(key, value);
                return this;
            }

            @Override
            public ExternalEditor remove(String key) {
                // Removal is recorded as a null value, which commit turns into a remove; for the
                // same reason, putString with null also removes the key.
                return put(key, null);
            }

            @Override
            public ExternalEditor putFloat(String key, float value) {
                return put(key, value);
            }

            @Override
            public ExternalEditor putInt(String key, int value) {
                return put(key, value);
            }

            @Override
            public ExternalEditor putLong(String key, long value) {
                return put(key, value);
            }

            @Override
            public ExternalEditor putString(String key, String value) {
                return put(key, value);
            }

            @Override
            public ExternalEditor putBoolean(String key, boolean value) {
                return put(key, value);
            }

            @Override
            public ExternalEditor clear() {
                clear = true;
                return this;
            }

            @Override
            public boolean commit() {
                // Clearing runs before the changes, so clear().putInt("a", 1).commit() leaves only
                // "a", whatever order the editor calls came in.
                if (clear) {
                    values.clear();
                }
                for (Map.Entry<String, Object> change : changes.entrySet()) {
                    if (change.getValue() == null) {
                        values.remove(change.getKey());
                    } else {
                        values.put(change.getKey(), change.getValue());
                    }
                }
                // The whole map is written on every commit and replaces the file. The return value
                // reports only the write: the memory map has already changed even when the write
                // fails.
                return FileUtil.writeText(file.getPath(), new JSONObject(values).toString());
            }
        }
    }
}
