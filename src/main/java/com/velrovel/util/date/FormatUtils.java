/*
 * Turns raw observation fields, given as strings, into display strings: some are scaled by 0.1 and
 * printed with one decimal, some are checked digit codes passed through, and some are mapped to
 * Chinese labels. The methods do not call each other and keep no state apart from three shared
 * DecimalFormat instances. The format methods return an empty string for missing or unparsable
 * input. The lookup methods return null when nothing matches.
 */
package com.velrovel.util.date;

import java.text.DecimalFormat;

public class FormatUtils {

	/**
	 * The pattern "#0.0" always prints one decimal and at least one integer digit, so 0.05 prints
	 * as "0.1" or "0.0" by DecimalFormat's default HALF_EVEN rounding.
	 */
	static DecimalFormat wdFormatter = new DecimalFormat("#0.0");
	static DecimalFormat tempFormatter = new DecimalFormat("#0.0");
	static DecimalFormat pressFormatter = new DecimalFormat("#0.0");

	/**
	 * 格式水温
	 */
	public static String formatTemp(String src) {
		double temp = 0;
		// A null src throws NullPointerException here, unlike formatHumi, which returns "".
		if (src.equals(""))
			return "";
		try {
			// The stored value is an offset from 1000 in tenths, for example "985" gives 0.1 * 15
			// = 1.5, printed as "1.5".
			temp = 0.1 * (1000 - Float.parseFloat(src));
		} catch (Exception e) {
			return "";
		}
		return tempFormatter.format(temp);
	}

	/**
	 * 气温格式
	 */
	public static String formatAreaTemp(String src) {
		double temp = 0;
		if (src.equals(""))
			return "";
		try {
			temp = 0.1 * Float.parseFloat(src);
		} catch (Exception e) {
			return "";
		}
		return tempFormatter.format(temp);
	}

	/**
	 * 格式气压
	 */
	public static String formatPress(String src) {
		if (src.equals(""))
			return "";
		double press = 0;
		try {
			press = 0.1 * Float.parseFloat(src);
		} catch (Exception e) {
			return "";
		}
		return pressFormatter.format(press);
	}

	/**
	 * 格式化日照数据
	 */
	public static String formatSunshine(String src) {
		if (src.equals(""))
			return "";
		double srf = 0;
		try {
			// The emptiness test runs before trim, so an all-blank string reaches parseFloat,
			// fails, and returns "".
			srf = 0.1 * Float.parseFloat(src.trim());
		} catch (Exception e) {
			return "";
		}
		return pressFormatter.format(srf);
	}

	/**
	 * 格式湿度
	 */
	public static String formatHumi(String src) {
		if (src == null || src.length() == 0)
			return "";
		// This truncates rather than rounds, so "85.6" gives "85". The text before the dot is not
		// checked for digits, and ".5" (dot at index 0) falls through to the digit check and
		// yields "".
		if (src.indexOf(".") > 0) {
			return src.substring(0, src.indexOf("."));
		} else {
			if (src.matches("[0-9]+"))
				return src;
			else
				return "";
		}
	}

	/**
	 * 格式化能见度
	 */
	public static String formatVisible(String src) {
		// A value of slashes marks a missing reading. The digit check below would reject it
		// anyway.
		if (src == null || src.length() == 0 || src.equals("/////"))
			return "";
		if (src.matches("[0-9]+"))
			return src;
		else
			return "";
	}

	/**
	 * 根据数据，生成现在天气
	 */
	public static String formatWeaCode(String src) {
		// "00" is treated as no weather and yields "" rather than the code.
		if (src == null || src.length() == 0 || src.equals("//")
				|| src.equals("00"))
			return "";
		if (src.matches("[0-9]+"))
			return src;
		else
			return "";
	}

	/**
	 * 积雪深度，原始值以 0.1 为单位
	 */
	public static String formatSnowDeep(String src) {
		// A reading of all zeros yields "". A shorter zero such as "0" still formats as "0.0", and
		// "0125" gives 12.5.
		if (src == null || src.length() == 0 || src.equals("////")
				|| src.equals("0000"))
			return "";
		if (src.matches("[0-9]+")) {
			try {
				return tempFormatter.format(0.1 * Float.parseFloat(src));
			} catch (Exception e) {
				return "";
			}
		} else
			return "";
	}

	public static String formatIceLine(String src) {
		if (src == null || src.length() == 0 || src.equals("///")
				|| src.equals("000"))
			return "";
		// Only pure digit strings pass, and they are returned unscaled.
		if (src.matches("[0-9]+")) {
			return src;
		} else
			return "";
	}

	/**
	 * 格式风速
	 */
	public static String formatWindV(String src) {
		if (src.equals(""))
			return "";
		double w = 0;
		try {
			// The stored value is in tenths, so "35" gives "3.5".
			w = 0.1 * Float.parseFloat(src);
		} catch (Exception e) {
			return "";
		}
		return wdFormatter.format(w);
	}

