/*
 * Builds instances by reflection from a class or a class name. It logs and returns null when the
 * class is missing, has no no-argument constructor or fails to construct.
 */
package cn.m4399.operate;

import java.lang.reflect.Constructor;

/**
 * Creates objects through their no-argument constructor, also a package-private one (the parsers of
 * the requests are often nested package-private classes); null when that fails.
 */
public class Instantiator {

    public static <T> T newInstance(Class<T> clazz) {
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            // setAccessible allows non-public constructors to be called from here.
            constructor.setAccessible(true);
            return constructor.newInstance();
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
            // A class that is not a subtype of type gives null without any attempt to construct
            // it.
            return type.isAssignableFrom(clazz) ? type.cast(newInstance(clazz)) : null;
        } catch (Exception e) {
            Logger.exception(e, "Cannot instantiate %s", className);
            return null;
        }
    }
}
