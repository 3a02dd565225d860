package com.velrovel.cimiss.pasom;

/**
 * 站类
 */
public class StationType {

	//国家
	public final static String NATIONAL_AUTO_STATION = "01"; // 自动站
	/**
	 * Codes are compared as text with station_type, so keep the leading zeros. "031" is a separate
	 * code of its own and does not fall under "03".
	 */
	public final static String NOBODY_AUTO_STATION = "02"; // 无人站
	public final static String DISTRICT_AUTO_STATION = "03"; // 区域站
	public final static String MOBILE_AUTO_STATION = "031"; // 机动站
	public final static String ASM_STATION = "04"; // 人工站
	public final static String WIND_STATION = "05"; // 测风站
	public final static String FLASH_STATION = "06"; // 闪电仪站
	public final static String GPS_STATION = "07"; // GPS站
	public final static String CINRAD_STATION = "08"; // 多普勒天气雷达
	public final static String LRADAR_STATION = "09"; // 测雨雷达
	public final static String WPRD_STATION = "10"; // 风廓线雷达
	public final static String ATCO_STATION = "11"; // 大气成分站
	public final static String URP_STATION = "12"; // 城市综合气象站
	public final static String ATNI_STATION = "13"; // 天气现象捕捉仪站
	public final static String LOCAL_STATION = "99"; // local

	//农气
	public final static String NQ_STATION = "17"; // 农气站
}
