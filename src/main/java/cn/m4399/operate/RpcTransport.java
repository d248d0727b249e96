/*
 * Makes one blocking HTTP call: it opens a connection to the session config's url, writes the
 * encoded body, and returns the response bytes as an Object. HTTP errors, I/O errors and anything
 * else all leave as RpcException. The connection is always disconnected at the end.
 */
package cn.m4399.operate;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 把请求体 POST 到会话配置的地址 (请求头 Operation-Type 为调用名), 返回响应体
 */
final class RpcTransport {
    private final SdkSession session;
    private final Method method;
    /**
     * Sent as the Request-Id header as decimal text.
     */
    private final int id;
    private final String operationType;
    private final byte[] body;
    /**
     * Only adds " (service)" to the error message.
     */
    private final boolean service;

    RpcTransport(SdkSession session, Method method, int id, String operationType, byte[] body, boolean service) {
        this.session = session;
        this.method = method;
        this.id = id;
        this.operationType = operationType;
        this.body = body;
        this.service = service;
    }

    Object execute() {
        HttpURLConnection connection = null;
        try {
            // Blocking network work, which Android refuses on the main thread, so callers must run
            // this elsewhere.
            connection = (HttpURLConnection) new URL(session.getConfig().getUrl()).openConnection();
            connection.setRequestMethod("POST");
            // setDoOutput makes getOutputStream usable for the POST body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Operation-Type", operationType);
            connection.setRequestProperty("Request-Id", String.valueOf(id));
            OutputStream out = connection.getOutputStream();
            out.write(body);
            // The body is written and closed before getResponseCode, which sends the request and
            // waits for the status.
            out.close();
            int status = connection.getResponseCode();
            // Any status other than 200, other 2xx codes included, fails with that status as the
            // code; a 500 gives RpcException(500, "<method> failed").
            if (status != HttpURLConnection.HTTP_OK) {
                throw new RpcException(status, method.getName() + (service ? " (service)" : "") + " failed");
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which stops the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                content.write(buffer, 0, n);
            }
            in.close();
            return content.toByteArray();
        } catch (RpcException e) {
            // Rethrown as it is, so the HTTP status code is not replaced by 0 in the generic catch
            // below.
            throw e;
        } catch (Exception e) {
            throw new RpcException(0, e.getMessage(), e);
        } finally {
            // The connection is still null if building the URL or openConnection failed.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
