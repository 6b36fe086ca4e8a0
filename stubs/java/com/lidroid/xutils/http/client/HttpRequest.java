// Stand-in for xUtils 2 (com.lidroid.xutils.http.client.HttpRequest), written from its callers in
// the app: only the method POST is used.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		POST
	}
}
