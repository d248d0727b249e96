/*
 * Parses the body as UTF-8 JSON and converts its "result" value to the method's return type
 * through JsonMapper.
 */
package cn.m4399.operate;

import org.json.JSONObject;

import java.lang.reflect.Type;

/**
 * 响应体 {"result": ...} 按方法的返回类型转换
 */
final class RpcResponseDecoder {
    private final Type type;
    private final byte[] body;

    RpcResponseDecoder(Type type, byte[] body) {
        this.type = type;
        this.body = body;
    }

    Object decode() {
        // void methods and null bodies give null without any parsing.
        if (type == void.class || body == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(new String(body, "UTF-8"));
            // opt gives null when "result" is absent; any parse or conversion error becomes an
            // RpcException with code 0.
            return JsonMapper.toObject(json.opt("result"), type);
        } catch (Exception e) {
            throw new RpcException(0, e.getMessage(), e);
        }
    }
}
