package cn.m4399.operate;

/**
 * Creates objects through their public no-argument constructor; null when that fails.
 */
public class Instantiator {

    public static <T> T newInstance(Class<T> clazz) {
        try {
            return clazz.newInstance();
        } catch (Exception e) {
            Logger.exception(e, "Cannot instantiate %s", clazz);
            return null;
        }
    }

    /**
     * Null also when the named class is not a type.
     */
    public static <T> T fromClassName(String className, Class<T> type) {
        try {
            Class<?> clazz = Class.forName(className);
            return type.isAssignableFrom(clazz) ? type.cast(newInstance(clazz)) : null;
        } catch (Exception e) {
            Logger.exception(e, "Cannot instantiate %s", className);
            return null;
        }
    }
}
