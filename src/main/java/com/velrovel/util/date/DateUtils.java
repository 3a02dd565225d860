package com.velrovel.util.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具: formats, parsing and day/hour/second arithmetic in the JVM's time zone (Beijing).
 * A string that does not parse throws IllegalArgumentException.
 */
public class DateUtils {

	private static final String[] WEEK_DAYS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/**
	 * 当前日期, yyyy-MM-dd
	 */
	public static String getCurrentDate() {
		return getCurrentDate("yyyy-MM-dd");
	}

	public static String getCurrentDate(String pattern) {
		return format(new Date(), pattern);
	}

	/**
	 * 当前时间, yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrentSFMDate() {
		return getCurrentDate("yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 当前日期, yyyyMMdd
	 */
	public static String getYYYYMMDDDate() {
		return getCurrentDate("yyyyMMdd");
	}

	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Parses the leading part of str that matches pattern; text after it is ignored.
	 */
	public static Date getDate(String str, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(str);
		} catch (ParseException e) {
			throw new IllegalArgumentException("日期格式错误: " + str + " (" + pattern + ")", e);
		}
	}

	public static Date toDate(String str, String pattern) {
		return getDate(str, pattern);
	}

	private static Date add(Date date, int field, int amount) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(field, amount);
		return c.getTime();
	}

	/**
	 * date 加 hours 小时, 返回 yyyy-MM-dd HH:mm:ss
	 */
	public static String getDateHourAdd(Date date, int hours) {
		return format(add(date, Calendar.HOUR_OF_DAY, hours), "yyyy-MM-dd HH:mm:ss");
	}

	public static Date getDateDayAdd(Date date, int days) {
		return add(date, Calendar.DAY_OF_MONTH, days);
	}

	/**
	 * date (yyyy-MM-dd) 加 days 天后是几号: "2017-06-30", 1 gives "1" (no leading zero).
	 */
	public static String getDateDayAdd(String date, int days) {
		Calendar c = Calendar.getInstance();
		c.setTime(getDateDayAdd(getDate(date, "yyyy-MM-dd"), days));
		return String.valueOf(c.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * date (yyyy-MM-dd) 加 days 天, 返回 yyyy-MM-dd
	 */
	public static String getDateDayDiff(String date, int days) {
		return format(getDateDayAdd(getDate(date, "yyyy-MM-dd"), days), "yyyy-MM-dd");
	}

	public static Date getDateSecondAdd(Date date, int seconds) {
		return add(date, Calendar.SECOND, seconds);
	}

	/**
	 * 相差天数 to - from; both are read as yyyy-MM-dd, any time part after the date is ignored.
	 */
	public static int daysBetween(String from, String to) {
		long diff = getDate(to, "yyyy-MM-dd").getTime() - getDate(from, "yyyy-MM-dd").getTime();
		return (int) Math.round(diff / (24 * 60 * 60 * 1000.0));
	}

	/**
	 * 星期几, e.g. 星期四
	 */
	public static String getWeekOfDate(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return WEEK_DAYS[c.get(Calendar.DAY_OF_WEEK) - 1];
	}
}
