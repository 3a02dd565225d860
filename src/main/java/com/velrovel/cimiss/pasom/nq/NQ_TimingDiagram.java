package com.velrovel.cimiss.pasom.nq;

/**
 * 自动站到报时效图
 * @FileName NQ_TimingDiagram.java
 */
public class NQ_TimingDiagram {
	
	/**
	 * NQ到报状态
	 */
	//未知
	public static final long UNKNOW = 0l;
	//正常
	public static final long NORMAL = 1l;
	//可疑
	public static final long DOUBT = 2l;
	//错误
	public static final long ERROR = 3l;
	//没有数据
	public static final long NODATA = 4l;
	
	/**
	 * NQ编码状态
	 */
	//未知
	public static final long UNKNOWN = 0l;
	//格式编码正常
	public static final long FORMAT_NORMAL = 1l;
	//格式编码错误
	public static final long FORMAT_ERROR = 2l;
	//解码错误
	public static final long PARSE_ERROR = 3l;
	//压缩数据不完整
	public static final long ZIP_ERROR = 4l;

}
