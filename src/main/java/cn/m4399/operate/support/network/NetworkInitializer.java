/*
 * Creates the shared Volley request queue and holds the retry policy that JsonRequestSender and
 * RawRequestSender use; init must run before any request is queued.
 */
package cn.m4399.operate.support.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class NetworkInitializer {
    static RequestQueue requestQueue;
    static DefaultRetryPolicy retryPolicy;

    static {
        // 15000 ms per attempt, 0 retries and a backoff of 1.0, so a slow request fails after one
        // try with a TimeoutError, reported as 187.
        retryPolicy = new DefaultRetryPolicy(15000, 0, 1.0F);
    }

    public static void init(Context ctx) {
        requestQueue = Volley.newRequestQueue(ctx, new HurlStack());
        try {
            // A failure to install the TLS factory is printed and ignored, and the queue created
            // above stays usable.
            installSslFactory();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void installSslFactory() throws NoSuchAlgorithmException,
            KeyManagementException {
        // Use the platform's default trust managers to validate certificate chains.
        SSLContext sc = SSLContext.getInstance("TLS");
        sc.init(null, null, new SecureRandom());
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
    }
}
