/*
 * Data quality status codes and a rule that keeps the more serious of two.
 */
package com.velrovel.cimiss.pasom;

public class DataStatus {

	public static final int UNKNOWN = 0;

	public static final int NORMAL = 1;

	public static final int LACK = 2;

	public static final int EXCEED = 3;

	public static final int MISTAKE = 4;

	public static final int NOT_OBSERVING = 5;

	public static final int NOT_ANALYSIS = 6;

	public static final int NIL = 8;

	/**
	 * 数据没上传到库中
	 */
	public static final long NOT_USEFUL = 9999;

	/**
	 * Precedence is LACK, then EXCEED, then MISTAKE, then NORMAL. For example, old 3 with new 4
	 * gives 3, and old 4 with new 2 gives 2. A null side yields the other, and any other old value
	 * is replaced by newStatus.
	 */
	public static Long getHigherStatus(Long oldStatus, Long newStatus) {
		if (oldStatus == null)
			return newStatus;
		if (newStatus == null)
			return oldStatus;
		switch (oldStatus.intValue()) {
		case NORMAL:
			if (newStatus == LACK || newStatus == EXCEED || newStatus == MISTAKE)
				return newStatus;
			return oldStatus;
		case LACK:
			return oldStatus;
		case EXCEED:
			if (newStatus == LACK)
				return newStatus;
			return oldStatus;
		case MISTAKE:
			if (newStatus == LACK || newStatus == EXCEED)
				return newStatus;
			return oldStatus;
		default:
			return newStatus;
		}
	}
}
