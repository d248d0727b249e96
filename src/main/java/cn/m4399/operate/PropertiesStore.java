/*
 * Keeps string pairs in a Properties file inside an app-private directory, passing every key and
 * value through ValueCodec on the way in and out. Each read loads the whole file again, and each
 * write loads, merges and rewrites the whole file, so nothing is cached in memory between calls.
 */
package cn.m4399.operate;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

public class PropertiesStore {
    private File file;

    // dirName如“test”，放在data/app_test/文件夹内。
    public PropertiesStore(Context context, final String dirName, String fileName) {
        // The application context is used, so the store holds no Activity; the file is created at
        // construction if absent.
        file = createStorageFile(context.getApplicationContext(), dirName, fileName);
    }

    /**
     * Falls back to defaultValue only when no entry exists for the key.
     */
    public String getString(String key, String defaultValue) {
        String value = readValue(key);
        return value != null ? value : defaultValue;
    }

    // 解码获取的值
    public String readValue(String key) {
        // The key is encoded before lookup because keys are stored encoded; the stored value is
        // decoded before it is returned.
        Properties properties = loadProperties();
        if (properties != null) {
            String val = properties.getProperty(ValueCodec.encode(key));
            if (val != null) {
                return ValueCodec.decode(val);
            }
            return null;
        }

        return null;
    }

    public void putValues(HashMap<String, String> values) {
        // 对key和value编码
        HashMap<String, String> encoded = new HashMap<String, String>();
        for (String key : values.keySet()) {
            String val = values.get(key);
            encoded.put(ValueCodec.encode(key), ValueCodec.encode(val));
        }

        Properties properties = loadProperties();
        // Entries with the same encoded key are overwritten, and all others already in the file
        // are kept.
        properties.putAll(encoded);
        saveProperties(properties);
    }

    public void putValue(String key, String value) {
        Properties properties = loadProperties();
        properties.put(ValueCodec.encode(key), ValueCodec.encode(value));
        saveProperties(properties);
    }

    /**
     * Because an empty value is stored instead of the entry being dropped, the key still exists
     * afterwards and getString does not fall back to its default for it.
     */
    public void remove(String key) {
        // 清除一个键值，即将键对应的值设置为空即可
        putValue(key, "");
    }

    /**
     * Returns an empty Properties when the file is absent or reading fails, with the exception
     * only printed, so callers get a non-null object.
     */
    private Properties loadProperties() {
        Properties properties = new Properties();
        FileInputStream is = null;
        try {
            if (file.exists()) {
                is = new FileInputStream(file);
                properties.load(is);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return properties;
    }

    private File createStorageFile(Context context, final String dirName, String fileName) {
        // getDir creates the directory if needed; this method returns null when the file cannot be
        // created.
        File storageDir = context.getDir(dirName, Context.MODE_PRIVATE);

        // Create a file
        File file = new File(storageDir, fileName);
        if (!file.exists()) {
            try {
                return !file.createNewFile() ? null : file;
            } catch (IOException e) {
                return null;
            }
        }

        return file;
    }

    /**
     * Writes only when the file already exists; store replaces the file contents with the full
     * merged set under an empty header comment.
     */
    private void saveProperties(Properties properties) {
        FileOutputStream os = null;
        try {
            if (file.exists()) {
                os = new FileOutputStream(file);
                properties.store(os, "");
                os.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
