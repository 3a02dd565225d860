/*
 * Reads the enabled collection tasks from the database once at startup and turns each row into a
 * repeating Quartz job, so a row changed later takes effect only after a restart. jobOf maps the
 * row's protocol to one of three transfer job classes and checks that the parser class loads. It
 * then copies the row's columns into the job data under the keys the transfer classes read. When a
 * job fires, the transfer's onGet calls runParser, which gathers matching files under the task's
 * local folder and hands their paths to the parser through TestTransfer.
 */
package com.velrovel;

import com.hifly.db.Db;
import com.velrovel.cimiss.CimissParserTransfer;
import com.velrovel.database.TableParserTransfer;
import com.velrovel.http.HttpParserTransfer;
import com.velrovel.util.date.FileUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

/**
 * 采集服务入口：读取启用的采集任务（tbl_collect_task），每个任务按 FInterval 秒重复调度。
 * FProtocal 选传输类：CIMISS、HTTP、DATABASE。
 */
public class CollectMain {
	private static Log log = LogFactory.getLog(CollectMain.class);
	/**
	 * Only rows whose FOnOff is exactly '1' are scheduled; any other value, NULL included, leaves
	 * the task out.
	 */
	private static String sql_query_task = "select * from tbl_collect_task where FOnOff = '1'";

	public static void main(String[] args) throws SchedulerException {
		// 数据源取自 db.properties（-Durl 等系统属性优先）
		TestTransfer.init();
		// Jobs can be added before start and wait until the scheduler is started.
		Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
		for (Map<String, Object> row : new Db().select(sql_query_task)) {
			JobDetail job = jobOf(row);
			if (job == null) {
				continue;
			}
			// FInterval must be a non-null number; a null here throws and stops main before later
			// tasks are scheduled. A value of 60 fires the job every 60 seconds from now on.
			int interval = ((Number) row.get("FInterval")).intValue();
			// The trigger takes the job's name, which is the task id, so two rows with the same
			// FId make scheduleJob fail.
			scheduler.scheduleJob(job, TriggerBuilder.newTrigger().withIdentity(job.getKey().getName())
					.withSchedule(SimpleScheduleBuilder.repeatSecondlyForever(interval)).startNow().build());
			log.info("【采集模块】任务 " + row.get("FId") + " " + row.get("FTaskName") + " 每 " + interval + " 秒");
		}
		// 调度线程不是守护线程，程序一直运行
		scheduler.start();
	}

	/**
	 * 由任务行生成 Quartz 作业，键与各传输类 execute 读取的一致；协议或解析类未知时记日志并返回 null
	 */
	public static JobDetail jobOf(Map<String, Object> row) {
		// Matching is exact and case-sensitive, so 'http' or ' HTTP' counts as an unknown
		// protocol.
		String protocol = (String) row.get("FProtocal");
		Class<? extends Job> transfer = null;
		if ("CIMISS".equals(protocol)) {
			transfer = CimissParserTransfer.class;
		} else if ("HTTP".equals(protocol)) {
			transfer = HttpParserTransfer.class;
		} else if ("DATABASE".equals(protocol)) {
			transfer = TableParserTransfer.class;
		}
		if (transfer == null) {
			log.error("【采集模块】任务 " + row.get("FId") + " 协议未知: " + protocol + "，跳过");
			return null;
		}
		try {
			// This only checks that the parser class loads, and the loaded class is discarded. A
			// null or misspelled name is caught here, so one bad row skips its own task instead of
			// stopping startup.
			Class.forName((String) row.get("FParserClass"));
		} catch (Exception e) {
			log.error("【采集模块】任务 " + row.get("FId") + " 解析类未知: " + row.get("FParserClass") + "，跳过");
			return null;
		}
		JobDataMap data = new JobDataMap();
		// FId must be numeric and is stored as a Long; a null id throws here instead of being
		// skipped.
		data.put("srcId", Long.valueOf(((Number) row.get("FId")).longValue()));
		data.put("taskName", row.get("FTaskName"));
		data.put("protocol", protocol);
		data.put("address", row.get("FAddress"));
		data.put("nativeAddress", row.get("FNativeAddress"));
		data.put("authName", row.get("FAuthName"));
		data.put("authPass", row.get("FAuthPass"));
		data.put("updatetime", row.get("FUpdateTime"));
		data.put("regExp", row.get("FRegExp"));
		data.put("isIteDir", row.get("FIsIteDir"));
		data.put("onOff", row.get("FOnOff"));
		data.put("parser", row.get("FParserClass"));
		data.put("convert", row.get("FConvert"));
		data.put("tableName", row.get("FTableName"));
		data.put("compareTime", row.get("FCompareTime"));
		data.put("remoteIp", row.get("FRemoteIp"));
		data.put("timeDir", row.get("FTimeDir"));
		// The job name is the id as text. For example, FId 7 gives key DEFAULT.7, the name Quartz
		// uses in its log lines.
		return JobBuilder.newJob(transfer).withIdentity(String.valueOf(row.get("FId"))).usingJobData(data).build();
	}

	/**
	 * 三个传输类的 onGet 共用：像 TestTransfer 一样运行解析类，交给它本地目录中文件名匹配正则的文件
	 * （正则为空时全部文件，本地目录为空时没有文件，isIteDir 为 "1" 时包括子目录）
	 */
	public static void runParser(String parserClass, String nativeAddress, String regExp, String isIteDir) {
		// An empty or null local folder leaves this list empty, and the parser is still invoked
		// with zero files.
		List<String> files = new ArrayList<String>();
		if (StringUtils.isNotEmpty(nativeAddress)) {
			addFiles(new File(nativeAddress), regExp, "1".equals(isIteDir), files);
		}
		try {
			// Paths arrive in discovery order: the top folder's matches first, then each
			// subfolder's, depth-first.
			new TestTransfer().invoke(parserClass, files.toArray(new String[files.size()]));
		} catch (MalformedURLException e) {
			log.error("网络错误。。。", e);
		}
	}

	/**
	 * Appends to the caller's list instead of returning one, so every level of the recursion
	 * accumulates into the same list.
	 */
	private static void addFiles(File dir, String regExp, boolean iteDir, List<String> files) {
		for (String name : FileUtils.getDirFiles(dir.getPath())) {
			// String.matches needs the whole name to match, so '.*\.txt' keeps 'a.txt' but the
			// pattern 'txt' keeps nothing. An invalid pattern such as '[' throws
			// PatternSyntaxException out of runParser.
			if (StringUtils.isEmpty(regExp) || name.matches(regExp)) {
				files.add(new File(dir, name).getPath());
			}
		}
		// The isDirectory check also covers a missing folder, for which listFiles gives null.
		// Subfolders recurse with the flag fixed to true, so there is no depth limit.
		if (iteDir && dir.isDirectory()) {
			for (File sub : dir.listFiles()) {
				if (sub.isDirectory()) {
					addFiles(sub, regExp, true, files);
				}
			}
		}
	}
}
