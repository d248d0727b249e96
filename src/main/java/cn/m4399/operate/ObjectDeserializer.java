package cn.m4399.operate;

/**
 * Converts objects of the types it accepts.
 */

public interface ObjectDeserializer {
    /**
     * Callers test the type with this before calling convert.
     */
    boolean canConvert(Class<?> type);

    Object convert(Object obj);
}
