package com.velrovel.cimiss.pasom.atco;

/**
 * 大气成分时序图状态
 */
public class ATCO_TimingDiagram {
	
	
	/**
	 * 未知
	 */
	public static final long UNKNOW = 0L;

	/**
	 * 正常
	 */
	public static final long NORMAL = 1L;

	/**
	 * 可疑
	 */
	public static final long DOUBT = 2L;

	/**
	 * 错误
	 */
	public static final long ERROR = 3L;

	/**
	 * 无数据
	 */
	public static final long NODATA = 4L;

}
