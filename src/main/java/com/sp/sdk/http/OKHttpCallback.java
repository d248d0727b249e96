/*
 * Base class for request callbacks that carries optional loading text and recovers its own type
 * argument, which OkHttp uses as the Gson target.
 */
package com.sp.sdk.http;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 请求回调, 在主线程调用; 返回内容按泛型类型用 Gson 解析, 未指定类型时解析结果为 null
 */
public abstract class OKHttpCallback<T> {

    private final String loadingText;

    public OKHttpCallback() {
        this(null);
    }

    /**
     * @param loadingText 请求期间加载框显示的文字
     */
    public OKHttpCallback(String loadingText) {
        this.loadingText = loadingText;
    }

    String getLoadingText() {
        return loadingText;
    }

    /**
     * Works only when a subclass fixes T, as in new OKHttpCallback<Response>() {}, which yields
     * Response.class; a raw subclass, or T set to Object, returns null.
     */
    Type getType() {
        Type superclass = getClass().getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            Type type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
            return type == Object.class ? null : type;
        }
        return null;
    }

    public abstract void onSuccess(String result, T data);

    public abstract void onFailure(Exception e);
}
