// Stand-in for xUtils 2 (com.lidroid.xutils.http.ResponseInfo), written from its callers in the app:
// they read the response body from the public field result.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
