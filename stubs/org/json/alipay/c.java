/*
 * Stand-in for the JSON object class the Alipay SDK bundles under org.json.alipay (a billing SDK
 * that can't be had here; the class carries the obfuscated name its callers use), over org.json.
 */
package org.json.alipay;

import org.json.JSONArray;
import org.json.JSONObject;

public class c {
    private final JSONObject json;

    public c(JSONObject json) {
        this.json = json;
    }

    /** Whether the object has this name. */
    public boolean b(String name) {
        return json.has(name);
    }

    /** The value of this name; nested objects and arrays in this package's types. */
    public Object a(String name) {
        return wrap(json.opt(name));
    }

    static Object wrap(Object value) {
        if (value instanceof JSONObject) {
            return new c((JSONObject) value);
        }
        return value instanceof JSONArray ? new b((JSONArray) value) : value;
    }
}