	/**
	 * 天气现象编码转文字描述，未知编码返回 null
	 */
	public static String formatRealWeaDesc(String code) {
		String rec = null;
		// Codes must match exactly as two-character strings, so "1" does not match "01". A null
		// code throws NullPointerException.
		if (code.equals("01")) {
			rec = "露";
		} else if (code.equals("02")) {
			rec = "霜";
		} else if (code.equals("03")) {
			rec = "结冰";
		} else if (code.equals("04")) {
			rec = "烟幕";
		} else if (code.equals("05")) {
			rec = "霾";
		} else if (code.equals("06")) {
			rec = "浮尘";
		} else if (code.equals("07")) {
			rec = "扬沙";
		} else if (code.equals("08")) {
			rec = "尘卷风";
		} else if (code.equals("10")) {
			rec = "轻雾";
		} else if (code.equals("13")) {
			rec = "闪电";
		} else if (code.equals("14")) {
			rec = "极光";
		} else if (code.equals("15")) {
			rec = "大风";
		} else if (code.equals("16")) {
			rec = "积雪";
		} else if (code.equals("17")) {
			rec = "雷暴";
		} else if (code.equals("18")) {
			rec = "飑";
		} else if (code.equals("19")) {
			rec = "龙卷";
		} else if (code.equals("31")) {
			rec = "沙尘暴";
		} else if (code.equals("38")) {
			rec = "吹雪";
		} else if (code.equals("39")) {
			rec = "雪暴";
		} else if (code.equals("42")) {
			rec = "雾";
		} else if (code.equals("48")) {
			rec = "雾凇";
		} else if (code.equals("50")) {
			rec = "毛毛雨";
		} else if (code.equals("56")) {
			rec = "雨凇";
		} else if (code.equals("60")) {
			rec = "雨";
		} else if (code.equals("68")) {
			rec = "雨夹雪";
		} else if (code.equals("70")) {
			rec = "雪";
		} else if (code.equals("76")) {
			rec = "冰针";
		} else if (code.equals("77")) {
			rec = "米雪";
		} else if (code.equals("79")) {
			rec = "冰粒";
		} else if (code.equals("80")) {
			rec = "阵雨";
		} else if (code.equals("83")) {
			rec = "阵性雨夹雪";
		} else if (code.equals("85")) {
			rec = "阵雪";
		} else if (code.equals("87")) {
			rec = "霰";
		} else if (code.equals("89")) {
			rec = "冰雹";
		}

		return rec;
	}

	/**
	 * 风向角度（度）转风向名称
	 */
	public String getWindRect(float Rect) {
		String rect = null;
		// Each band covers 45 degrees centred on a compass point, with the upper edge inclusive.
		// For example, 200 falls in (157.5, 202.5] and gives 南风. Negative values, values of 360 or
		// more, and NaN return null.
		if (Rect >= 0 && Rect <= 22.5) {
			rect = "北风";// N
		} else if (Rect > 22.5 && Rect <= 67.5) {
			rect = "东北风";// NE
		} else if (Rect > 67.5 && Rect <= 112.5) {
			rect = "东风";// E
		} else if (Rect > 112.5 && Rect <= 157.5) {
			rect = "东南风";// SE
		} else if (Rect > 157.5 && Rect <= 202.5) {
			rect = "南风";// S
		} else if (Rect > 202.5 && Rect <= 247.5) {
			rect = "西南风";// SW
		} else if (Rect > 247.5 && Rect <= 292.5) {
			rect = "西风";// W
		} else if (Rect > 292.5 && Rect <= 337.5) {
			rect = "西北风";// NW
		} else if (Rect > 337.5 && Rect < 360) {
			rect = "北风";// N
		}
		return rect;
	}

	/**
	 * 风速（m/s）转风力等级
	 */
	public String getWindValue(float Value) {
		String value = null;
		// Bands run from the lower bound (exclusive) to the upper bound (inclusive), so 6.0 falls
		// in (5.4, 7.9] and gives 4级. Values below 0 or above 36.9 return null.
		if (Value >= 0 && Value <= 0.2f) {
			value = "静风";
		} else if (Value > 0.2f && Value <= 1.5f) {
			value = "1级";
		} else if (Value > 1.5f && Value <= 3.3f) {
			value = "2级";
		} else if (Value > 3.3f && Value <= 5.4f) {
			value = "3级";
		} else if (Value > 5.4f && Value <= 7.9f) {
			value = "4级";
		} else if (Value > 7.9f && Value <= 10.7f) {
			value = "5级";
		} else if (Value > 10.7f && Value <= 13.8f) {
			value = "6级";
		} else if (Value > 13.8f && Value <= 17.1f) {
			value = "7级";
		} else if (Value > 17.1f && Value <= 20.7f) {
			value = "8级";
		} else if (Value > 20.7f && Value <= 24.4f) {
			value = "9级";
		} else if (Value > 24.4f && Value <= 28.4f) {
			value = "10级";
		} else if (Value > 28.4f && Value <= 32.6f) {
			value = "11级";
		} else if (Value > 32.6f && Value <= 36.9f) {
			value = "12级";
		}
		return value;
	}

	/**
	 * 根据风浪等级求浪高
	 */
	public static String getwaveHeight(String windL) {
		String rec = null;
		// Only these exact range strings are recognised. Anything else returns null, and a null
		// argument throws NullPointerException.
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
