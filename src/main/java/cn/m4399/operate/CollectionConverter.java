/*
 * Converts between collections and mapped JSON values. convert(Object) turns any Iterable into an
 * ArrayList of items passed through JsonMapper.serialize. convert(Object, Type) builds a
 * collection of the requested type from a value of class org.json.alipay.b, converting each item
 * with JsonMapper.toObject against the type's first generic argument. createCollection picks the
 * concrete collection for the requested raw class.
 */
package cn.m4399.operate;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TreeSet;

public final class CollectionConverter implements Converter, ObjectDeserializer {

    /**
     * The tests run in order, so an interface gets the first implementation it is assignable from:
     * Set gets HashSet, SortedSet skips HashSet and LinkedHashSet and gets TreeSet, and List gets
     * ArrayList. Any other class is built through its no-argument constructor, and any failure
     * there becomes IllegalArgumentException.
     */
    private static Collection<Object> createCollection(Class<?> fastJsonClass, Type type) {
        Collection<Object> collection;
        if (fastJsonClass == AbstractCollection.class || fastJsonClass == Collection.class) {
            collection = new java.util.ArrayList<Object>();
        } else if (fastJsonClass.isAssignableFrom(HashSet.class)) {
            collection = new java.util.HashSet<Object>();
        } else if (fastJsonClass.isAssignableFrom(LinkedHashSet.class)) {
            collection = new java.util.LinkedHashSet<Object>();
        } else if (fastJsonClass.isAssignableFrom(TreeSet.class)) {
            collection = new java.util.TreeSet<Object>();
        } else if (fastJsonClass.isAssignableFrom(ArrayList.class)) {
            collection = new java.util.ArrayList<Object>();
        } else if (fastJsonClass.isAssignableFrom(EnumSet.class)) {
            // The element class comes from the first generic argument; a raw EnumSet uses
            // Object.class.
            java.lang.reflect.Type itemType =
                    type instanceof ParameterizedType
                            ? ((ParameterizedType) type).getActualTypeArguments()[0]
                            : Object.class;
            EnumSet enumSet = EnumSet.noneOf((Class) itemType);
            return enumSet;
        } else {
            try {
                collection = (Collection<Object>) fastJsonClass.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException(
                        "create instane error, class " + fastJsonClass.getName());
            }
        }

        return collection;
    }

    @Override
    public final Object convert(Object value) {
        // toJson...
        Iterator<Object> i = ((Iterable<Object>) value).iterator();
        // The value must be Iterable, or the cast above throws ClassCastException. The result is
        // an ArrayList whatever the source collection was.
        List<Object> list = new ArrayList<Object>();

        while (i.hasNext()) {
            list.add(JsonMapper.serialize(i.next()));
        }
        return list;
    }

    @Override
    public final Object convert(Object value, Type type) {
        // Matches that exact class only, not subclasses; any other value returns null.
        if (value.getClass().equals(org.json.alipay.b.class)) {
            Class<?> fastJsonClass = TypeUtils.getRawClass(type);
            org.json.alipay.b array = (org.json.alipay.b) value;
            // The collection is created first. A raw type such as List instead of List<String> is
            // then rejected with IllegalArgumentException.
            Collection<Object> collection = createCollection(fastJsonClass, type);

            /* 2.泛型的实现。 */
            if (!(type instanceof ParameterizedType)) {
                throw new IllegalArgumentException(
                        "Does not support the implement for generics.");
            }

            Type itemType = ((ParameterizedType) type).getActualTypeArguments()[0];

            /* 3.集合转换. */
            for (int i = 0; i < array.a(); i++) {
                Object collectionItem = array.a(i);

                collection.add(JsonMapper.toObject(collectionItem, itemType));
            }
            return collection;
        }

        return null;
    }

    @Override
    public final boolean canConvert(Class<?> cls) {
        // Accepts every Collection subtype, including those that createCollection can only build
        // by reflection.
        return Collection.class.isAssignableFrom(cls);
    }
}
