/*
 * Checks the lidar jobs against a database seeded per test. The arrival-report builder fills one
 * row per station and hour over a ten-day window and adds nothing on a rerun. The hourly layer job
 * and the info job turn CimissStandin JSON records into file, layer and sounding rows and mark the
 * matching arrival row. Two layer runs started at once must store each layer only once. Each test
 * calls TestDb.start first, and the two tests that serve JSON stop the CimissStandin in a finally
 * block.
 */
package com.velrovel.cimiss.pasom.lradar;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.velrovel.TestDb;
import com.velrovel.TestTransfer;
import com.velrovel.cimiss.pasom.CimissStandin;

public class LRadarTest {
	/** 站 7 每天 2、8、14、20 时观测，站 8 只在 8、20 时观测 */
	private static final String STATIONS = "insert into station(station_id,station_code,station_type) values (7,'54511','09'),(8,'54662','09')";
	/**
	 * Flags are per station_id in the hour order 2, 8, 14, 20. A 0 flag still yields arrival rows,
	 * which the first test expects with status 4 and diagram 4 instead of status 1 and diagram 3.
	 */
	private static final String OBSERVE = "insert into lradar_station(station_id,is_2_observe,is_8_observe,is_14_observe,is_20_observe)"
			+ " values (7,1,1,1,1),(8,0,1,0,1)";
	private static final String PKG = "com.velrovel.cimiss.pasom.lradar.";

	private static String rows(String sql) {
		return TestDb.rows(sql).toString();
	}

	@Test
	public void fourTimesADayFromSevenDaysBackToTwoAheadThenNoneMore() throws Exception {
		TestDb.start(STATIONS, OBSERVE);
		new TestTransfer().invoke(PKG + "RealTimeDataReportLRadar");
		// The window runs from midnight seven days back to midnight three days ahead, which is ten
		// calendar days. Station 7 therefore gives 10 × 4 = 40 rows, and station 8 gives 10 × 2
		// observed rows plus 10 × 2 unobserved rows. n equal to ids shows that no id is reused.
		String q = "select station_id,station_status s,lradar_timing_diagram d,count(*) n,count(distinct lradar_arrival_report_id) ids"
				+ " from lradar_arrival_report where observe_time >= dateadd(day,-7,cast(getdate() as date))"
				+ " and observe_time < dateadd(day,3,cast(getdate() as date)) group by station_id,station_status,lradar_timing_diagram"
				+ " order by station_id,station_status";
		String expected = "[{station_id=7, s=1, d=3, n=40, ids=40}, {station_id=8, s=1, d=3, n=20, ids=20}, {station_id=8, s=4, d=4, n=20, ids=20}]";
		assertEquals(expected, rows(q));
		// A second run must leave the same groups. The table-wide count of 80 shows that it also
		// added nothing outside the window.
		new TestTransfer().invoke(PKG + "RealTimeDataReportLRadar");
		assertEquals(expected, rows(q));
		assertEquals("[{n=80}]", rows("select count(*) n from lradar_arrival_report"));
	}

