/*
 * Converts enum constants to their name strings and back through Enum.valueOf, which needs the
 * exact constant name, and accepts any enum class.
 */
package cn.m4399.operate;

import java.lang.reflect.Type;

/**
 * Converts {@code enum}s to and from their constant names.
 */
public final class EnumTypeAdapter implements Converter, ObjectDeserializer {

    @Override
    public final Object convert(Object value) {
        return ((Enum) value).name();
    }

    @Override
    public final Object convert(Object value, Type type) {
        return Enum.valueOf((Class) type, value.toString());
    }

    @Override
    public final boolean canConvert(Class<?> type) {
        return Enum.class.isAssignableFrom(type);
    }
}
