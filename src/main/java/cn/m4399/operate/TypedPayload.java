/*
 * Abstract base holding a byte array and the Type describing it, for subclasses to use.
 */
package cn.m4399.operate;

import java.lang.reflect.Type;

/**
 * 带类型信息的字节数据。
 */
public abstract class TypedPayload implements TypedBody {
    protected byte[] data;
    protected Type type;

    public TypedPayload(Type type, byte[] data) {
        this.type = type;
        this.data = data;
    }
}
