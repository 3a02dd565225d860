/*
 * Runs each surface-hour job against a fresh database and a CimissServer started once per class.
 * The server reads a copy of /cimiss/surf.json whose @H-n@ markers are rewritten to times relative
 * to now. run seeds the stations and the tbl_base_cimiss row pointing at that server, then invokes
 * the job by class name. q flattens a query result into one string, so each assertion compares a
 * whole table at once. Some tests start their own CimissStandin instead, to control exactly what
 * the server returns.
 */
package com.velrovel.cimiss.pasom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.hifly.db.Db;
import com.sun.net.httpserver.HttpServer;
import com.velrovel.AbstractParser;
import com.velrovel.CimissTest;
import com.velrovel.TestDb;
import com.velrovel.TestTransfer;
import com.velrovel.cimiss.WebsUtil;
import com.velrovel.util.date.DateUtils;

/** 地面站小时资料各作业：CIMISS 替身服务读 resources/cimiss/surf.json（@H-n@ 为 n 小时前那个本地整点的世界时） */
public class SurfaceHourTest {
	/**
	 * Three national stations of type 01 and three area stations of type 03. 58999 and A1999 get
	 * no data in the job tests and end up queued in tbl_collect_station_record_update.
	 */
	private static final String STATIONS = "insert into station(station_id,station_code,station_type) values "
			+ "(1,'58321','01'),(2,'58203','01'),(3,'58999','01'),(11,'A1001','03'),(12,'A1002','03'),(13,'A1999','03')";
	/**
	 * Shared column list. Tests drop TimeMaxTemp and Precipitation with replace when a job does
	 * not fill them, so those replace strings must match this text exactly.
	 */
	private static final String DATA = "select station_id,convert(varchar(19),observe_time,120),DryBulTemp,TimeMaxTemp,Precipitation from ";
	private static HttpServer server;
	private static String wsdl;

	/** 各站气温的状态码（由 Q_TEM 算出），prefix 为表名前缀（"" 或 "oms_"） */
	private static String status(String prefix) {
		// Each data row is joined to its status row through raws_observe_data_id and ordered by
		// station, giving station,code pairs.
		return q("select d.station_id,s.DryBulTemp from " + prefix + "raws_observe_data d join " + prefix + "raws_observe_data_status s"
				+ " on s.raws_observe_data_id=d.id order by d.station_id");
	}

	/** h 小时后的本地整点 yyyy-MM-dd HH:00:00 */
	private static String local(int h) {
		// substring(0, 13) keeps the yyyy-MM-dd HH part of the shifted time, and the minutes and
		// seconds are then forced to zero.
		return DateUtils.getDateHourAdd(new Date(), h).substring(0, 13) + ":00:00";
	}

	/** 本地整点 h 对应的 cimiss 时间 yyyyMMddHHmmss */
	private static String utc(int h) {
		// Goes back 8 hours and strips every non-digit. A local hour of 14:00:00 therefore yields
		// a string ending in 060000.
		return local(h - 8).replaceAll("\\D", "");
	}

	/** 各行各列以 , 与 ; 连成一串 */
	private static String q(String sql) {
		StringBuilder b = new StringBuilder();
		for (Map<String, Object> row : TestDb.rows(sql)) {
			// Rows are separated by ; and columns by , with no trailing separator.
			// StringUtils.join turns a null value into empty text, which is why expected strings
			// such as 3,0, end in a comma.
			b.append(b.length() == 0 ? "" : ";").append(StringUtils.join(row.values(), ","));
		}
		return b.toString();
	}

	private static void run(String parser, String... sql) throws Exception {
		// Stations and the CIMISS config row always come first, so the caller's rows, which refer
		// to station ids, run after them.
		String[] all = new String[sql.length + 2];
		all[0] = STATIONS;
		all[1] = "insert into tbl_base_cimiss(userId,userPwd,wsdl,targetNamespace,timeoutInMilliSeconds) values('u','p','" + wsdl
				+ "','http://ws.api.cimiss.cma.cn/','5000')";
		System.arraycopy(sql, 0, all, 2, sql.length);
		TestDb.start(all);
		new TestTransfer().invoke("com.velrovel.cimiss.pasom." + parser);
	}

