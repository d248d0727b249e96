/*
 * Converts between Java values and JSON-ready values. serialize walks the value itself: plain
 * scalars stay as they are, enums become their names, maps become sorted maps with string keys,
 * iterables become lists, and anything else goes to BeanJsonMapper. toObject wraps JSON objects
 * and arrays, then tries the converters in order.
 */
package cn.m4399.operate;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 对象与 JSON 值的互转: 简单类型原样, 枚举按名称, 集合逐项, 其他对象按字段
 */
final class JsonMapper {
    private static final Converter[] CONVERTERS = {new PassThroughConverter(), new EnumTypeAdapter(),
            new SetTypeAdapter(), new CollectionConverter(), new BeanJsonMapper()};

    static Object serialize(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Map) {
            // A TreeMap with keys turned into strings gives a stable, sorted key order. Two keys
            // that print the same, such as 1 and "1", collapse into one entry, and the later one
            // wins.
            Map<Object, Object> map = new TreeMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), serialize(entry.getValue()));
            }
            return map;
        }
        if (value instanceof Iterable) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Iterable<?>) value) {
                list.add(serialize(item));
            }
            return list;
        }
        return new BeanJsonMapper().convert(value);
    }

    static Object toObject(Object value, Type type) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            value = new org.json.alipay.c((JSONObject) value);
        } else if (value instanceof JSONArray) {
            value = new org.json.alipay.b((JSONArray) value);
        }
        Class<?> raw = TypeUtils.getRawClass(type);
        // Order matters: the first converter that accepts the raw class and returns non-null wins,
        // so earlier entries take priority over the field mapper at the end.
        for (Converter converter : CONVERTERS) {
            if (converter.canConvert(raw)) {
                Object converted = converter.convert(value, type);
                if (converted != null) {
                    return converted;
                }
            }
        }
        // When no converter yields a value, the input is returned as is, possibly wrapped.
        return value;
    }
}
