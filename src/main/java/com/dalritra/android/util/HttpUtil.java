/*
 * Sends blocking GET or form POST requests: open applies the timeouts and turns off caches, the
 * public method sets the verb and any body, and readBody turns a 2xx reply into a UTF-8 string.
 * Every connection is disconnected in a finally block, and getData builds the form body that
 * postMsg sends.
 */
package com.dalritra.android.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * HTTP请求工具：GET与表单POST，返回应答正文（UTF-8），应答码不是2xx时返回null。
 */
public class HttpUtil {

	private static final String CHARSET = "UTF-8";
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	public static String getMsg(String url) throws IOException {
		HttpURLConnection conn = open(url);
		try {
			conn.setRequestMethod("GET");
			return readBody(conn);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 注意参数顺序：先是表单正文（application/x-www-form-urlencoded），后是地址。
	 */
	public static String postMsg(String data, String url) throws IOException {
		HttpURLConnection conn = open(url);
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			// A null body is sent as an empty one; the length is the UTF-8 byte count, so each
			// Chinese character adds three bytes.
			byte[] body = (data == null ? "" : data).getBytes(CHARSET);
			// Fixed-length streaming sends the body without buffering it first and has to be set
			// before getOutputStream.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			return readBody(conn);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 拼成"k1=v1&k2=v2"，值按UTF-8做URL编码，null值作为空串。
	 */
	public static String getData(Map<String, String> data) throws UnsupportedEncodingException {
		// Keys are appended as they are and only values are encoded: {a=1, b=null} gives "a=1&b="
		// in the map's iteration order, and an empty map gives an empty string.
		StringBuilder sb = new StringBuilder();
		Iterator<Map.Entry<String, String>> ite = data.entrySet().iterator();
		while (ite.hasNext()) {
			Map.Entry<String, String> entry = ite.next();
			if (sb.length() > 0) {
				sb.append('&');
			}
			String value = entry.getValue();
			sb.append(entry.getKey()).append('=').append(URLEncoder.encode(value == null ? "" : value, CHARSET));
		}
		return sb.toString();
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		return conn;
	}

	private static String readBody(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		// Checked first because getInputStream throws an IOException for 4xx and 5xx replies; any
		// non-2xx reply yields null without its body being read.
		if (code < 200 || code >= 300) {
			return null;
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return new String(out.toByteArray(), CHARSET);
		} finally {
			in.close();
		}
	}
}
