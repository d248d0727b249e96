/*
 * Sends a RequestBuilder asynchronously through the shared Volley queue and delivers a typed
 * ApiResult to a callback. A JsonRequest takes its method, URL, headers, form parameters and retry
 * policy from the builder. On the network side it decodes the body as JSON and records the HTTP
 * status; on delivery, HttpResponse2.parseResponse turns status and JSON into the result. Volley
 * failures, including bodies that are not JSON, go through errorToResult instead, which maps each
 * error type to a code from 181 to 188 matching HttpResponse2.errorMessageIds.
 */
package cn.m4399.operate.support.network;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.Logger;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.ResultCallback;

import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequestSender {
    public <T extends ResultParser> void enqueue(RequestBuilder request,
                                                 Class<T> clazz,
                                                 ResultCallback<T> callback) {
        // The request is logged and then queued; NetworkInitializer.init must already have run,
        // since it creates the queue.
        request.logRequest();
        NetworkInitializer.requestQueue.add(new JsonRequest<T>(request, clazz, callback));
    }

    static ApiResult<?> errorToResult(VolleyError err) {
        ApiResult<?> result;
        err.printStackTrace();

        // The order of these checks matters because Volley's NoConnectionError extends
        // NetworkError and its ClientError extends ServerError. Testing the subclasses first keeps
        // them on 184 and 182 instead of 183 and 186. Any other VolleyError becomes 188.
        if (err instanceof AuthFailureError) {
            result = new ApiResult<Object>(
                    181,
                    false,
                    ResourceUtil.getStringRes("m4399_network_error_auth_failure"));
        } else if (err instanceof ClientError) {
            result = new ApiResult<Object>(
                    182,
                    false,
                    ResourceUtil.getStringRes("m4399_network_error_client"));
        } else if (err instanceof NoConnectionError) {
            result = new ApiResult<Object>(
                    184,
                    false,
                    ResourceUtil.getStringRes("m4399_network_error_no_connection"));
        } else if (err instanceof NetworkError) {
            result = new ApiResult<Object>(
                    183,
                    false,
                    ResourceUtil.getStringRes("m4399_network_error_network"));
        } else if (err instanceof ParseError) {
            result = new ApiResult<Object>(
                    185,
                    false,
                    ResourceUtil.getStringRes("m4399_network_error_parse"));
        } else if (err instanceof ServerError) {
            result = new ApiResult<Object>(
                    186,
                    false,
                    ResourceUtil.getStringRes("m4399_network_error_server"));
        } else if (err instanceof TimeoutError) {
            result = new ApiResult<Object>(
                    187,
                    false,
                    ResourceUtil.getStringRes("m4399_network_error_timeout"));
        } else {
            result = new ApiResult<Object>(188, false,
                    ResourceUtil.getStringRes("m4399_network_error_normal"));
        }
        return result;
    }

    private static class JsonRequest<T extends ResultParser> extends Request<JSONObject> {
        RequestBuilder request;
        Class<T> clazz;
        ResultCallback<T> callback;
        /**
         * HTTP status of the response, written in parseNetworkResponse and read in deliverResponse
         * as the status handed to the parser.
         */
        int statusCode;

        JsonRequest(RequestBuilder request, Class<T> clazz, final ResultCallback<T> callback) {
            // The error listener reports any Volley failure through the same callback, as a
            // failure result built by errorToResult.
            super(request.getMethodValue(), request.buildUrl(), new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    callback.onResult(new ApiResult<T>(errorToResult(error)));
                }
            });
            this.request = request;
            this.clazz = clazz;
            this.callback = callback;
            // Applies the shared policy from NetworkInitializer: one attempt with a 15 second
            // timeout and no retries.
            setRetryPolicy(NetworkInitializer.retryPolicy);
        }

        @Override
        protected synchronized void deliverResponse(JSONObject response) {
            if (callback != null) {
                ApiResult<T> result = HttpResponse2.parseResponse(statusCode,
                        response, clazz);
                callback.onResult(result);
            }
        }

        @Override
        public Map<String, String> getHeaders() {
            // Returns a copy, so Volley works on its own map rather than the builder's live header
            // map.
            return new HashMap<>(request.getHeaders());
        }

        @Override
        protected Map<String, String> getParams() {
            // Volley encodes these pairs as the form body; null means the builder holds no body
            // parameters.
            return request.getBodyParams();
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

            try {
                // A HEAD response has no body, so an empty object literal is parsed instead; other
                // bodies are decoded with the charset from the headers, defaulting to UTF-8.
                String body = request.getMethodValue() == Request.Method.HEAD ? "{}" :
                        new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                Logger.error("\nResponse: %s, \n\tContent-length: %s \n\tHeaders:%s \n\tBody: %s",
                        response.statusCode, body.length(), response.headers,
                        body);
                // The status is kept before parsing so deliverResponse can pass it on. If the body
                // is not JSON, the ParseError below reaches the error listener, which reports code
                // 185.
                statusCode = response.statusCode;
                JSONObject jsonResponse = new JSONObject(body);
                return Response.success(jsonResponse, HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            } catch (JSONException je) {
                return Response.error(new ParseError(je));
            }
        }
    }
}
