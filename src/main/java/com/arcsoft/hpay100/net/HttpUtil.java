/*
 * Builds Apache HttpClient GET and POST requests and runs them all through one execute step that
 * turns the response into an HttpResult. Each request method swaps a null header or parameter map
 * for an empty one and adds an Accept-Encoding gzip entry to the header map. The overloads differ
 * in body type (JSON, URL-encoded form or query string), charset, and whether the caller supplies
 * the client, along with the cookie store that execute reads. They also differ in whether
 * ParamsHelper.appendParams is given the parameters first. execute returns null for any status
 * other than 200, 301 or 302, and exposes cookies both as one string and as a map.
 */
package com.arcsoft.hpay100.net;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.arcsoft.hpay100.utils.LogUtil2;
import com.arcsoft.hpay100.utils.ParamsHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

public class HttpUtil
{
	public static final String ENCODING_GZIP = "gzip";
	public static final String CHARSET_UTF8 = "utf-8";
	public static final int SOCKET_TIMEOUT = 30000;
	public static final int CONNECT_TIMEOUT = 20000;

	/**
	 * Sends json as a UTF-8 body with content type application/json on a new client; ParamsHelper
	 * is not involved, and the header map's entries, plus the gzip entry, become the request
	 * headers.
	 */
	public static HttpResult postJson(Context context, String url, Map headers, String json) throws IOException
	{
		DefaultHttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(url);
		if (headers == null) {
			headers = new HashMap();
		}
		// addGzipHeader writes into the caller's own map, so the added entry is still there after
		// this call returns.
		addGzipHeader(headers);
		if (headers != null) {
			post.setHeaders(toHeaders(headers));
		}
		LogUtil2.log("devTest", "json:" + json);
		StringEntity entity = new StringEntity(json, "utf-8");
		entity.setContentEncoding("UTF-8");
		entity.setContentType("application/json");
		post.setEntity(entity);
		return execute(client, post);
	}

	/**
	 * Posts params as a UTF-8 URL-encoded form on a fresh client, without ParamsHelper additions;
	 * every key and value must be a String or the cast throws ClassCastException.
	 */
	public static HttpResult postForm(Context context, String url, Map headers, Map params) throws IOException
	{
		DefaultHttpClient client = new DefaultHttpClient();
		if (params == null) {
			params = new HashMap();
		}
		List<BasicNameValuePair> pairList = new ArrayList();
		for (Object obj : params.keySet()) {
			pairList.add(new BasicNameValuePair((String)obj, (String)params.get(obj)));
		}
		HttpPost post = new HttpPost(url);
		if (headers == null) {
			headers = new HashMap();
		}
		addGzipHeader(headers);
		if (headers != null) {
			post.setHeaders(toHeaders(headers));
		}
		post.setEntity(new UrlEncodedFormEntity(pairList, "utf-8"));
		return execute(client, post);
	}

	/**
	 * Defaults signature to true, so ParamsHelper.appendParams is given params before the form is
	 * encoded.
	 */
	public static HttpResult postForm(Context context, String url, Map headers, Map params, String encoding) throws IOException
	{
		return postForm(context, url, headers, params, encoding, true);
	}

	/**
	 * Same as the overload above, but on the caller's client, so that client's cookie store is
	 * used and later read by execute.
	 */
	public static HttpResult postForm(Context context, String url, Map headers, Map params, String encoding, DefaultHttpClient client) throws IOException
	{
		return postForm(context, url, headers, params, encoding, client, true);
	}

	/**
	 * Core form post on a caller-owned client; with signature true, ParamsHelper.appendParams is
	 * given the map before the pairs are built, so anything it adds to the map is encoded in the
	 * body.
	 */
	public static HttpResult postForm(Context context, String url, Map headers, Map params, String encoding, DefaultHttpClient client, boolean signature) throws IOException
	{
		if (params == null) {
			params = new HashMap();
		}
		if (signature) {
			ParamsHelper.appendParams(context, params);
		}
		List<BasicNameValuePair> pairList = new ArrayList();
		for (Object obj : params.keySet()) {
			pairList.add(new BasicNameValuePair((String)obj, (String)params.get(obj)));
		}
		HttpPost post = new HttpPost(url);
		if (headers == null) {
			headers = new HashMap();
		}
		addGzipHeader(headers);
		if (headers != null) {
			post.setHeaders(toHeaders(headers));
		}
		// The caller's encoding sets the form charset here, unlike the two-map postForm, which
		// always uses UTF-8.
		post.setEntity(new UrlEncodedFormEntity(pairList, encoding));
		return execute(client, post);
	}

	/**
	 * Same steps as the client-taking overload, but with a new client each call, so no cookies
	 * from earlier calls are sent.
	 */
	public static HttpResult postForm(Context context, String url, Map headers, Map params, String encoding, boolean signature) throws IOException
	{
		DefaultHttpClient client = new DefaultHttpClient();
		if (params == null) {
			params = new HashMap();
		}
		if (signature) {
			ParamsHelper.appendParams(context, params);
		}
		List<BasicNameValuePair> pairList = new ArrayList();
		for (Object obj : params.keySet()) {
			pairList.add(new BasicNameValuePair((String)obj, (String)params.get(obj)));
		}
		HttpPost post = new HttpPost(url);
		if (headers == null) {
			headers = new HashMap();
		}
		addGzipHeader(headers);
		if (headers != null) {
			post.setHeaders(toHeaders(headers));
		}
		post.setEntity(new UrlEncodedFormEntity(pairList, encoding));
		return execute(client, post);
	}

