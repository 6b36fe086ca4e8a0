// Stand-in for xUtils 2 (com.lidroid.xutils.HttpUtils), written from its callers in the app:
// a real HTTP request over java.net.HttpURLConnection (so the JVM's proxy setting applies) on a
// background thread, with the callback posted to the main looper.
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

public class HttpUtils {

	private static final int TIMEOUT = 15000;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public void send(HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	public void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		// Each request gets a new thread here, whereas xUtils 2 runs requests on a shared thread
		// pool; the callback is still posted to the main looper in both.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Runnable result;
				try {
					final String body = request(method, url, params);
					result = new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<String>(body));
						}
					};
				} catch (final HttpException e) {
					result = new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, e.getMessage());
						}
					};
				}
				handler.post(result);
			}
		}).start();
	}

	private static String request(HttpMethod method, String url, RequestParams params) throws HttpException {
		HttpURLConnection conn = null;
		try {
			byte[] form = (params == null ? "" : params.toFormBody()).getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method.name());
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(form.length);
			OutputStream out = conn.getOutputStream();
			out.write(form);
			out.close();
			int status = conn.getResponseCode();
			if (status >= 300) {
				throw new HttpException(status + " " + conn.getResponseMessage(), null);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return new String(bytes.toByteArray(), "UTF-8");
		} catch (IOException e) {
			throw new HttpException(String.valueOf(e), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
