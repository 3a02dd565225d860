/*
 * Report type codes are kept as strings so leading zeros survive, since "011" as a number would be
 * 11. Most are three digits. Radar product codes add a two-digit suffix to CINRAD_PRODUCT, so
 * "08305" is "083" plus "05". Atmospheric-composition codes start with "A".
 */
package com.velrovel.cimiss.pasom;

public class ArrivalReportType {
    //自动站报表
	public static final String NAWS_HOUR = "011";
	
	public static final String RAWS_HOUR = "031";
	
	public static final String ASM_HOUR = "041";
	
	public static final String WIND_1M = "051";
	
	public static final String WIND_10M = "052";
	
	public static final String FLASH_MINUTE = "061";
	
	public static final String GPS_HOUR = "071";
	
	public static final String NQ_HOUR = "171";
	
	public static final String CINRAD_STATUS = "081";
	
	public static final String CINRAD_PRODUCT = "083";
	
	/**
	 * Each product code is "083" followed by its own suffix, from 01 through 17 at HSR. A prefix
	 * test on "083" matches all of them and CINRAD_PRODUCT itself.
	 */
	public static final String CINRAD_PRODUCT_R = "08301";
	
	public static final String CINRAD_PRODUCT_V = "08302";
	
	public static final String CINRAD_PRODUCT_CR = "08303";
	
	public static final String CINRAD_PRODUCT_ET = "08304";
	
	public static final String CINRAD_PRODUCT_OHP = "08305";
	
	public static final String CINRAD_PRODUCT_STP = "08306";
	
	public static final String CINRAD_PRODUCT_THP = "08307";
	
	public static final String CINRAD_PRODUCT_STI = "08308";
	
	public static final String CINRAD_PRODUCT_CAR = "08309";
	
	public static final String CINRAD_PRODUCT_M = "08310";
	
	public static final String CINRAD_PRODUCT_VWP = "08311";
	
	public static final String CINRAD_PRODUCT_WER = "08312";
	
	public static final String CINRAD_PRODUCT_CAP = "08313";
	
	public static final String CINRAD_PRODUCT_VIL = "08314";
	
	public static final String CINRAD_PRODUCT_SRM = "08315";
	
	public static final String CINRAD_PRODUCT_TVS = "08316";
	
	public static final String CINRAD_PRODUCT_HSR = "08317";
	//大气成分报表
	public static final String ATCO_PM25 = "A0102";
	
	public static final String PMMUL = "A0104";
	
	public static final String LRADAR_STATUS = "091";
	
	public static final String LRADAR_ELEC = "094";
	
	public static final String WPRD_STATUS = "101";
	
	public static final String WPRD_PRODUCT = "102";
	
	public static final String ATNI_HOUR = "103";
}
