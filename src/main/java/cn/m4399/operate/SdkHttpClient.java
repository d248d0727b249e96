/*
 * An AsyncHttpClient whose GET and POST pass the url through ServerEnv.resolve first, so requests
 * go to the test address when the test environment is on.
 */
package cn.m4399.operate;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * 充值请求用的 HTTP 客户端: 地址经 ServerEnv 解析, 测试环境下指向设置的地址
 */
public class SdkHttpClient extends AsyncHttpClient {

    public SdkHttpClient() {
        // 15000 ms, applied through the library's setTimeout.
        setTimeout(15000);
    }

    @Override
    public RequestHandle post(Context context, String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        // Resolved on each call, so a later ServerEnv.setEnvironment applies from the next request
        // on.
        return super.post(context, ServerEnv.resolve(url), params, responseHandler);
    }

    @Override
    public RequestHandle get(Context context, String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        return super.get(context, ServerEnv.resolve(url), params, responseHandler);
    }
}
