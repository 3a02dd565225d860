/*
 * Long codes written to GPS arrival records: UNKNOW to NODATA (0 to 4) grade how a report arrived,
 * and UNKNOWN to ZIP_ERROR (0 to 4) grade how its file was handled.
 */
package com.velrovel.cimiss.pasom.gps;

/**
 * @描述: GPS接收业务时序图
 * 
 */
public class GPS_TimingDiagram {
	/**
	 * 未知
	 */
	public final static long UNKNOW = 0;
	/**
	 * 正常
	 */
	public final static long NORMAL = 1;
	
	/**
	 * 可疑
	 */
	public final static long DOUBT = 2;
	
	/**
	 * 错误
	 */
	public final static long ERROR = 3;
	/**
	 * 当天无数据
	 */
	public final static long NODATA = 4;
	
	/**
	 * Gps返回码
	 */
	public final static long UNKNOWN = 0L;
	
	public final static long FORMAT_NORMAL = 1L;
	
	public final static long FORMAT_ERROR = 2L;
	
	public final static long PARSE_ERROR = 3L;
	
	public final static long ZIP_ERROR = 4L;
	
}
