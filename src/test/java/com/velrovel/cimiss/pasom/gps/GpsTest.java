/*
 * Tests the GPS jobs for two type-07 stations. REPORT inserts hourly arrival rows for yesterday
 * and today with status 4 and diagram 4, and on a rerun fills only the missing hours. HOUR reads
 * getUparGpsEleByTimeAndStaID records from a CimissStandin and updates the previous hour's row for
 * each station that reported.
 */
package com.velrovel.cimiss.pasom.gps;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.hifly.db.Db;
import com.velrovel.TestDb;
import com.velrovel.TestTransfer;
import com.velrovel.cimiss.pasom.CimissStandin;

public class GpsTest {
	private static final String STATIONS = "insert into station(station_id,station_code,station_type) values (5,'54523','07'),(6,'54619','07')";
	private static final String REPORT = "com.velrovel.cimiss.pasom.gps.RealTimeDataReportGps";
	private static final String HOUR = "com.velrovel.cimiss.pasom.gps.RealTimeHourGpsData";

	private static String rows(String sql) {
		return TestDb.rows(sql).toString();
	}

	@Test
	public void arrivalRowsForYesterdayAndTodayAndAPartialDayFilledUp() throws Exception {
		TestDb.start(STATIONS);
		new TestTransfer().invoke(REPORT);
		String q = "select station_id,count(*) n,min(observe_time) a,max(observe_time) b from oms_gps_arrival_report"
				+ " where arrival_report_type='071' and arrival_status=4 and gps_timing_diagram=4 group by station_id order by station_id";
		String day = CimissStandin.hour(0).substring(0, 10);
		// Yesterday is taken from the database's own getdate(), the same clock the query window
		// uses.
		String yesterday = TestDb.rows("select cast(dateadd(day,-1,cast(getdate() as date)) as varchar(10)) d").get(0).get("d").toString();
		// 48 rows per station, from yesterday 00:00 to today 23:00. The .0 comes from the
		// timestamp's toString.
		String expected = "[{station_id=5, n=48, a=" + yesterday + " 00:00:00.0, b=" + day + " 23:00:00.0}, {station_id=6, n=48, a="
				+ yesterday + " 00:00:00.0, b=" + day + " 23:00:00.0}]";
		assertEquals(expected, rows(q));
		// 重跑：已有的时次不再插入；今天 05 时以后缺了的 19 个时次（不满 24 条的一批）补上
		new Db().update("delete from oms_gps_arrival_report where observe_time >= '" + day + " 05:00:00'");
		new TestTransfer().invoke(REPORT);
		// The rerun must restore exactly the same set of rows, so the same expected string is
		// reused.
		assertEquals(expected, rows(q));
	}

	@Test
	public void arrivedStationsGetTheirHourUpdated() throws Exception {
		CimissStandin cimiss = new CimissStandin();
		try {
			// hour(9) is the UTC form of the previous local hour, and the updates appear at
			// hour(1).
			String rec = "{\"interfaceId\":\"getUparGpsEleByTimeAndStaID\",\"Datetime\":\"" + CimissStandin.hour(9) + "\",\"PRS\":\"1012.5\",";
			cimiss.put("gps.json", "[" + rec + "\"Station_Id_C\":\"54523\"}," + rec + "\"Station_Id_C\":\"54619\"}]");
			TestDb.start(STATIONS, cimiss.baseRow());
			new TestTransfer().invoke(REPORT);
			new TestTransfer().invoke(HOUR);
			String q = "select station_id,observe_time,arrival_status,file_format_status,gps_timing_diagram,remark from oms_gps_arrival_report"
					+ " where gps_timing_diagram<>4 order by station_id";
			String expected = "[{station_id=5, observe_time=" + CimissStandin.hour(1) + ".0, arrival_status=1, file_format_status=1,"
					+ " gps_timing_diagram=1, remark=到报状态为及时报,文件可解压,文件大小符合规范,文件可解算,本时次正常}, {station_id=6, observe_time="
					+ CimissStandin.hour(1) + ".0, arrival_status=1, file_format_status=1, gps_timing_diagram=1,"
					+ " remark=到报状态为及时报,文件可解压,文件大小符合规范,文件可解算,本时次正常}]";
			assertEquals(expected, rows(q));
			// The rerun must leave the updated rows exactly as they were.
			new TestTransfer().invoke(HOUR);
			assertEquals(expected, rows(q));
		} finally {
			cimiss.stop();
		}
	}
}
