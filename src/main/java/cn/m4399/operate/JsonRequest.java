/*
 * Base for requests described as JSON: subclasses build the body, and newPayload starts one with
 * its type and method fields.
 */
package cn.m4399.operate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 以 JSON 描述的请求
 */
public abstract class JsonRequest {

    protected abstract JSONObject buildRequestJson() throws JSONException;

    /**
     * 请求的类型与方法, 如 ("cashier", "main")
     */
    static JSONObject newPayload(String type, String method) throws JSONException {
        return new JSONObject().put("type", type).put("method", method);
    }
}
