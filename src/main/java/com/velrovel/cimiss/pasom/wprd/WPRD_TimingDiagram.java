/*
 * Long codes for the wind profiler timing diagram: the DETAIL_ values 0 to 7 classify the status
 * and product pair in detail, NORMAL, DOUBT and NODATA give the coarse class, and 9999 is written
 * to product rows.
 */
package com.velrovel.cimiss.pasom.wprd;

public class WPRD_TimingDiagram {

	// 详细分类
	/** 未知 */
	public static final long UNKNOW = 0;
	/** 正常 */
	public static final long DETAIL_NORMAL = 1;
	/** 状态到达、产品缺失 */
	public static final long DETAIL_ST_PE = 2;
	/** 状态缺失、产品到达 */
	public static final long DETAIL_SE_PT = 3;
	/** 状态可疑、产品到达 */
	public static final long DETAIL_SD_PT = 4;
	/** 状态可疑，产品缺失 */
	public static final long DETAIL_SD_PE = 5;
	/** 状态，产品均缺失 */
	public static final long DETAIL_NODATA = 6;
	/** 非观测时次 */
	public static final long DETAIL_NOTOBSERVE = 7;

	// 时序图分类
	/** 正常 */
	public static final long NORMAL = 1;
	/** 可疑 */
	public static final long DOUBT = 2;
	/** 无数据 */
	public static final long NODATA = 3;
	/** 不使用 */
	public static final long NOT_USEFUL = 9999;

}
