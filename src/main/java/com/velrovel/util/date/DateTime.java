package com.velrovel.util.date;

import java.util.Date;

public class DateTime {

	/**
	 * Parses value with pattern; a value that does not parse throws IllegalArgumentException.
	 */
	public static Date getTime(String pattern, String value) {
		return DateUtils.getDate(value, pattern);
	}

	public static String toString(Date date, String pattern) {
		return DateUtils.format(date, pattern);
	}
}
