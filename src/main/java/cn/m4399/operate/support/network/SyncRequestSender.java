/*
 * Performs a blocking HttpURLConnection request built by a RequestBuilder and turns it into an
 * HttpResponse2. POST body parameters are form-encoded and written, then the status, the first
 * value of each header and the body bytes are recorded, and the connection is always disconnected.
 * Failures never throw to the caller; they show up only in the response's status and result codes.
 */
package cn.m4399.operate.support.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends a request on the calling thread. A failed connection gives a response whose status is the
 * network error code (187 timeout, 183 otherwise).
 */
public class SyncRequestSender {

    public HttpResponse2 send(RequestBuilder request) {
        request.logRequest();
        HttpResponse2 response = new HttpResponse2();
        HttpURLConnection connection = null;
        try {
            // The method enum opens the connection with the URL, timeouts and headers already set.
            connection = request.method.open(request);
            Map<String, String> body = request.getBodyParams();
            // Only POST sends a body; body parameters on any other method are ignored here.
            if (request.method == HttpMethod.POST && body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                // Uses the same encoding as URL queries, such as "a=1&b=x+y", written as UTF-8
                // bytes.
                out.write(HttpMethod.encode(body).getBytes("UTF-8"));
                out.close();
            }
            // getResponseCode performs the exchange, so connect and read failures surface here or
            // while the body is written.
            int status = connection.getResponseCode();
            // For status 400 and above the body comes from the error stream; a null stream gives
            // an empty body in read.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] data = read(in);
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // The status line comes with a null key and is skipped; a header with several
                // values keeps only its first.
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    headers.put(header.getKey(), header.getValue().get(0));
                }
            }
            // Status and result code are both the HTTP status, and only exactly 200 counts as
            // success, so 201 or 204 do not.
            response.setStatusCode(status).setResultCode(status).setSuccessful(status == 200)
                    .setHeaders(headers).setBody(data, connection.getContentLength());
        } catch (SocketTimeoutException e) {
            // The timeout is caught before the general Exception so it gets its own code; no
            // headers or body are set on either failure.
            response.setStatusCode(187).setResultCode(187);
        } catch (Exception e) {
            e.printStackTrace();
            response.setStatusCode(183).setResultCode(183);
        } finally {
            if (connection != null) {
                // Runs on success and failure alike.
                connection.disconnect();
            }
        }
        response.logResponse();
        return response;
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in == null) {
            return out.toByteArray();
        }
        byte[] buffer = new byte[4096];
        int n;
        // Reads 4 KB at a time until the end of the stream.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
