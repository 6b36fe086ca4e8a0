/*
 * Reads the newest cached fix across the enabled location providers and returns its coordinates as
 * strings; it never asks for a new fix. A missing location service or a SecurityException becomes
 * BaiduLocationException, and having no cached fix at all gives null.
 */
package com.dalritra.android.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 取设备最近一次的定位结果（系统LocationManager中各个可用定位方式里最新的一个）。
 */
public class BaiduLocationUtil {

	public static class BaiduLocationException extends Exception {
		private static final long serialVersionUID = 1L;

		public BaiduLocationException(String message) {
			super(message);
		}
	}

	private Context mContext;

	public BaiduLocationUtil(Context context) {
		mContext = context;
	}

	/**
	 * 返回latitude与longitude两项；还没有任何定位结果时返回null。
	 *
	 * @throws BaiduLocationException 没有定位服务或没有定位权限
	 */
	public Map<String, String> getLastLocation() throws BaiduLocationException {
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			throw new BaiduLocationException("定位服务不可用");
		}
		Location last = null;
		try {
			// Only enabled providers are queried, so a disabled one is skipped even if it still
			// holds an old fix.
			List<String> providers = manager.getProviders(true);
			for (String provider : providers) {
				Location location = manager.getLastKnownLocation(provider);
				// Keeps the fix with the largest getTime, so a network fix one minute old beats a
				// GPS fix ten minutes old.
				if (location != null && (last == null || location.getTime() > last.getTime())) {
					last = location;
				}
			}
		} catch (SecurityException e) {
			throw new BaiduLocationException("没有定位权限");
		}
		if (last == null) {
			return null;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("latitude", String.valueOf(last.getLatitude()));
		map.put("longitude", String.valueOf(last.getLongitude()));
		return map;
	}
}
