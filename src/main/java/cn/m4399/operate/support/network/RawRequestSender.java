/*
 * Sends a RequestBuilder through the shared Volley queue and hands the callback the whole response
 * as an HttpResponse2 instead of parsed JSON. The response is built and logged on the parsing
 * side, then wrapped in an ApiResult on delivery. Volley failures use the same error codes as
 * JsonRequestSender.
 */
package cn.m4399.operate.support.network;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.ResultCallback;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

public class RawRequestSender {
    public void enqueue(RequestBuilder request, ResultCallback<HttpResponse2> callback) {
        request.logRequest();
        NetworkInitializer.requestQueue.add(new RawRequest(request, callback));
    }

    private static class RawRequest extends Request<HttpResponse2> {
        RequestBuilder request;
        ResultCallback<HttpResponse2> callback;

        RawRequest(RequestBuilder request, final ResultCallback<HttpResponse2> callback) {
            super(request.getMethodValue(), request.buildUrl(), new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Failures carry no HttpResponse2, only the code and message from
                    // errorToResult.
                    callback.onResult(new ApiResult<HttpResponse2>(JsonRequestSender.errorToResult(error)));
                }
            });
            this.request = request;
            this.callback = callback;
            setRetryPolicy(NetworkInitializer.retryPolicy);
        }


        @Override
        protected synchronized void deliverResponse(HttpResponse2 response) {
            // Both outcomes carry the response, so a caller can read headers and body even when
            // the result is FAILURE.
            ApiResult<HttpResponse2> result = (response.isSuccessful()) ?
                    new ApiResult<HttpResponse2>(ApiResult.SUCCESS, response)
                    : new ApiResult<HttpResponse2>(ApiResult.FAILURE, response);
            callback.onResult(result);
        }

        @Override
        public Map<String, String> getHeaders() {
            return new HashMap<>(request.getHeaders());
        }

        @Override
        protected Map<String, String> getParams() {
            return request.getBodyParams();
        }

        @Override
        protected Response<HttpResponse2> parseNetworkResponse(NetworkResponse response) {
            // Only status 200 counts as successful, so any other status Volley delivers here, such
            // as 204, yields FAILURE, and getJson on it returns null. The declared length is the
            // byte count actually received.
            HttpResponse2 obj = new HttpResponse2()
                    .setStatusCode(response.statusCode)
                    .setSuccessful(response.statusCode == 200)
                    .setHeaders(response.headers)
                    .setBody(response.data, response.data.length);
            obj.logResponse();
            return Response.success(obj, HttpHeaderParser.parseCacheHeaders(response));
        }
    }
}
