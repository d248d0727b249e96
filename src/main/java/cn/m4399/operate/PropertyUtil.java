/*
 * Clears a system property, ignoring any error, and returns the same constant every time.
 */
package cn.m4399.operate;

public final class PropertyUtil {

    public static String clearProperty(String key) {
        try {
            System.clearProperty(key);
        } catch (Throwable ignore) {
        }
        
        return "";
    }
}