	/**
	 * Returns null when the client gives no response or the status is not 200, 301 or 302, so
	 * callers must check for null. Cookies are read from the client's store after the call, so
	 * they include any set by this response plus earlier ones held by the same client.
	 */
	public static HttpResult execute(AbstractHttpClient client, HttpUriRequest request) throws IOException
	{
		try
		{
			// Sets a browser-compatible hostname check on the process-wide default
			// SSLSocketFactory; any exception is printed and the request still goes ahead.
			SSLSocketFactory.getSocketFactory().setHostnameVerifier(new BrowserCompatHostnameVerifier());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// GzipInterceptor is registered before execution so it can act on this response.
		client.addResponseInterceptor(new GzipInterceptor());
		HttpResponse response = client.execute(request);
		HttpResult result = new HttpResult();
		if (response == null) {
			return null;
		}
		int statusCode = response.getStatusLine().getStatusCode();
		if ((200 != statusCode) && (301 != statusCode) && (302 != statusCode)) {
			return null;
		}
		result.setStatusCode(statusCode);
		result.setHeaders(response.getAllHeaders());
		result.setCookie(cookiesToString(client.getCookieStore().getCookies()));
		result.setCookieMap(cookiesToMap(client.getCookieStore().getCookies()));
		// The entity is passed on unread; the body is consumed later through the HttpResult.
		result.setEntity(response.getEntity());
		result.setRequest(request);
		if ((301 == statusCode) || (302 == statusCode))
		{
			// For a redirect the Location header value, if present, is copied into the result.
			HashMap headersMap = result.getHeaderMap();
			if ((headersMap != null) && (headersMap.get("Location") != null)) {
				result.setLocation(((Header)headersMap.get("Location")).getValue());
			}
		}
		return result;
	}

	/**
	 * Returns only the query part, starting with "?" or "&"; for example url "a?x=1" and params
	 * {k=v} give "&k=v". Keys and values are URL-encoded.
	 */
	public static String buildQuery(String url, Map params)
	{
		// A "?" after the first character selects "&"; a null or empty url, one without "?", or
		// one with "?" only at index 0 starts with "?". params must not be null.
		String query = TextUtils.isEmpty(url) ? "?" : url.indexOf("?") > 0 ? "&" : "?";
		for (Object obj : params.keySet()) {
			query = query + Uri.encode(String.valueOf(obj)) + "=" + Uri.encode((String)params.get(obj)) + "&";
		}
		// Drops the trailing "&"; with no entries only the lead character is left and it is
		// dropped too, giving "".
		return query.substring(0, query.length() - 1);
	}

	/**
	 * Joins cookies as name=value separated by ";" with no spaces, e.g. cookies a=1 and b=2 give
	 * "a=1;b=2"; an empty list gives "".
	 */
	public static String cookiesToString(List<Cookie> cookies)
	{
		StringBuffer sb = new StringBuffer();
		for (Cookie cookie : cookies)
		{
			sb.append(cookie.getName());
			sb.append("=");
			sb.append(cookie.getValue());
			sb.append(";");
		}
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	public static Header[] toHeaders(Map map)
	{
		// Sized from map.size() and filled in key iteration order; keys and values are cast to
		// String.
		Header[] headers = new BasicHeader[map.size()];
		int i = 0;
		for (Object obj : map.keySet()) {
			headers[(i++)] = new BasicHeader((String)obj, (String)map.get(obj));
		}
		return headers;
	}

	/**
	 * Defaults to UTF-8, a new client and signature true.
	 */
	public static HttpResult get(Context context, String url, Map headers, Map params) throws IOException
	{
		return get(context, url, headers, params, "UTF-8", true);
	}

	public static HttpResult get(Context context, String url, Map headers, Map params, String encoding, DefaultHttpClient client) throws IOException
	{
		return get(context, url, headers, params, encoding, client, true);
	}

	public static HttpResult get(Context context, String url, Map headers, Map params, String encoding, DefaultHttpClient client, boolean signature) throws IOException
	{
		if (params == null) {
			params = new HashMap();
		}
		if (signature) {
			ParamsHelper.appendParams(context, params);
		}
		// With an empty map buildQuery returns "" and url is unchanged; e.g. url "/p" with {a="b
		// c"} becomes "/p?a=b%20c".
		url = url + (params == null ? "" : buildQuery(url, params));
		HttpGet get = new HttpGet(url);
		if (headers == null) {
			headers = new HashMap();
		}
		addGzipHeader(headers);
		if (headers != null) {
			get.setHeaders(toHeaders(headers));
		}
		return execute(client, get);
	}

	/**
	 * Like the client-taking get, but creates a new client after ParamsHelper has been given the
	 * parameters.
	 */
	public static HttpResult get(Context context, String url, Map headers, Map params, String encoding, boolean signature) throws IOException
	{
		if (params == null) {
			params = new HashMap();
		}
		if (signature) {
			ParamsHelper.appendParams(context, params);
		}
		DefaultHttpClient client = new DefaultHttpClient();
		url = url + (params == null ? "" : buildQuery(url, params));
		HttpGet get = new HttpGet(url);
		if (headers == null) {
			headers = new HashMap();
		}
		addGzipHeader(headers);
		if (headers != null) {
			get.setHeaders(toHeaders(headers));
		}
		return execute(client, get);
	}

	/**
	 * Cookies sharing a name overwrite each other, so the last one in the list wins.
	 */
	public static Map cookiesToMap(List<Cookie> cookies)
	{
		Map map = new HashMap(cookies.size());
		for (Cookie cookie : cookies) {
			map.put(cookie.getName(), cookie.getValue());
		}
		return map;
	}

	/**
	 * Replaces any Accept-Encoding value already in the map; the map must accept put.
	 */
	public static void addGzipHeader(Map headers) {
		headers.put("Accept-Encoding", "gzip");
	}
}
