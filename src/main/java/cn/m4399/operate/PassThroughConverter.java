/*
 * Both convert overloads return the input object itself and ignore the expected type; canConvert
 * limits use to types that TypeUtils.isSimpleType accepts.
 */
package cn.m4399.operate;

import java.lang.reflect.Type;

/**
 * Converter that returns values unchanged.
 */
public final class PassThroughConverter implements Converter, ObjectDeserializer {

    @Override
    public final Object convert(Object value) {
        return value;
    }

    @Override
    public final Object convert(Object input, Type expected) {
        return input;
    }

    @Override
    public final boolean canConvert(Class<?> type) {
        return TypeUtils.isSimpleType(type);
    }
}
