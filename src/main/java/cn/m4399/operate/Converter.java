/*
 * A converter that reports whether it handles a raw class and turns data into a target type.
 */
package cn.m4399.operate;

import java.lang.reflect.Type;

public interface Converter {
    Object convert(Object data, Type outType);

    boolean canConvert(Class<?> rawType);
}