	@BeforeClass
	public static void startServer() throws Exception {
		File dir = Files.createTempDirectory("cimiss").toFile();
		String s = new String(Files.readAllBytes(Paths.get(SurfaceHourTest.class.getResource("/cimiss/surf.json").toURI())), "UTF-8");
		StringBuffer out = new StringBuffer();
		// Each @H-n@ marker becomes local(n - 8), the UTC form CIMISS uses. For example, @H-3@
		// becomes local(-11).
		Matcher m = Pattern.compile("@H(-?\\d+)@").matcher(s);
		while (m.find()) {
			m.appendReplacement(out, local(Integer.parseInt(m.group(1)) - 8));
		}
		Files.write(new File(dir, "surf.json").toPath(), m.appendTail(out).toString().getBytes("UTF-8"));
		// Port 0 lets the system pick a free port, and wsdl is built from the port actually bound.
		server = standin.CimissServer.start(0, dir);
		wsdl = "http://127.0.0.1:" + server.getAddress().getPort() + "/cimiss-web/services/ws?wsdl";
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Test
	public void nationHour() throws Exception {
		// Stations 1–3 have arrival rows for this hour. 58999 has no data in surf.json, so it
		// stays unarrived and its hour is queued.
		run("RealTimeHourNationData", "insert into raws_arrival_report(station_id,arrival_status,observe_time) values (1,0,'" + local(0)
				+ "'),(2,0,'" + local(0) + "'),(3,0,'" + local(0) + "')");
		// Only stations that have records get data rows. Station 3 (58999) is absent.
		assertEquals("1," + local(0) + ",3.5,0905,//;2," + local(0) + ",-1.2,1310,0.4", q(DATA + "raws_observe_data order by station_id"));
		// Status codes come from Q_TEM in the records: 3 for station 1 and 0 for station 2.
		assertEquals("1,3;2,0", status(""));
		assertEquals("1,1,4;2,1,1;3,0,", q("select station_id,arrival_status,raws_timing_diagram from raws_arrival_report order by station_id"));
		// The queued window is the half-open UTC hour [utc(0), utc(1)), with ftype 1 for national
		// stations and flag 0.
		assertEquals("58999,[" + utc(0) + "," + utc(1) + "),1,0", q("select fstationStr,fstationTime,ftype,flag from tbl_collect_station_record_update"));
	}

	@Test
	public void areaHour() throws Exception {
		run("RealTimeHourAreaData", "insert into raws_arrival_report(station_id,arrival_status,observe_time) values (11,0,'" + local(0) + "')");
		assertEquals("11," + local(0) + ",4.5,0905,//;12," + local(0) + ",5.5,999999,//", q(DATA + "raws_observe_data order by station_id"));
		assertEquals("11,1,3", q("select station_id,arrival_status,raws_timing_diagram from raws_arrival_report"));
		// Area stations are queued the same way, but with ftype 2.
		assertEquals("A1999,[" + utc(0) + "," + utc(1) + "),2,0", q("select fstationStr,fstationTime,ftype,flag from tbl_collect_station_record_update"));
	}

	@Test
	public void areaHourWithoutRecordsQueuesStationsAndMarksTheirHour() throws Exception {
		// A fresh CimissStandin with no record files, so the job finds no data at all.
		CimissStandin empty = new CimissStandin();
		try {
			// Station 11 is at the current hour and 12 at the previous hour. National station 1 is
			// included to check that the area job leaves it untouched.
			TestDb.start(STATIONS, empty.baseRow(), "insert into raws_arrival_report(station_id,arrival_status,observe_time) values (11,0,'"
					+ local(0) + "'),(12,0,'" + local(-1) + "'),(1,0,'" + local(0) + "')");
			new TestTransfer().invoke("com.velrovel.cimiss.pasom.RealTimeHourAreaData");
		} finally {
			empty.stop();
		}
		// Only area station 11, at the current hour, gets timing diagram 5. Station 12 (previous
		// hour) and national station 1 stay empty.
		assertEquals("1,;11,5;12,", q("select station_id,raws_timing_diagram from raws_arrival_report order by station_id"));
		// Splitting only on a comma means all codes are expected in a single queue row. They are
		// sorted before comparing because their order within the row is not fixed.
		String[] queued = q("select fstationStr from tbl_collect_station_record_update").split(",");
		Arrays.sort(queued);
		assertEquals("[A1001, A1002, A1999]", Arrays.toString(queued));
	}

	@Test
	public void hourJobsRunAgainStillQueueEveryStation() throws Exception {
		CimissStandin cimiss = new CimissStandin();
		try {
			// The Db returned by start is kept and passed straight to the parsers instead of going
			// through TestTransfer.
			Db db = TestDb.start(STATIONS, cimiss.baseRow());
			// Datetime is hour(8), the UTC form of the current local hour. The two %s take the
			// station code and the station level.
			String rec = "{\"dataCode\":\"SURF_CHN_MUL_HOR\",\"Station_Id_C\":\"%s\",\"Datetime\":\"" + CimissStandin.hour(8)
					+ "\",\"Admin_Code_CHN\":\"340100\",\"Station_Levl\":\"%s\",\"TEM\":\"1\"},";
			for (String name : new String[] { "RealTimeHourNationData", "RealTimeHourAreaData" }) {
				// 同一实例（调度器反复运行）：第一次各站都到报，第二次都没有
				AbstractParser p = (AbstractParser) Class.forName("com.velrovel.cimiss.pasom." + name).newInstance();
				p.setDb(db);
				cimiss.put("surf.json", "[" + String.format(rec, "58321", "012") + String.format(rec, "58203", "013") + String.format(rec, "58999", "012")
						+ String.format(rec, "A1001", "014") + String.format(rec, "A1002", "014") + String.format(rec, "A1999", "014") + "]");
				// The first parse sees every station reported. The file is then replaced with an
				// empty array, and the second parse on the same instance must still queue every
				// station.
				p.parse(null);
				cimiss.put("surf.json", "[]");
				p.parse(null);
			}
		} finally {
			cimiss.stop();
		}
		// Split on both , and ; because national and area stations can land in separate queue
		// rows.
		String[] queued = q("select fstationStr from tbl_collect_station_record_update").split("[,;]");
		Arrays.sort(queued);
		assertEquals("[58203, 58321, 58999, A1001, A1002, A1999]", Arrays.toString(queued));
	}

	@Test
	public void nationStation() throws Exception {
		// The station.* jobs need no arrival rows, so run seeds only the stations and the config
		// row.
		run("station.RealTimeNationStation");
		assertEquals("1," + local(0) + ",3.5;2," + local(0) + ",-1.2", q(DATA.replace(",TimeMaxTemp,Precipitation", "") + "raws_observe_data order by station_id"));
		assertEquals("1,3;2,0", status(""));
	}

	@Test
	public void areaStation() throws Exception {
		run("station.RealTimeAreaStation");
		assertEquals("11," + local(0) + ",4.5;12," + local(0) + ",5.5", q(DATA.replace(",TimeMaxTemp,Precipitation", "") + "raws_observe_data order by station_id"));
		assertEquals("11,3;12,999999", status(""));
	}

	@Test
	public void nationStationLast24Hour() throws Exception {
		run("station.RealTimeNationStationLast24Hour");
		// The Last24Hour jobs store the record three hours back (local(-3)) and keep TimeMaxTemp.
		assertEquals("1," + local(-3) + ",1.5,1205;2," + local(-3) + ",2.5,999999", q(DATA.replace(",Precipitation", "") + "raws_observe_data order by station_id"));
		assertEquals("1,3;2,999999", status(""));
	}

	@Test
	public void areaStationLast24Hour() throws Exception {
		run("station.RealTimeAreaStationLast24Hour");
		assertEquals("11," + local(-3) + ",6.5;12," + local(-3) + ",7.5", q(DATA.replace(",TimeMaxTemp,Precipitation", "") + "raws_observe_data order by station_id"));
		assertEquals("11,3;12,999999", status(""));
	}

	@Test
	public void dataRecordStoresQueuedStationsAndClosesTask() throws Exception {
		// Quoted half-open UTC window for the hour three hours back, shared by both queue rows.
		String range = "'[" + utc(-3) + "," + utc(-2) + ")'";
		// This positional insert relies on the column order of tbl_collect_station_record_update.
		// ftype 1 marks the national row and 2 the area row.
		run("RealTimeDataRecord", "insert into tbl_collect_station_record_update values ('58321,58203'," + range + ",'1','2026-01-01 00:00:00','0'),"
				+ "('A1001,A1999'," + range + ",'2','2026-01-01 00:00:00','0')",
				"insert into oms_raws_arrival_report(station_id,arrival_status,observe_time) values (1,0,'" + local(-3) + "')");
		assertEquals("1," + local(-3) + ",1.5;2," + local(-3) + ",2.5;11," + local(-3) + ",6.5",
				q(DATA.replace(",TimeMaxTemp,Precipitation", "") + "oms_raws_observe_data order by station_id"));
		assertEquals("1,3;2,999999;11,3", status("oms_"));
		// Only station 1 had an oms arrival row, and the job marks it arrived.
		assertEquals("1,1", q("select station_id,arrival_status from oms_raws_arrival_report"));
		// 国家站任务补齐后删除；区域站任务只留下仍缺的站
		assertEquals("A1999,2,0", q("select fstationStr,ftype,flag from tbl_collect_station_record_update"));
	}

	@Test
	public void cimissTestPrintsAnswer() throws Exception {
		// WebsUtil.wsdl is static, so pointing it at this server also affects any later code in
		// the same JVM.
		WebsUtil.wsdl = wsdl;
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// stdout is captured as UTF-8 and restored in finally, so a failing main cannot leave
		// System.out redirected.
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			CimissTest.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// The whole captured output is passed as the failure message, so a mismatch shows what was
		// printed.
		assertTrue(buf.toString("UTF-8"), buf.toString("UTF-8").contains("\"Station_Id_C\":\"58321\",\"Station_Name\":\"999999\",\"Year\":\"999999\""));
		assertTrue(buf.toString("UTF-8").contains("\"PRS\":\"1012.5\""));
	}
}
