/*
 * Adds query parameters to a URL string. getUrl2 appends data after "&" when the URL already has
 * "?", otherwise after "?"; getUrl puts token=value first in the query. A blank URL comes back
 * unchanged.
 */
package com.dalritra.android.util;

import com.dalritra.android.debug.DebugUtil;

public class TokenUtil {

	public static final String getUrl2(String url, String data) {
		DebugUtil.e("TokenUtil getUrl " + url);
		if(StringUtils.isBlank(url)) {
			return url;
		}else {
			if(StringUtils.contains(url, "?")) {
				return url + "&" + data;
			}else {
				return url + "?" + data;
			}
			
		}
	}
	
	public static final String getUrl(String url, String token){
		DebugUtil.e("TokenUtil getUrl " + url);
		if(StringUtils.isBlank(url)) {
			return url;
		}else {
			if(StringUtils.contains(url, "?")) {
				// The limit of 2 splits only at the first "?", so "a?b?c" with token T becomes
				// "a?token=T&b?c", keeping any later "?" and "#" text intact.
				String[] s = url.split("[?]", 2);
				for(int i=0; i<s.length; i++) {
					DebugUtil.e("TokenUtil s " + i + "  " + s[i]);
				}
				
				return s[0] + "?token=" + token + "&" + s[1];
			}else {
				return url + "?token=" + token;
			}
			
		}
	}

	/**
	 * Prints the result of getUrl for a sample URL that contains two "?" characters and a "#"
	 * part.
	 */
	public static void main(String args[]) {
		String url = getUrl("http://203.0.113.10:8888/uflow/m/uflow5.jsp?url=/uflow/m/views/process/handleProcess.jsp?processId=96929&taskId=96936#view", "aaaaaaaaaa");
		System.out.println(url);
	}
}
