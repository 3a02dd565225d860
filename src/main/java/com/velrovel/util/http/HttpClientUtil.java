/*
 * Static helpers that fetch a page with GET, using a new HttpClient for each call and decoding the
 * body with a charset the caller chooses.
 */
package com.velrovel.util.http;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * commons-httpclient 3 的简单封装
 */
public class HttpClientUtil {

	public static HttpClient getHttpClient() {
		return new HttpClient();
	}

	public static GetMethod createGetMethod(String url, Map<String, String> headers) {
		GetMethod get = new GetMethod(url);
		if (headers != null) {
			for (Map.Entry<String, String> h : headers.entrySet()) {
				// setRequestHeader replaces any earlier header of the same name. A null map sends
				// no extra headers.
				get.setRequestHeader(h.getKey(), h.getValue());
			}
		}
		return get;
	}

	/**
	 * 按给定编码返回页面内容
	 */
	public static String getSource(String url, String charset, Map<String, String> headers) throws IOException {
		GetMethod get = createGetMethod(url, headers);
		try {
			int status = getHttpClient().executeMethod(get);
			// Any status other than 200 becomes an IOException that carries the status and the
			// URL.
			if (status != HttpStatus.SC_OK) {
				throw new IOException("HTTP " + status + ": " + url);
			}
			return new String(get.getResponseBody(), charset);
		} finally {
			// Runs after success and after failure alike, so the connection is always released.
			get.releaseConnection();
		}
	}
}