	@Test
	public void layersAndParametersStoredOnceForTheHour() throws Exception {
		CimissStandin cimiss = new CimissStandin();
		try {
			String utc = "\"Datetime\":\"" + CimissStandin.hour(8) + "\"";
			// The two MUL_FTM layers for 54511 and the one for 54662 become layer rows, with
			// HEITH_BALLON stored as elevation. The PARA records supply each station's Lon and Lat
			// for its sounding row.
			cimiss.put("lradar.json", "[{\"dataCode\":\"UPAR_CHN_MUL_FTM\",\"Station_Id_C\":\"54511\"," + utc + ",\"HEITH_BALLON\":\"0\"},"
					+ "{\"dataCode\":\"UPAR_CHN_MUL_FTM\",\"Station_Id_C\":\"54511\"," + utc + ",\"HEITH_BALLON\":\"1500\"},"
					+ "{\"dataCode\":\"UPAR_CHN_MUL_FTM\",\"Station_Id_C\":\"54662\"," + utc + ",\"HEITH_BALLON\":\"0\"},"
					+ "{\"dataCode\":\"UPAR_CHN_PARA\",\"Station_Id_C\":\"54511\"," + utc + ",\"Lon\":\"116.47\",\"Lat\":\"39.81\"},"
					+ "{\"dataCode\":\"UPAR_CHN_PARA\",\"Station_Id_C\":\"54662\"," + utc + ",\"Lon\":\"121.63\",\"Lat\":\"38.9\"}]");
			// 站 9 本时次无记录，到报行不动
			TestDb.start(STATIONS, OBSERVE, cimiss.baseRow(), "insert into station(station_id,station_code,station_type) values (9,'54999','09')",
					"insert into lradar_arrival_report(lradar_arrival_report_id,station_id,arrival_report_type,observe_time,lradar_timing_diagram)"
					+ " values (1,7,'091','" + CimissStandin.hour(0) + "',4),(2,9,'091','" + CimissStandin.hour(0) + "',4)");
			String files = "select f.station_id,f.file_time,c.elevation from lradar_status_param_file f join lradar_spherical_coord_rec c"
					+ " on c.lradar_status_param_file_id=f.lradar_status_param_file_id order by f.station_id,c.elevation";
			String sounding = "select station_id,file_time,longitude,latitude,elevation from lradar_sounding_data_file order by station_id";
			// Stored timestamps read back with a trailing .0 fraction, so the expected file_time
			// appends it to CimissStandin.hour(8).
			String t = CimissStandin.hour(8) + ".0";
			// Both jobs run twice and the results must be identical each time. This shows that a
			// rerun for the same hour neither duplicates rows nor changes the arrival rows again.
			for (int run = 0; run < 2; run++) {
				new TestTransfer().invoke(PKG + "RealTimeHourLRadarData");
				new TestTransfer().invoke(PKG + "RealTimeLRadarInfoData");
				assertEquals("[{station_id=7, file_time=" + t + ", elevation=0}, {station_id=7, file_time=" + t + ", elevation=1500},"
						+ " {station_id=8, file_time=" + t + ", elevation=0}]", rows(files));
				// Station 7's arrival row, inserted at hour(0) with diagram 4, reads back with
				// diagram 1 once its layers are stored.
				assertEquals("[{station_id=7, lradar_timing_diagram=1}, {station_id=9, lradar_timing_diagram=4}]",
						rows("select station_id,lradar_timing_diagram from lradar_arrival_report order by station_id"));
				// No PARA record carries an elevation, and both sounding rows hold 999999 in that
				// column.
				assertEquals("[{station_id=7, file_time=" + t + ", longitude=116.47, latitude=39.81, elevation=999999}, {station_id=8, file_time="
						+ t + ", longitude=121.63, latitude=38.9, elevation=999999}]", rows(sounding));
			}
		} finally {
			cimiss.stop();
		}
	}

	@Test
	public void twoRunsAtOnceStoreEachLayerOnce() throws Exception {
		CimissStandin cimiss = new CimissStandin();
		try {
			// 4 个站各 30 层；两次采集同时运行（如任务未完下一次又触发）
			StringBuilder json = new StringBuilder("[");
			for (int i = 0; i < 120; i++) {
				// i / 30 picks the station suffix 0 to 3 and i % 30 * 100 picks the height. For
				// example, i = 45 gives station 54601 at elevation 1500, and every station/height
				// pair is distinct.
				json.append(i == 0 ? "" : ",").append("{\"dataCode\":\"UPAR_CHN_MUL_FTM\",\"Station_Id_C\":\"5460").append(i / 30)
						.append("\",\"Datetime\":\"").append(CimissStandin.hour(8)).append("\",\"HEITH_BALLON\":\"").append(i % 30 * 100).append("\"}");
			}
			cimiss.put("lradar.json", json.append("]").toString());
			TestDb.start(cimiss.baseRow(), "insert into station(station_id,station_code,station_type) values (20,'54600','09'),(21,'54601','09'),"
					+ "(22,'54602','09'),(23,'54603','09')");
			// Runs the same job on a second thread alongside the main thread's call. join waits
			// for that thread before anything is counted.
			Thread other = new Thread() {
				public void run() {
					try {
						new TestTransfer().invoke(PKG + "RealTimeHourLRadarData");
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			};
			other.start();
			new TestTransfer().invoke(PKG + "RealTimeHourLRadarData");
			other.join();
			// n, layers and files all equal to 120 means no layer was stored twice and each file
			// row holds exactly one layer row.
			assertEquals("[{n=120, layers=120, files=120}]", rows("select count(*) n,count(distinct concat(f.station_id,'/',c.elevation)) layers,"
					+ "count(distinct f.lradar_status_param_file_id) files from lradar_status_param_file f join lradar_spherical_coord_rec c"
					+ " on c.lradar_status_param_file_id=f.lradar_status_param_file_id"));
		} finally {
			cimiss.stop();
		}
	}
}
