/*
 * Posts one error report as form fields to a given URL. The method is synchronized on the class,
 * so concurrent callers send one at a time.
 */
package com.dalritra.android.debug;

import com.dalritra.android.util.HttpUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class MeLogSender {

	public synchronized static void sendError(String meErrorSendUrl,
			String pkg, String account, String version, String content) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("appKey", pkg);
		data.put("phone", account);
		data.put("v", version);
		data.put("content", content);
		// Encoding and network failures are printed and swallowed, so callers never see them.
		try {
			HttpUtil.postMsg(HttpUtil.getData(data), meErrorSendUrl);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			data.clear();
		}
	}

}
