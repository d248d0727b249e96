/*
 * Static wrappers that each make one HTTP request and return the response body as a string, or
 * null. Every method follows the same path: log the URL, return null at once if NetworkUtil
 * reports no connection, create an HttpPool, make the call, read the content, and release the pool
 * in a finally block. Null is returned for no network, a null HttpResult or any exception, so a
 * caller cannot tell these cases apart. The two redirect variants differ from the others: they
 * read the status code and return the Location header for 301 or 302.
 */
package com.arcsoft.hpay100.net;

import android.content.Context;

import com.arcsoft.hpay100.utils.LogUtil;
import com.arcsoft.hpay100.utils.NetworkUtil;

import java.util.Map;

/**
 * 网络请求帮助类
 */
public class HttpHelper {


    /**
     * @param context 上下文
     * @param url     请求的url
     * @param params  请求参数
     * @return 结果
     */
    public static String postString(Context context, String url, String params) {
        LogUtil.debug("netTest", "http post request url:" + url);
        // Checked before the pool is created, so an offline device returns null without needing a
        // release.
        if (!NetworkUtil.isConnected(context)) {
            LogUtil.debug("netTest", "net error");
            return null;
        }
        // Declared outside the try block so that finally can release it; if create throws, it
        // stays null, and the null check below skips the release.
        HttpPool httpPool = null;
        String result = null;
        try {
            httpPool = HttpPool.create(context);
            // The parameters arrive as an already formatted string, unlike the Map-based variants,
            // and no charset is passed.
            HttpResult httpResult = httpPool.postString(context, url, null, params);
            if (httpResult != null) {
                result = httpResult.getContent();
            }
            LogUtil.debug("netTest", "http request result:" + result);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        } finally {
            if (httpPool != null) {
                // Runs after success and after an exception alike, so each pool that is created is
                // released exactly once.
                httpPool.release();
            }
        }
        return result;
    }

    /**
     * @param context 上下文
     * @param url     请求的url
     * @param params  请求参数
     * @return 结果
     */
    public static String postMap(Context context, String url, Map params) {
        LogUtil.debug("netTest", "http post request url:" + url);
        if (!NetworkUtil.isConnected(context)) {
            LogUtil.debug("netTest", "net error");
            return null;
        }
        HttpPool httpPool = null;
        String result = null;
        try {
            httpPool = HttpPool.create(context);
            // The charset is given explicitly as utf-8, which postString does not pass.
            HttpResult httpResult = httpPool.post(context, url, null, params, "utf-8");
            if (httpResult != null) {
                result = httpResult.getContent();
            }
            LogUtil.debug("netTest", "http request result:" + result);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        } finally {
            if (httpPool != null) {
                httpPool.release();
            }
        }
        return result;
    }

    /**
     * @param context     上下文
     * @param url         请求的url
     * @param params      请求参数
     * @param conTimeOut  连接超时时间
     * @param readTimeOut 读取数据超时时间
     * @return 结果
     */
    public static String postWithTimeout(Context context, String url, Map params, int conTimeOut, int readTimeOut) {
        LogUtil.debug("netTest", "http post2 request url:" + url);
        LogUtil.debug("netTest", "http post2 conTimeOut:" + conTimeOut);
        LogUtil.debug("netTest", "http post2 readTimeOut:" + readTimeOut);
        if (!NetworkUtil.isConnected(context)) {
            LogUtil.debug("netTest", "net error-------------");
            return null;
        }
        HttpPool httpPool = null;
        String result = null;
        try {
            // Only the timeout variants build the pool with caller-supplied connect and read
            // timeouts; the others use the default create.
            httpPool = HttpPool.create(context, conTimeOut, readTimeOut);
            // Same postParams call as postBody, so postBody is this request with the pool's
            // default timeouts.
            HttpResult httpResult = httpPool.postParams(context, url, null, params);
            if (httpResult != null) {
                result = httpResult.getContent();
            }
            LogUtil.debug("netTest", "http request2 result:" + result);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        } finally {
            if (httpPool != null) {
                httpPool.release();
            }
        }
        return result;
    }

    /**
     * @param context 上下文
     * @param url     请求的url
     * @param params  请求参数
     * @return 结果
     */
    public static String postWithFlag(Context context, String url, Map params, boolean isHttp) {
        LogUtil.debug("netTest", "http post request url:" + url);
        if (!NetworkUtil.isConnected(context)) {
            LogUtil.debug("netTest", "net error");
            return null;
        }
        HttpPool httpPool = null;
        String result = null;
        try {
            httpPool = HttpPool.create(context);
            // This six-argument post is the same overload postRedirect calls with its no-redirect
            // flag, so isHttp is passed in that same position.
            HttpResult httpResult = httpPool.post(context, url, null, params, "utf-8", isHttp);
            if (httpResult != null) {
                result = httpResult.getContent();
            }
            LogUtil.debug("netTest", "http request result:" + result);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        } finally {
            if (httpPool != null) {
                httpPool.release();
            }
        }
        return result;
    }

    /**
     * @param context     上下文
     * @param url         请求的url
     * @param params      请求参数
     * @param conTimeOut  连接超时时间
     * @param readTimeOut 读取数据超时时间
     * @return 结果
     */
    public static String getWithTimeout(Context context, String url, Map params, boolean isHttps, int conTimeOut, int readTimeOut, boolean ssl) {
        LogUtil.debug("netTest", "http get request url:" + url);
        if (!NetworkUtil.isConnected(context)) {
            LogUtil.debug("netTest", "net error");
            return null;
        }
        HttpPool httpPool = null;
        String result = null;
        try {
            // The ssl flag goes to pool creation, while isHttps goes separately to the request
            // itself.
            httpPool = HttpPool.create(context, conTimeOut, readTimeOut, ssl);
            HttpResult httpResult = httpPool.get(context, url, null, params, "utf-8", isHttps);
            if (httpResult != null) {
                result = httpResult.getContent();
            }
            LogUtil.debug("netTest", "http request result:" + result);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        } finally {
            if (httpPool != null) {
                httpPool.release();
            }
        }
        return result;
    }

