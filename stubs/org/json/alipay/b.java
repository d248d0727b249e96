/*
 * Stand-in for the JSON array class the Alipay SDK bundles under org.json.alipay (a billing SDK
 * that can't be had here; the class carries the obfuscated name its callers use), over org.json.
 */
package org.json.alipay;

import org.json.JSONArray;

public class b {
    private final JSONArray array;

    public b(JSONArray array) {
        this.array = array;
    }

    /** The number of items. */
    public int a() {
        return array.length();
    }

    /** The item at this index; nested objects and arrays in this package's types. */
    public Object a(int index) {
        return c.wrap(array.opt(index));
    }
}
