/*
 * Runs one recharge request: start shows a progress dialog, posts the request's params to its url
 * and reports through the callback. A JSON reply is judged by its code field, and its result
 * object goes to the request's parse. Network or non-JSON failures report the HTTP status, or -1
 * when there was none.
 */
package cn.m4399.operate;

import android.app.Activity;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cn.m4399.operate.support.app.ProgressDialog;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 充值接口请求: 显示进度框, 向请求的地址提交参数, 按 {"code":200,"message":..,"result":..} 解析后回调
 */
public class HttpTask<T> {

    private final Activity activity;
    private final Request<T> request;
    private final Callback<T> callback;

    public interface Callback<T> {
        /**
         * @param ok   code 为 200
         * @param code 服务端的 code, 网络失败时为 HTTP 状态码或 -1
         */
        void onResult(boolean ok, int code, String message, T data);
    }

    /**
     * 一种请求: 地址与参数, 以及从 result 取出的数据
     */
    public abstract static class Request<T> {
        /**
         * These are posted exactly as given; each request builds its own.
         */
        protected final RequestParams params;

        protected Request(RequestParams params) {
            this.params = params;
        }

        protected abstract String url();

        protected abstract T parse(JSONObject result);
    }

    public HttpTask(Activity activity, Request<T> request, Callback<T> callback) {
        this.activity = activity;
        this.request = request;
        this.callback = callback;
    }

    public void start(String message) {
        // The dialog is created before the post, shown only in onStart and dismissed in onFinish,
        // which the handler calls around the request.
        final ProgressDialog progress = new ProgressDialog(activity, message);
        new SdkHttpClient().post(activity, request.url(), request.params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                progress.show();
            }

            @Override
            public void onFinish() {
                progress.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A missing code reads as 0, so such a reply reports ok as false.
                int code = response.optInt("code");
                JSONObject result = response.optJSONObject("result");
                // parse runs even when the code is not 200, as long as a result object is present;
                // without one, the data is null.
                callback.onResult(code == 200, code, response.optString("message"),
                        result == null ? null : request.parse(result));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Status 0 means no HTTP response arrived and is reported as -1; the message is
                // the throwable's text.
                callback.onResult(false, statusCode == 0 ? -1 : statusCode, String.valueOf(throwable), null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.onResult(false, statusCode == 0 ? -1 : statusCode, responseString, null);
            }
        });
    }
}
