/*
 * Holds one HTTP response (status, headers, raw body, declared length and a success flag) and
 * turns it into text, JSON or a typed ApiResult. The package-private setters return this, so a
 * sender can build it in one chain. RawRequestSender sets status, success, headers and body, and
 * the body is then decoded with the charset named in the Content-Type header. getJson yields data
 * only when the success flag is set. toResult feeds that JSON, with resultCode as the status, to
 * parseResponse, which JsonRequestSender also calls directly with the HTTP status of a Volley
 * response.
 */
package cn.m4399.operate.support.network;

import android.text.TextUtils;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.AppContext;
import cn.m4399.operate.Instantiator;
import cn.m4399.operate.KeyValueMap;
import cn.m4399.operate.Logger;
import cn.m4399.operate.ResourceUtil;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponse2 {

    /**
     * Maps the failure codes 181 to 187, the same ones errorToResult assigns per Volley error
     * type, to string resource ids; getMessage falls back to the generic message for any other
     * code.
     */
    public static final KeyValueMap<Integer, Integer> errorMessageIds = new KeyValueMap<Integer, Integer>()
            .with(181,
                    ResourceUtil.getStringRes("m4399_network_error_auth_failure"))
            .with(182,
                    ResourceUtil.getStringRes("m4399_network_error_client"))
            .with(184,
                    ResourceUtil.getStringRes("m4399_network_error_no_connection"))
            .with(183,
                    ResourceUtil.getStringRes("m4399_network_error_network"))
            .with(185,
                    ResourceUtil.getStringRes("m4399_network_error_parse"))
            .with(186,
                    ResourceUtil.getStringRes("m4399_network_error_server"))
            .with(187,
                    ResourceUtil.getStringRes("m4399_network_error_timeout"));

    private int statusCode;
    private int resultCode;
    private Map<String, String> headers;
    private byte[] body;
    private long contentLength;
    private boolean successful = false;

    /**
     * Starts with an empty body and length 0, so logResponse and getContentLength work before
     * setBody is called.
     */
    public HttpResponse2() {
        contentLength = 0;
        body = new byte[0];
    }

    /**
     * Looks up the exact key Content-Type and returns an empty string when headers are unset or
     * the value is empty, so callers can use contains or split without a null check.
     */
    private String getContentType() {
        if (headers != null) {
            String contentType = headers.get("Content-Type");
            if (!TextUtils.isEmpty(contentType)) {
                return contentType;
            }
        }
        return "";
    }

    HttpResponse2 setStatusCode(int statusCode) {
        this.statusCode = statusCode;
        return this;
    }

    HttpResponse2 setResultCode(int resultCode) {
        this.resultCode = resultCode;
        return this;
    }

    /**
     * Returns null both when the body is null and when the charset from getCharset is not
     * supported by the platform.
     */
    public String getBodyString() {
        try {
            return body != null ? new String(body, getCharset()) : null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    public final byte[] getBody() {
        return body;
    }

    public final Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Returns null when the success flag is false or the body is not valid JSON; a 404 response
     * built by RawRequestSender, for example, has successful false and yields null without any
     * parsing.
     */
    public JSONObject getJson() {
        if (isSuccessful()) {
            try {
                return new JSONObject(getBodyString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * A value of -1 marks an unknown length, in which case the real body length is reported;
     * setBody(data, -1) with a 512-byte array gives 512.
     */
    public final long getContentLength() {
        return contentLength != -1 ? contentLength : body.length;
    }

    /**
     * Status 0 reads as success; any code absent from errorMessageIds, such as 500, shows the
     * generic network error text.
     */
    public String getMessage() {
        if (statusCode == 0) {
            return "success";
        }

        int res = errorMessageIds.get(statusCode, ResourceUtil.getStringRes("m4399_network_error_normal"));

        return AppContext.getAppContext().getString(res);
    }

    public void logResponse() {
        // Image bodies are left out of the log so binary data is not decoded as text.
        if (getContentType().contains("image")) {
            Logger.error("\nResponse: %s, \n\tContent-length: %s(%s) \n\tHeaders:%s",
                    statusCode, contentLength, body.length, headers);
        } else {
            Logger.error("\nResponse: %s, \n\tContent-length: %s(%s) \n\tHeaders:%s \n\tBody: %s",
                    statusCode, contentLength, body.length, headers, getBodyString());
        }
    }

    boolean isSuccessful() {
        return successful;
    }

    @Override
    public String toString() {
        return "Response{mStatusCode=" + statusCode + ", mHeaders=" + headers
                + ", mContentLength=" + contentLength + "}";
    }

    HttpResponse2 setSuccessful(boolean successful) {
        this.successful = successful;
        return this;
    }

    public final int getStatusCode() {
        return statusCode;
    }

    HttpResponse2 setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    HttpResponse2 setBody(byte[] body, long contentLength) {
        this.body = body;
        this.contentLength = contentLength;
        return this;
    }

    /**
     * Passes resultCode, not the HTTP status, as the status that the parser's isSuccess sees.
     */
    public <T extends ResultParser> ApiResult<T> toResult(Class<T> clazz) {
        return parseResponse(resultCode, getJson(), clazz);
    }

    @SuppressWarnings({"unused", "unchecked"})
    static <T extends ResultParser> ApiResult<T> parseResponse(int status, JSONObject json,
                                                               Class<T> clazz) {
        // A parser that cannot be instantiated and a missing JSON object both give the fixed
        // failure code 188 with the parse error message.
        T result = Instantiator.newInstance(clazz);
        if (result == null || json == null) {
            return new ApiResult<T>(
                    188,
                    false,
                    ResourceUtil.getStringRes("m4399_network_error_parse"));
        }

        ApiResult<T> apiResult;
        String message;
        int code;
        if (!result.isSuccess(status, json)) {
            message = json.optString("message",
                    ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_network_error_normal")));
            // A missing or JSON-null code becomes 188, so a failure without a code still carries a
            // nonzero code; a missing message falls back to the generic error text.
            code = json.isNull("code") ? 188 : json.optInt("code");
            apiResult = new ApiResult<T>(code, false, message);
            return apiResult;
        }

        // Parse the nested "result" object if present, else the whole response.
        JSONObject payload = json.optJSONObject("result");
        result.parse(payload == null ? json : payload);

        // On success, a missing message becomes success and a missing code becomes 0. For
        // {"code":100,"result":{"id":7}}, the parser receives {"id":7} and the result is code 100,
        // success true, message success.
        message = json.optString("message", "success");
        int errorCodeInJson = json.optInt("code");
        return new ApiResult<T>(errorCodeInJson, true, message, result);
    }

    /**
     * Reads the charset parameter that follows the media type, else UTF-8. For text/html;
     * charset=ISO-8859-1, the split gives text/html and charset=ISO-8859-1, and the second piece
     * of the latter is returned. The parameter name must be lowercase charset, and a parameter
     * that does not split into exactly two pieces around = is skipped.
     */
    String getCharset() {
        String contentType = getContentType();
        if (contentType != null && !TextUtils.isEmpty(contentType)) {
            String[] items = contentType.split(";", 0);
            // The first item is the media type itself.
            for (int i = 1; i < items.length; i++) {
                String[] param = items[i].trim().split("=", 0);
                if (param.length == 2) {
                    if (param[0].equals("charset")) {
                        return param[1];
                    }
                }
            }
        }

        return "UTF-8";
    }
}
