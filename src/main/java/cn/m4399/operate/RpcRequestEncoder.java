/*
 * Serializes an RPC call as UTF-8 JSON, passing each parameter through JsonMapper.serialize and
 * then JSONObject.wrap.
 */
package cn.m4399.operate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * 请求体: {"id", "operationType", "requestData": [参数], "attachments"}
 */
final class RpcRequestEncoder extends RpcEncoder {
    private final int id;
    private final String operationType;
    private final Object[] params;

    RpcRequestEncoder(int id, String operationType, Object[] params) {
        this.id = id;
        this.operationType = operationType;
        this.params = params;
    }

    @Override
    byte[] toBytes() {
        try {
            JSONArray data = new JSONArray();
            // Null params give an empty requestData array, not a missing key.
            if (params != null) {
                for (Object param : params) {
                    // wrap turns maps, collections and arrays into JSON types and null into
                    // JSONObject.NULL, so the array keeps one slot per argument.
                    data.put(JSONObject.wrap(JsonMapper.serialize(param)));
                }
            }
            JSONObject body = new JSONObject().put("id", id).put("operationType", operationType).put("requestData", data);
            // Attachments must be set before toBytes; otherwise the key is left out.
            if (attachments != null) {
                body.put("attachments", JSONObject.wrap(attachments));
            }
            return body.toString().getBytes(Charset.forName("UTF-8"));
        } catch (JSONException e) {
            // A JSON failure becomes an RpcException with code 0.
            throw new RpcException(0, e.getMessage(), e);
        }
    }
}
