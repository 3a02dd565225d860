/*
 * Base of a Quartz collection job. execute builds a fresh Db and copies settings from the job's
 * JobDataMap into the protected fields. transfer then runs the subclass hooks onStart, onGet and
 * onStop in that order. setParams fills most of the same fields directly, for callers that run
 * transfer without Quartz.
 */
package com.velrovel.cimiss;

import com.hifly.db.Db;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;

/**
 * As a StatefulJob, executions of the same job do not overlap, and changes to its JobDataMap are
 * kept between runs.
 */
public abstract class CimissTransfer implements StatefulJob {
	private static Log log = LogFactory.getLog(CimissTransfer.class);
	protected Db db;
	// 采集源ID
	protected long fid;
	/**
	 * finfoId, finterval and fhandler are set only through setParams, while fcompareTime,
	 * fremoteIp and ftimeDir are set only through execute.
	 */
	protected long finfoId;
	// 表名
	protected String ftableName;
	// 采集任务名称
	protected String ftaskName;
	// 采集协议
	protected String fprotocal;
	// 采集间隔
	protected String finterval;
	// 远程地址
	protected String faddress;
	// 本地地址
	protected String fnativeAddress;
	// 用户名
	protected String fauthName;
	// 密码
	protected String fauthPass;
	// 正则过滤
	protected String fregExp;
	// 处理器类
	protected String fhandler;
	// 是否迭代目录
	protected String fIsIteDir;
	// 启用/停用
	protected String fonOff;
	// 解析类名
	protected String fparserClass;
	// 数据转换类名
	protected String fconvert;
	//更新时间
	protected String fupdatetime;
	// 远程Ip
	protected String fremoteIp;
	// 背景时间路径遍历
	protected String ftimeDir;
	// 背景时间和数据时间比较
	protected String fcompareTime;

	@Override
	public void execute(JobExecutionContext ctx) throws JobExecutionException {
		JobDetail job = ctx.getJobDetail();
		// 设置数据源
		this.setDb(new Db());
		// srcId must be stored as a Long: a missing entry makes the unboxing throw
		// NullPointerException, and another type throws ClassCastException. The String casts below
		// also throw on a wrong type, but a missing key gives null.
		this.fid = (Long) job.getJobDataMap().get("srcId");
		this.ftaskName = (String) job.getJobDataMap().get("taskName");
		this.fprotocal = (String) job.getJobDataMap().get("protocol");
		this.faddress = (String) job.getJobDataMap().get("address");
		this.fnativeAddress = (String) job.getJobDataMap().get("nativeAddress");
		this.fauthName = (String) job.getJobDataMap().get("authName");
		this.fauthPass = (String) job.getJobDataMap().get("authPass");
		this.fupdatetime = (String) job.getJobDataMap().get("updatetime");
		this.fregExp = (String) job.getJobDataMap().get("regExp");
		this.fIsIteDir = (String)job.getJobDataMap().get("isIteDir");
		this.fonOff = job.getJobDataMap().getString("onOff");
		this.fparserClass = (String)job.getJobDataMap().get("parser");
		this.fconvert = (String)job.getJobDataMap().get("convert");
		this.ftableName = (String)job.getJobDataMap().get("tableName");
		this.fcompareTime = (String)job.getJobDataMap().get("compareTime");
		this.fremoteIp = (String) job.getJobDataMap().get("remoteIp");
		this.ftimeDir = (String)job.getJobDataMap().get("timeDir");
		this.transfer();
	}

	/**
	 * 采集数据传输
	 */
	public void transfer() {
		// With no try/finally, an exception from onStart or onGet skips onStop and propagates out
		// of execute.
		this.onStart(); // 开始前操作，如远程连接等等
		this.onGet(); // 获取资源
		this.onStop(); // 结束后操作，如关闭连接等等
	}

	/**
	 * 设置数据源
	 * 
	 * @param db
	 */
	public void setDb(Db db) {
		this.db = db;
	}

	/**
	 * 开始传输前的操作
	 * 
	 */
	public abstract void onStart();

	/**
	 * 开始传输获取数据
	 * 
	 */
	public abstract void onGet();

	/**
	 * 结束传输
	 * 
	 */
	public abstract void onStop();

	/**
	 * Leaves db, fcompareTime, fremoteIp and ftimeDir untouched, so call setDb separately before
	 * transfer.
	 */
	public void setParams(long fid, 
						long finfoId,
						String ftaskName,
						String ftableName,
						String fprotocal, 
						String finterval, 
						String faddress,
						String fnativeAddress, 
						String fauthName,
						String fauthPass, 
						String fregExp, 
						String fhandler,
						String fIsIteDir, 
						String fonOff, 
						String fparserClass, 
						String fconvert, 
						String fupdatetime) {
		this.fid = fid;
		this.finfoId = finfoId;
		this.ftaskName = ftaskName;
		this.ftableName = ftableName;
		this.fprotocal = fprotocal;
		this.finterval = finterval;
		this.faddress = faddress;
		this.fnativeAddress = fnativeAddress;
		this.fauthName = fauthName;
		this.fauthPass = fauthPass;
		this.fregExp = fregExp;
		this.fhandler = fhandler;
		this.fIsIteDir = fIsIteDir;
		this.fonOff = fonOff;
		this.fparserClass = fparserClass;
		this.fconvert = fconvert;
		this.fupdatetime = fupdatetime;
	}
}
