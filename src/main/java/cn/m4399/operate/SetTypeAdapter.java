/*
 * Turns a value of class org.json.alipay.b into a HashSet, passing each array.a(i), for i from 0
 * while below array.a(), to JsonMapper.toObject with the set's type argument, or Object when type
 * carries none; any other value class yields null. Equal elements collapse in the set. canConvert
 * accepts Set and its subtypes.
 */
package cn.m4399.operate;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;

public final class SetTypeAdapter implements Converter {
    @Override
    public final Object convert(Object value, Type type) {
        if (!value.getClass().equals(org.json.alipay.b.class)) {
            return null;
        } else {
            org.json.alipay.b array;
            Set set = new HashSet();
            Type elementType = Object.class;
            if (type instanceof ParameterizedType) {
                elementType = ((ParameterizedType) type).getActualTypeArguments()[0];
            }
            array = (org.json.alipay.b) value;
            for (int i = 0; i < array.a(); i++) {
                set.add(JsonMapper.toObject(array.a(i), elementType));
            }
            return set;
        }
    }

    @Override
    public final boolean canConvert(Class<?> clazz) {
        return Set.class.isAssignableFrom(clazz);
    }
}
