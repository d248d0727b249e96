/*
 * Sends one form request through a shared loopj AsyncHttpClient and passes the callback an
 * ApiResult built by a parser of the given class. The constructor that takes params uses POST, and
 * the one without uses GET. On success the body is decoded as UTF-8 JSON, the parser's isSuccess
 * decides the outcome, and parse receives the "result" object. Transport failures become code 188,
 * and body-decoding errors become code 185. The response handling in onSuccess and onFailure runs
 * under this request's lock.
 */
package cn.m4399.operate.recharge.thirdparty.http;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.Logger;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.support.network.ResultParser;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FormRequest<T extends ResultParser> {

    /**
     * One client is shared by all requests; it is created on the first enqueue without
     * synchronization.
     */
    private static AsyncHttpClient sAsyncHttpClient;
    /**
     * Per-instance lock that serializes callback delivery for this request.
     */
    private final Object mLock = new Object();
    private static final int GET = 0;
    private static final int POST = 1;
    private String mUrl;
    private Map<String, String> mParams;
    private ResultCallback<T> callback;
    private int mMethod;
    private final T mParser;
    private static final String PROTOCOL_CHARSET = "utf-8";

    public FormRequest(String url, Map<String, String> params,
                       Class<T> clazz, ResultCallback<T> callback) {
        this(POST, url, params, clazz, callback);
    }

    public FormRequest(String url, Class<T> clazz, ResultCallback<T> callback) {
        this(GET, url, null, clazz, callback);
    }

    private FormRequest(int method, String url, Map<String, String> params,
                        Class<T> clazz, ResultCallback<T> callback) {
        this.mMethod = method;
        this.mUrl = url;
        this.mParams = params;
        this.callback = callback;
        this.mParser = newParser(clazz);
    }

    /**
     * Needs a class with an accessible no-argument constructor; on failure it prints the stack
     * trace and returns null.
     */
    private T newParser(Class<T> clazz) {
        T instance = null;
        try {
            instance = clazz.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return instance;
    }

    /**
     * code defaults to -1 and message defaults to "". On success the same parser instance is
     * returned as the result data, so each response reuses it.
     */
    private ApiResult<T> parseResponse(int statusCode, Header[] headers, byte[] bytes) {
        try {
            String jsonString =
                    new String(bytes, PROTOCOL_CHARSET);
            Logger.debug("%s, %s, %s", mUrl, mParams, jsonString);

            JSONObject jsonObject = new JSONObject(jsonString);
            int reportCode = jsonObject.optInt("code", -1);
            String reportMessage = jsonObject.optString("message", "");

            if (mParser.isSuccess(statusCode, jsonObject)) {
                // optJSONObject returns null when "result" is missing or is not an object, so the
                // parser can receive null.
                mParser.parse(jsonObject.optJSONObject("result"));
                return new ApiResult<>(reportCode, true, reportMessage, mParser);
            } else {
                return new ApiResult<T>(reportCode, false, reportMessage);
            }
        } catch (UnsupportedEncodingException e) {
            // Charset and JSON errors both produce code 185 with the parse-error string resource.
            return new ApiResult<T>(185, false, ResourceUtil
                    .getStringRes("m4399_login_volley_parse_error"));
        } catch (JSONException e) {
            return new ApiResult<T>(185, false,
                    ResourceUtil.getStringRes("m4399_login_volley_parse_error"));
        }
    }

    public void enqueue() {
        if (sAsyncHttpClient == null) {
            sAsyncHttpClient = new AsyncHttpClient();
        }

        AsyncHttpResponseHandler responseHandler =
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(final int statusCode, final Header[] headers,
                                          final byte[] bytes, final Throwable throwable) {
                        synchronized (mLock) {
                            if (callback != null) {
                                // Reports code 188 with the throwable's message, which may be
                                // null.
                                callback.onComplete(new ApiResult<T>(188,
                                        false, throwable.getMessage()));
                            }
                        }
                    }

                    @Override
                    public void onSuccess(final int statusCode, final Header[] headers,
                                          final byte[] bytes) {
                        synchronized (mLock) {
                            if (callback != null) {
                                callback.onComplete(parseResponse(statusCode, headers, bytes));
                            }
                        }
                    }
                };

        switch (mMethod) {
            case GET:
                sAsyncHttpClient.get(mUrl, responseHandler);
                break;
            case POST:
                // The params map is sent as form fields through RequestParams.
                sAsyncHttpClient.post(mUrl, new RequestParams(mParams), responseHandler);
                break;
            default:
                // Only logged; the callback is never invoked for an unknown method.
                Logger.debug("Not support method: %d", mMethod);
                break;
        }
    }
}