    /**
     * @param context 上下文
     * @param url     请求的url
     * @param params  请求参数
     * @return 结果
     */
    public static String postBody(Context context, String url, Map params) {
        LogUtil.debug("netTest", "http post2 request url:" + url);
        if (!NetworkUtil.isConnected(context)) {
            LogUtil.debug("netTest", "net error");
            return null;
        }
        HttpPool httpPool = null;
        String result = null;
        try {
            httpPool = HttpPool.create(context);
            // Unlike postMap, this goes through postParams and passes no charset.
            HttpResult httpResult = httpPool.postParams(context, url, null, params);
            if (httpResult != null) {
                result = httpResult.getContent();
            }
            LogUtil.debug("netTest", "http request2 result:" + result);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        } finally {
            if (httpPool != null) {
                httpPool.release();
            }
        }
        return result;
    }

    /**
     * @param context 上下文
     * @param url     请求的url
     * @param params  请求参数
     * @return 结果
     */
    public static String postRedirect(Context context, String url, Map params, boolean urlConnNotRedirect) {
        LogUtil.debug("netTest", "http postContainRedirect request url:" + url);
        if (!NetworkUtil.isConnected(context)) {
            LogUtil.debug("netTest", "net error");
            return null;
        }
        HttpPool httpPool = null;
        String result = null;
        try {
            httpPool = HttpPool.create(context);
            // The boolean is forwarded unchanged; the status check below decides what is returned.
            HttpResult httpResult = httpPool.post(context, url, null, params, "utf-8", urlConnNotRedirect);
            if (httpResult != null) {
                int statusCode = httpResult.getStatusCode();
                // Only status 200 returns the body; any other status apart from 301 and 302, such
                // as 404, leaves the result null even though a response arrived.
                if (statusCode == 200) {
                    result = httpResult.getContent();
                } else if (statusCode == 301 || statusCode == 302) {
                    // For example, a 302 carrying a Location header returns that URL string in
                    // place of content, so the caller must know which kind of string it received.
                    result = httpResult.getLocation();
                }
            }
            LogUtil.debug("netTest", "http request result:" + result);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        } finally {
            if (httpPool != null) {
                httpPool.release();
            }
        }
        return result;
    }

    /**
     * @param context 上下文
     * @param url     请求的url
     * @param params  请求参数
     * @return 结果
     */
    public static String getMap(Context context, String url, Map params) {
        LogUtil.debug("netTest", "http get request url:" + url);
        if (!NetworkUtil.isConnected(context)) {
            LogUtil.debug("netTest", "net error");
            return null;
        }
        HttpPool httpPool = null;
        String result = null;
        try {
            httpPool = HttpPool.create(context);
            // Five-argument get with no https flag, unlike getFlag and getWithTimeout.
            HttpResult httpResult = httpPool.get(context, url, null, params, "utf-8");
            if (httpResult != null) {
                result = httpResult.getContent();
            }
            LogUtil.debug("netTest", "http request result:" + result);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        } finally {
            if (httpPool != null) {
                httpPool.release();
            }
        }
        return result;
    }

    /**
     * @param context 上下文
     * @param url     请求的url
     * @param params  请求参数
     * @return 内容
     */
    public static String getFlag(Context context, String url, Map params, boolean isHttps) {
        LogUtil.debug("netTest", "http get request url:" + url);
        if (!NetworkUtil.isConnected(context)) {
            LogUtil.debug("netTest", "net error");
            return null;
        }
        HttpPool httpPool = null;
        String result = null;
        try {
            httpPool = HttpPool.create(context);
            // isHttps is passed as the last argument of the six-argument get, the same overload
            // getRedirect uses for its no-redirect flag.
            HttpResult httpResult = httpPool.get(context, url, null, params, "utf-8", isHttps);
            if (httpResult != null) {
                result = httpResult.getContent();
            }
            LogUtil.debug("netTest", "http request result:" + result);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        } finally {
            if (httpPool != null) {
                httpPool.release();
            }
        }
        return result;
    }

    /**
     * @param context 上下文
     * @param url     请求的url
     * @return 结果
     */
    public static String getRedirect(Context context, String url, Map params, boolean urlConnNotRedirect) {
        LogUtil.debug("netTest", "http getContainRedirect request url:" + url);
        if (!NetworkUtil.isConnected(context)) {
            LogUtil.debug("netTest", "net error");
            return null;
        }
        HttpPool httpPool = null;
        String result = null;
        try {
            httpPool = HttpPool.create(context);
            // params and the no-redirect flag go on to the request
            HttpResult httpResult = httpPool.get(context, url, null, params, "utf-8", urlConnNotRedirect);
            if (httpResult != null) {
                // Same rule as postRedirect: 200 returns the body, 301 or 302 returns the Location
                // value, and any other status returns null.
                int statusCode = httpResult.getStatusCode();
                if (statusCode == 200) {
                    result = httpResult.getContent();
                } else if (statusCode == 301 || statusCode == 302) {
                    result = httpResult.getLocation();
                }
            }
            LogUtil.debug("netTest", "http request result:" + result);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        } finally {
            // Release happens here whether the request returned content, a redirect location, or
            // threw.
            if (httpPool != null) {
                httpPool.release();
            }
        }
        return result;
    }
}
