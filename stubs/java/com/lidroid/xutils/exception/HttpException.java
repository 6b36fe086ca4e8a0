// Stand-in for xUtils 2 (com.lidroid.xutils.exception.HttpException), written from its callers in
// the app: the failure HttpUtils hands to RequestCallBack.onFailure (an error status or an I/O error).
package com.lidroid.xutils.exception;

/**
 * Carries no exception code, unlike xUtils.
 */
public class HttpException extends Exception {

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
