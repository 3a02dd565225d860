package com.velrovel.cimiss.pasom.asm;

/**
 * @ClassName: ASM_TimingDiagram
 * @Description: asm数据流水监测图常量表
 */
public class ASM_TimingDiagram
{
	/**
	 * Default state with no assessment; the other codes run 1 to 4.
	 */
	public static final long UNKNOW = 0L;

	// 土壤正常
	public static final long NORMAL = 1L;

	// 土壤存疑
	public static final long DOUBT = 2L;

	// 土壤错误
	public static final long ERROR = 3L;

	// 土壤缺测
	public static final long NODATA = 4L;

}
