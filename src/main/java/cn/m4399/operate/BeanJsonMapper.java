/*
 * Converts between plain objects and JSON-like values by reflection over declared fields. One
 * direction flattens an object into a name-sorted map of serialized field values. The other builds
 * a new instance of a target class and fills each field the source value reports, converting
 * through JsonMapper. Both walk the class chain up to Object and rethrow any failure unchecked.
 */
package cn.m4399.operate;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.TreeMap;

public final class BeanJsonMapper implements Converter, ObjectDeserializer {
    @Override
    public final Object convert(Object obj) {
        try {
            Class<?> cls;
            Field[] declaredFields;
            Map treeMap = new TreeMap();
            for (cls = obj.getClass(); !cls.equals(Object.class); cls = cls.getSuperclass()) {
                declaredFields = cls.getDeclaredFields();
                if (declaredFields != null && declaredFields.length > 0) {
                    for (Field field : declaredFields) {
                        Object value = null;
                        // this$0 holds the enclosing-instance reference of an inner class;
                        // skipping it keeps the outer object out of the map.
                        if (field != null && obj != null && !"this$0".equals(field.getName())) {
                            boolean isAccessible = field.isAccessible();
                            field.setAccessible(true);
                            Object fieldValue = field.get(obj);
                            if (fieldValue != null) {
                                field.setAccessible(isAccessible);
                                value = JsonMapper.serialize(fieldValue);
                            }
                        }
                        if (value != null) {
                            treeMap.put(field.getName(), value);
                        }
                    }
                }
            }
            return treeMap;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final Object convert(Object obj, Type type) {
        try {
            if (!obj.getClass().equals(org.json.alipay.c.class)) {
                return null;
            }
            Class targetClass = (Class) type;
            Object instance = targetClass.newInstance();
            org.json.alipay.c json = (org.json.alipay.c) obj;
            for (Class<?> cls = targetClass;
                    !cls.equals(Object.class);
                    cls = cls.getSuperclass()) {
                Field[] declaredFields = cls.getDeclaredFields();
                if (declaredFields != null && declaredFields.length > 0) {
                    for (Field field : declaredFields) {
                        String name = field.getName();
                        Type fieldType = field.getGenericType();
                        int modifiers = field.getModifiers();
                        // Static final fields are skipped because reflection cannot set them.
                        // Passing the generic type gives JsonMapper the full parameterized type of
                        // the field.
                        if (json.b(name) && !(Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers))) {
                            field.setAccessible(true);
                            field.set(instance, JsonMapper.toObject(json.a(name), fieldType));
                        }
                    }
                }
            }
            return instance;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final boolean canConvert(Class<?> cls) {
        return true;
    }

    // Rethrows checked reflection exceptions unchanged without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
