/*
 * Base for Quartz collection jobs: execute creates a fresh Db, copies the task settings from the
 * job's data map into the protected fields, then calls transfer, which runs the subclass hooks
 * onStart, onGet and onStop in that order. As a StatefulJob, it is not run concurrently by Quartz
 * for the same job detail. setParams fills most of the same fields directly, for use outside the
 * scheduler.
 */
package com.velrovel.http;

import com.hifly.db.Db;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;

/**
 * HTTP采集(传输)抽象类
 *
 */
public abstract class HttpTransfer implements StatefulJob{
	
	private static Log log = LogFactory.getLog(HttpTransfer.class);
	
	/**
	 * 数据处理所使用的数据库保存类
	 */
	protected Db db;
	
	/**
	 * 采集任务的id
	 */
	protected long fid;

	/**
	 * 数据源id
	 */

	protected long finfoId;
	/**
	 * 采集任务的名字
	 */
	protected String ftaskName;
	/**
	 * 需要入库的表的名字
	 */
	protected String ftableName;
	
	/**
	 * 采集任务的采集方式
	 */
	protected String fprotocal;
	
	/**
	 * 采集任务的采集间隔
	 */
	protected String finterval;
	
	/**
	 * 采集任务的远程地址
	 */
	protected String faddress;
	
	/**
	 * 采集任务的本地地址
	 */
	protected String fnativeAddress;
	
	/**
	 * 采集任务的采集端认证用户名
	 */
	protected String fauthName;
	
	/**
	 * 采集任务的采集端认证密码
	 */
	protected String fauthPass;
	
	/**
	 * 采集任务的正则表达式
	 */
	protected String fregExp;
	
	/**
	 * 采集任务的后续处理
	 */
	protected String fhandler;
	
	/**
	 * 是否递归遍历子文件夹中的文件
	 */
	protected String fIsIteDir;
	
	/**
	 * 采集任务的开启状态
	 */
	protected String fonOff;

	/**
	 * 采集任务的解析模块一系列
	 */
	protected String fparserClass;
	
	/**
	 * 采集抓取后是否自动解码
	 */
	protected String fconvert;
	
	/**
	 * 采集开始执行时间
	 */
	protected String fupdatetime;
	
	/**
	 * 采集远端ip
	 */
	protected String fremoteIp;
	
	/**
	 * Filled only by execute from the "timeDir" entry; setParams leaves it untouched.
	 */
	protected String ftimeDir;
	
	/**
	 * 采集区分检测
	 */
	protected String fcompareTime;
	
	/**
	 * srcId is unboxed from a Long, so a missing entry or another type fails the run before
	 * transfer; a missing string entry just leaves its field null. finfoId, finterval and fhandler
	 * are not set here.
	 */
	public void execute(JobExecutionContext ctx) throws JobExecutionException {
		
		JobDetail job = ctx.getJobDetail();
		setDb(new Db());
		
		fid = (Long)job.getJobDataMap().get("srcId");
		ftaskName = (String)job.getJobDataMap().get("taskName");
		fprotocal = (String)job.getJobDataMap().get("protocol");
		faddress = (String)job.getJobDataMap().get("address");
		fnativeAddress = (String)job.getJobDataMap().get("nativeAddress");
		fauthName = (String)job.getJobDataMap().get("authName");
		fauthPass = (String)job.getJobDataMap().get("authPass");
		fupdatetime = (String)job.getJobDataMap().get("updatetime");
		fregExp = (String)job.getJobDataMap().get("regExp");
		fIsIteDir = (String)job.getJobDataMap().get("isIteDir");
		fonOff = job.getJobDataMap().getString("onOff");
		fparserClass = (String) job.getJobDataMap().get("parser");
		fconvert = (String) job.getJobDataMap().get("convert");
		ftableName = (String) job.getJobDataMap().get("tableName");
		fcompareTime = (String) job.getJobDataMap().get("compareTime");
		fremoteIp = (String) job.getJobDataMap().get("remoteIp");

		ftimeDir = (String) job.getJobDataMap().get("timeDir");
		transfer();
	}
	
	/**
	 * 采集入口
	 */
	public void transfer() {
		// No try block wraps the hooks, so an exception from onStart or onGet skips the hooks
		// after it.
		onStart();
		onGet();
		onStop();
	}
	
	/**
	 * 开始工作
	 */
	public abstract void onStart();

	/**
	 * 获取资源
	 */
	public abstract void onGet();

	/**
	 * 采集结束
	 */
	public abstract void onStop();
	
	public void setDb(Db db) {
		this.db = db;
	}

	/**
	 * Does not set fcompareTime, fremoteIp or ftimeDir, which only execute fills.
	 */
	public void setParams(long id,long infoId,String taskName,String tableName,String protocal,String interval,
			String address,String nativeAddress,String authName,String authPass,String regExp,String handler,
			String isIteDir,String onOff,String parser,String convert,String updatetime){
		fid = id;
		finfoId = infoId;
		ftaskName=taskName;
		ftableName = tableName;
		fprotocal=protocal;
		finterval=interval;
		faddress=address;
		fnativeAddress=nativeAddress;
		fauthName=authName;
		fauthPass=authPass;
		fregExp=regExp;
		fhandler=handler;
		fIsIteDir=isIteDir;
		fonOff=onOff;
		fparserClass = parser;
		fconvert = convert;
		fupdatetime = updatetime;
	}
}
