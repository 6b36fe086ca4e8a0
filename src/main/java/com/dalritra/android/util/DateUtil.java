/*
 * Formats and parses times with SimpleDateFormat in the China locale, creating a new formatter on
 * every call, and picks a shorter display pattern for times close to now.
 */
package com.dalritra.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化工具。NOW_DATE会出现在文件名中，因此不含'/'与':'。
 */
public class DateUtil {

	public static final String NOW_TIME = "yyyy-MM-dd HH:mm:ss";
	public static final String NOW_DATE = "yyyy-MM-dd";

	/**
	 * 当前时间按pattern格式化。
	 */
	public static String getDateString(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}

	/**
	 * 解析失败或为null时返回null。
	 */
	public static Date stringToDate(String time, String pattern) {
		if (time == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(time);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 消息时间的显示形式：当天只显示"HH:mm"，当年显示"MM-dd HH:mm"，更早显示"yyyy-MM-dd HH:mm"；
	 * 无法解析时原样返回。
	 */
	public static String getImageDateStr(String time, String pattern) {
		Date date = stringToDate(time, pattern);
		if (date == null) {
			return time;
		}
		Calendar now = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		String show;
		// Year is compared first, so a time on the same day of year in an earlier year still shows
		// the full date; only a match on both year and day of year yields HH:mm.
		if (c.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
			show = "yyyy-MM-dd HH:mm";
		} else if (c.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
			show = "MM-dd HH:mm";
		} else {
			show = "HH:mm";
		}
		return new SimpleDateFormat(show, Locale.CHINA).format(date);
	}
}
