/*
 * Maps each request method to Volley's method constant and its HTTP name, and builds URLs and
 * connections for HttpURLConnection requests. buildUrl resolves the server through ServerEnv and
 * appends an encoded query. encode produces the form string that is also used for POST bodies.
 * open sets the method, timeouts and headers on a new connection.
 */
package cn.m4399.operate.support.network;

import cn.m4399.operate.ServerEnv;

import com.android.volley.Request;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The request methods, with their Volley value.
 */
public enum HttpMethod {
    GET(Request.Method.GET, "GET"),
    POST(Request.Method.POST, "POST"),
    HEAD(Request.Method.HEAD, "HEAD");

    /**
     * Volley's Request.Method constant, used by Volley requests; label is the name
     * HttpURLConnection uses.
     */
    private final int value;
    public final String label;

    HttpMethod(int value, String label) {
        this.value = value;
        this.label = label;
    }

    public int value() {
        return value;
    }

    /**
     * Appends the parameters, URL-encoded, to the query of the URL, on the server that ServerEnv
     * chooses.
     */
    public static String buildUrl(String url, Map<String, String> params) {
        // The URL is resolved first, so the check for "?" looks at the final URL.
        url = ServerEnv.resolve(url);
        if (params == null || params.isEmpty()) {
            return url;
        }
        // After resolving, "a?x=1" with {y: "b c"} gives "a?x=1&y=b+c", and "a" gives "a?y=b+c".
        StringBuilder sb = new StringBuilder(url).append(url.contains("?") ? '&' : '?');
        sb.append(encode(params));
        return sb.toString();
    }

    static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            // Pairs follow the map's iteration order, which a HashMap does not fix;
            // URLEncoder.encode needs non-null keys and values.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // The Java platform always supports UTF-8, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /**
     * Opens, but does not yet connect, a connection for the request with this method and the
     * request's headers.
     */
    public HttpURLConnection open(RequestBuilder request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.buildUrl()).openConnection();
        connection.setRequestMethod(label);
        // The timeouts are RequestBuilder's defaults, the same for every request.
        connection.setConnectTimeout(RequestBuilder.DEFAULT_CONNECT_TIMEOUT);
        connection.setReadTimeout(RequestBuilder.DEFAULT_READ_TIMEOUT);
        // setRequestProperty replaces an earlier value for the same key.
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        return connection;
    }
}
