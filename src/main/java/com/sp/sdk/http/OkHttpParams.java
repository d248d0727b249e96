/*
 * Collects form fields in insertion order for OkHttp.post.
 */
package com.sp.sdk.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 表单参数
 */
public class OkHttpParams {

    private final Map<String, String> params = new LinkedHashMap<>();

    public OkHttpParams put(String key, Object value) {
        // String.valueOf turns null into the text null; a repeated key replaces the value but
        // keeps its first position.
        params.put(key, String.valueOf(value));
        return this;
    }

    Map<String, String> getParams() {
        return params;
    }
}
