package com.velrovel.util.date;

public class FormatUtils1 {

	/**
	 * 根据风浪等级求浪高
	 */
	public static String getwaveHeight(String windL) {
		String rec = null;
		// Exact match on the level range text; other values give null and null input throws.
		if (windL.equals("3-4")) {
			rec = "1.2-1.5";
		} else if (windL.equals("4-5")) {
			rec = "1.5-1.8";
		} else if (windL.equals("5-6")) {
			rec = "1.8-2.2";
		} else if (windL.equals("6-7")) {
			rec = "2.2-3.2";
		} else if (windL.equals("7-8")) {
			rec = "3.2-4.5";
		} else if (windL.equals("8-9")) {
			rec = "4.5-5.5";
		}
		return rec;
	}

}
