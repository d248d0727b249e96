/*
 * Holds one shared Apache DefaultHttpClient, created lazily by the first getInstance call with
 * fixed timeouts, pool limits and the "msp" user agent. The normal path registers https on 443
 * with strict host-name checks and http on 80 behind a thread-safe pooled connection manager. If
 * that setup throws, a client with default connection handling is built from the same parameters
 * instead. Requests go through the execute overloads, and shutting the pool down clears the shared
 * instance so the next getInstance builds a fresh client.
 */
package cn.m4399.operate;

import android.os.Build;

import java.util.concurrent.TimeUnit;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

final public class HttpClientHolder {

    /**
     * Built once per holder by one of the two constructors and never replaced; all execute
     * overloads share its connections.
     */
    final DefaultHttpClient client;

    /**
     * Set lazily by getInstance and set back to null by shutdownConnections and resetInstance.
     */
    static HttpClientHolder instance;

    /**
     * Sent as the User-Agent header on every request through HttpProtocolParams.
     */
    public static final String userAgent = "msp";

    private HttpClientHolder(HttpParams httpParams) {
        this.client = new DefaultHttpClient(httpParams);
    }

    public static HttpClientHolder getInstance() {
        // Only the first call, or the first call after the instance is cleared, builds a client;
        // later calls return the same object.
        if (instance == null) {
            final HttpParams httpParams = new BasicHttpParams();
            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
            HttpConnectionParams.setStaleCheckingEnabled(httpParams, true);
            httpParams.setBooleanParameter("http.protocol.expect-continue", false);
            // The pool holds at most 50 connections overall and 30 per host route. A request waits
            // up to 1000 ms for a free pooled connection before failing.
            ConnManagerParams.setMaxTotalConnections(httpParams, 50);
            ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(30));
            ConnManagerParams.setTimeout(httpParams, 1000);
            // Connecting may take up to 20 s, and each socket read may block up to 30 s; reads use
            // a 16 KiB buffer.
            HttpConnectionParams.setConnectionTimeout(httpParams, 20 * 1000);
            HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
            HttpConnectionParams.setSocketBufferSize(httpParams, 16 * 1024);
            HttpProtocolParams.setUseExpectContinue(httpParams, false);
            // The client follows redirects itself; HTTP authentication handling is switched off.
            HttpClientParams.setRedirecting(httpParams, true);
            HttpClientParams.setAuthenticating(httpParams, false);
            HttpProtocolParams.setUserAgent(httpParams, userAgent);

            try {
                // Strict verification requires the certificate's host name to match the requested
                // host, with a wildcard covering only one label.
                SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
                sslSocketFactory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
                Scheme sch = new Scheme("https", sslSocketFactory, 443);
                Scheme sch2 = new Scheme("http", PlainSocketFactory.getSocketFactory(), 80);
                SchemeRegistry schemeRegistry = new SchemeRegistry();
                schemeRegistry.register(sch);
                schemeRegistry.register(sch2);
                // The thread-safe manager lets several threads use the client's pooled connections
                // at once.
                ThreadSafeClientConnManager clientConnManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
                instance = new HttpClientHolder(clientConnManager, httpParams);
            } catch (Exception e) {
                instance = new HttpClientHolder(httpParams);
            }
        }
        return instance;
    }

    /**
     * Returns the current instance, possibly null, without creating one.
     */
    private static HttpClientHolder peekInstance() {
        return instance;
    }

    private static void resetInstance() {
        instance = null;
    }

    /**
     * Failures are rethrown as the original exception. The private overloads below instead wrap
     * them in a new Exception with the original as cause.
     */
    public final HttpResponse execute(HttpUriRequest httpRequest) throws Exception {
        try {
            HttpResponse httpResponse = client.execute(httpRequest);
            return httpResponse;
        } catch (Exception ex) {
            throw ex;
        }
    }

    private HttpResponse execute(HttpUriRequest request, HttpContext context) throws Exception {
        try {
            HttpResponse response = this.client.execute(request, context);
            return response;
        } catch (Exception ex) {
            throw new Exception(ex);
        }
    }

    private HttpResponse execute(HttpHost host, HttpRequest request) throws Exception {
        try {
            HttpResponse response = this.client.execute(host, request);
            return response;
        } catch (Exception ex) {
            throw new Exception(ex);
        }
    }

    private HttpResponse execute(HttpHost host, HttpRequest request, HttpContext context) throws Exception {
        try {
            HttpResponse response = this.client.execute(host, request, context);
            return response;
        } catch (Exception ex) {
            throw new Exception(ex);
        }
    }

    private <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> handler) throws Exception {
        try {
            T response = (T) this.client.execute(request, handler);
            return response;
        } catch (Exception ex) {
            throw new Exception(ex);
        }
    }

    private <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> handler, HttpContext context) throws Exception {
        try {
            T response = (T) this.client.execute(request, handler, context);
            return response;
        } catch (Exception ex) {
            throw new Exception(ex);
        }
    }

    private <T> T execute(HttpHost host, HttpRequest request, ResponseHandler<? extends T> handler) throws Exception {
        try {
            T response = (T) this.client.execute(host, request, handler);
            return response;
        } catch (Exception ex) {
            throw new Exception(ex);
        }
    }

    private <T> T execute(HttpHost host, HttpRequest request, ResponseHandler<? extends T> handler, HttpContext context) throws Exception {
        try {
            T response = (T) this.client.execute(host, request, handler, context);
            return response;
        } catch (Exception ex) {
            throw new Exception(ex);
        }
    }

    /**
     * Closes connections past their keep-alive expiry. On API level 9 and later it also closes
     * connections idle for 30 minutes or more.
     */
    private void cleanIdleConnections() {
        ClientConnectionManager connectionManager = this.client.getConnectionManager();
        if (connectionManager != null) {
            connectionManager.closeExpiredConnections();
            if (Build.VERSION.SDK_INT >= 9) {
                connectionManager.closeIdleConnections(30L, TimeUnit.MINUTES);
            }
        }
    }

    private void shutdownConnections() {
        ClientConnectionManager connectionManager = this.client.getConnectionManager();
        if (connectionManager != null) {
            // After shutdown the client can no longer be used, so clearing instance makes the next
            // getInstance build a new holder.
            connectionManager.shutdown();
            instance = null;
        }
    }

    private HttpParams getClientParams() {
        return this.client.getParams();
    }

    private ClientConnectionManager getConnectionManager() {
        return this.client.getConnectionManager();
    }

    /**
     * Used on the normal path of getInstance with the pooled thread-safe manager.
     */
    private HttpClientHolder(ClientConnectionManager connectionManager, HttpParams httpParams) {
        this.client = new DefaultHttpClient(connectionManager, httpParams);
    }

}
