/*
 * Follows a tbl_collect_task row through jobOf into a transfer job's execute and on to its parser.
 * Most tests run the job directly with a proxy context. The last test goes through a real
 * scheduler to show that an exception from a task reaches the log. FilesParser records the file
 * list it receives so the tests can compare it.
 */
package com.velrovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

import com.hifly.db.Db;

/** 任务行 → JobDataMap → 传输类 execute → 解析类 */
public class CollectMainTest {
	/**
	 * Template for one task with FId 7 and a 60-second interval. The placeholders fill, in order,
	 * the protocol, local folder, regex, subfolder flag and parser class.
	 */
	private static final String TASK = "insert into tbl_collect_task(FId,FTaskName,FProtocal,FInterval,FNativeAddress,FRegExp,FIsIteDir,FOnOff,FParserClass)"
			+ " values (7,'t','%s',60,'%s','%s','%s','1','%s')";

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** 记下交给它的文件 */
	public static class FilesParser extends AbstractParser {
		/**
		 * Static, so the parser instance the job creates can report back; it holds the list from
		 * the latest run only.
		 */
		static List<String> got;

		public void parse(List<String> files) {
			got = files;
		}
	}

	private static void runTask() throws Exception {
		// Takes the first task row, so each test seeds exactly one row.
		final JobDetail job = CollectMain.jobOf(TestDb.rows("select * from tbl_collect_task").get(0));
		// Every proxy method returns the job, so a call such as getJobDetail yields it.
		JobExecutionContext ctx = (JobExecutionContext) Proxy.newProxyInstance(CollectMainTest.class.getClassLoader(),
				new Class[] { JobExecutionContext.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return job;
					}
				});
		// Runs one execution synchronously, without a scheduler.
		job.getJobClass().newInstance().execute(ctx);
	}

	@Test
	public void cimissTaskWritesArrivalRows() throws Exception {
		TestDb.start("insert into station(station_id,station_code,station_type) values (1,'54517','01'),(2,'54527','01')",
				String.format(TASK, "CIMISS", "", "", "0", "com.velrovel.cimiss.pasom.RealTimeDataReport"));
		runTask();
		// With two stations, 2 * 15 * 24 = 720 rows of type '011' are expected.
		assertEquals(2 * 15 * 24, ((Number) TestDb.rows("select count(*) as n from raws_arrival_report where arrival_report_type='011'")
				.get(0).get("n")).intValue());
	}

	@Test
	public void matchingFilesOnlySubfoldersWhenIteDir() throws Exception {
		dir.newFile("a.txt");
		dir.newFile("b.dat");
		dir.newFolder("sub");
		dir.newFile("sub/c.txt");
		String root = dir.getRoot().getPath();
		TestDb.start(String.format(TASK, "DATABASE", root, ".*\\.txt", "1", FilesParser.class.getName()));
		runTask();
		// Sorted because directory listing order is not fixed.
		Collections.sort(FilesParser.got);
		assertEquals(Arrays.asList(root + File.separator + "a.txt", root + File.separator + "sub" + File.separator + "c.txt"), FilesParser.got);
		// With the flag switched to '0', the rerun must drop the subfolder's c.txt; b.dat never
		// matches the regex.
		new Db().update("update tbl_collect_task set FIsIteDir = '0'");
		runTask();
		assertEquals(Arrays.asList(root + File.separator + "a.txt"), FilesParser.got);
	}

	@Test
	public void taskWithoutItsFolderRunsItsParserOnNoFiles() throws Exception {
		TestDb.start(String.format(TASK, "DATABASE", new File(dir.getRoot(), "missing").getPath(), "", "1", FilesParser.class.getName()));
		// Reset so that a parser that never runs leaves null and fails the check, instead of
		// passing on an earlier list.
		FilesParser.got = null;
		runTask();
		assertEquals(Collections.emptyList(), FilesParser.got);
	}

	@Test
	public void exceptionOfATaskReachesTheLog() throws Exception {
		dir.newFile("a.txt");
		// '[' is not a valid regex, so matching a.txt throws PatternSyntaxException inside the
		// job.
		TestDb.start(String.format(TASK, "DATABASE", dir.getRoot().getPath(), "[", "0", FilesParser.class.getName()));
		StringWriter out = new StringWriter();
		// Captures the logger name and message, which is how the JobRunShell line is matched
		// below.
		WriterAppender appender = new WriterAppender(new PatternLayout("%c %m%n"), out);
		Logger.getRootLogger().addAppender(appender);
		Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
		try {
			scheduler.scheduleJob(CollectMain.jobOf(TestDb.rows("select * from tbl_collect_task").get(0)),
					TriggerBuilder.newTrigger().startNow().build());
			scheduler.start();
			// Polls up to 100 times, every 100 ms, for about 10 seconds in all, until the
			// exception text appears.
			for (int i = 0; i < 100 && !out.toString().contains("Exception:"); i++) {
				Thread.sleep(100);
			}
		} finally {
			// shutdown(true) waits for the running job to finish before the appender is removed.
			scheduler.shutdown(true);
			Logger.getRootLogger().removeAppender(appender);
		}
		// DEFAULT.7 is the job key: the default group plus the name jobOf builds from FId 7.
		assertTrue(out.toString(), out.toString().contains("JobRunShell Job DEFAULT.7 threw an unhandled Exception:"));
		assertTrue(out.toString().contains("java.util.regex.PatternSyntaxException"));
	}
}
