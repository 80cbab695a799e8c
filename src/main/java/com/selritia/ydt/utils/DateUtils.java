/*
 * Formats and parses dates with the app's fixed patterns in Locale.US, so digits stay ASCII on
 * every device locale. Each call builds its own SimpleDateFormat, so no formatter instance is
 * shared between threads.
 */
package com.selritia.ydt.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类。日期格式 yyyy-MM-dd（日志和崩溃文件按它命名并比较），日期时间格式 yyyy-MM-dd HH:mm:ss
 */
public class DateUtils {

	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static SimpleDateFormat format(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US);
	}

	public static String getToday() {
		return getOtherDay(0);
	}

	/**
	 * @param offset 相对今天的天数，负数为以前
	 */
	public static String getOtherDay(int offset) {
		Calendar calendar = Calendar.getInstance();
		// Calendar.add carries across month and year boundaries, e.g. offset -1 on Jan 1 gives Dec
		// 31 of the previous year.
		calendar.add(Calendar.DAY_OF_MONTH, offset);
		return getDateFormat(calendar.getTime());
	}

	public static String getDateFormat(Date date) {
		return format(DATE_FORMAT).format(date);
	}

	public static String getDateTimeFromMillis(long millis) {
		return format(DATE_TIME_FORMAT).format(new Date(millis));
	}

	/**
	 * 文件名可用的时间（不含冒号）
	 */
	public static String getFileNameTimeFormat(Date date) {
		// For example 14:05:09 becomes "14-05-09".
		return format("HH-mm-ss").format(date);
	}

	public static String getDefaultTimeMilliFormat(Date date) {
		return format("yyyy-MM-dd HH:mm:ss.SSS").format(date);
	}

	/**
	 * 解析日期，格式不对时返回 null
	 */
	public static Date getDateByDateFormat(String text) {
		return parse(DATE_FORMAT, text);
	}

	public static Date getDateByDateTimeFormat(String text) {
		return parse(DATE_TIME_FORMAT, text);
	}

	private static Date parse(String pattern, String text) {
		if (text == null) {
			return null;
		}
		try {
			// The formatter is lenient by default and parses only a leading match, so "2020-13-01"
			// gives 2021-01-01 and "2020-01-02abc" gives Jan 2 rather than null.
			return format(pattern).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}
}
