/*
 * Reflection helpers: getRawClass unwraps parameterized types to their raw class, and isSimpleType
 * says whether a class is primitive, String, a boxed primitive wrapper or Void.
 */
package cn.m4399.operate;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public final class TypeUtils {

    public static Class<?> getRawClass(Type type) {
        // Unwraps repeatedly until a Class is reached, e.g. List<String> gives List.class. Type
        // variables, wildcards and generic array types throw IllegalArgumentException.
        while (!(type instanceof Class<?>)) {
            if (!(type instanceof ParameterizedType)) {
                throw new IllegalArgumentException("TODO");
            }
            type = ((ParameterizedType)type).getRawType();
        }
        return (Class<?>) type;
    }

    public static boolean isSimpleType(Class<?> type) {
        // Primitives, void.class included, pass here; the checks below cover String, the wrappers
        // and Void.class.
        if (type.isPrimitive()) {
            return true;
        }
        if (type.equals(String.class)) {
            return true;
        }
        if (type.equals(Integer.class)) {
            return true;
        }
        if (type.equals(Long.class)) {
            return true;
        }
        if (type.equals(Double.class)) {
            return true;
        }
        if (type.equals(Float.class)) {
            return true;
        }
        if (type.equals(Boolean.class)) {
            return true;
        }
        if (type.equals(Short.class)) {
            return true;
        }
        if (type.equals(Character.class)) {
            return true;
        }
        if (type.equals(Byte.class)) {
            return true;
        }
        if (type.equals(Void.class)) {
            return true;
        }
        return false;
    }
}
