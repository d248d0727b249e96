/*
 * Adapts the one-argument NativeCallback into a typed callback by parsing the JSON with Gson into
 * the subclass's type argument.
 */
package com.sp.sdk.logic;

import com.google.gson.Gson;
import com.sp.sdk.core.callback.NativeCallback;

import java.lang.reflect.ParameterizedType;

/**
 * 把接口返回的 json 按泛型类型解析后回调
 */
public abstract class DefNativeCallback<T> implements NativeCallback {

    public abstract void onResult(String json, T data);

    @Override
    public void onResult(String json) {
        T data = null;
        try {
            // The cast assumes a direct subclass with T fixed. A cast or parse error is caught and
            // printed, leaving data null, and onResult still runs with the raw json.
            data = new Gson().fromJson(json, ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        onResult(json, data);
    }
}
