/*
 * Looks up a system property by key, with a fallback value.
 */
package cn.m4399.operate;

import java.lang.reflect.Method;

/**
 * Reads android.os.SystemProperties via reflection.
 */
public class SystemPropertyReader {
    public static String get(String key, String defValue) {
        // If the class or method can't be reached or the call throws, the caller gets "" instead
        // of defValue.
        String result = "";
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method getter;
            getter = clazz.getMethod("get", String.class, String.class);
            result = (String) getter.invoke(null, key, defValue);
        } catch (Exception ignored) {
        }
        return result;
    }
}
