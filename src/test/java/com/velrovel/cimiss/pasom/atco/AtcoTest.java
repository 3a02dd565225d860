/*
 * Tests the atmospheric-composition jobs for two type-11 stations, each with two items in
 * oms_atco_observe_item. REPORT creates hourly arrival rows per station and item. HOUR reads
 * CAWN_CHN_PMM_MIN, CAWN_CHN_VIS and CAWN_CHN_NEP records from a CimissStandin, marks the matching
 * items arrived and stores PM rows in oms_atco_observe_pmmul. Each job is run a second time to
 * show that the rerun changes nothing.
 */
package com.velrovel.cimiss.pasom.atco;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.hifly.db.Db;
import com.velrovel.TestDb;
import com.velrovel.TestTransfer;
import com.velrovel.cimiss.pasom.CimissStandin;

public class AtcoTest {
	/** 站 3 观测气溶胶质量浓度 A0104 与能见度 A0105，站 4 观测 B0104 与散射 B0101 */
	private static final String[] SETUP = {
			"insert into station(station_id,station_code,station_type) values (3,'54401','11'),(4,'54402','11')",
			"insert into sta_basic_info(pk_id,sta_num,sta_name,sta_eqm_type_code) values (3,'54401','大气一','11'),(4,'54402','大气二','11')",
			"insert into oms_atco_observe_item(station_id,atco_observe_item_def_id) values (3,1),(3,4),(4,2),(4,6)" };
	private static final String REPORT = "com.velrovel.cimiss.pasom.atco.RealTimeDataReportAtco";
	private static final String HOUR = "com.velrovel.cimiss.pasom.atco.RealTimeHourAtcoData";

	private static String rows(String sql) {
		return TestDb.rows(sql).toString();
	}

	@Test
	public void arrivalRowsPerItemThenNoneMore() throws Exception {
		TestDb.start(SETUP);
		new TestTransfer().invoke(REPORT);
		// Grouped per station and item: each of the four items gets 48 rows (two days of hours)
		// with diagram 4.
		String q = "select station_id,arrival_report_type t,count(*) n,min(atco_timing_diagram) d from oms_atco_arrival_report"
				+ " where observe_time >= dateadd(day,-1,cast(getdate() as date)) group by station_id,arrival_report_type"
				+ " order by station_id,arrival_report_type";
		String expected = "[{station_id=3, t=A0104, n=48, d=4}, {station_id=3, t=A0105, n=48, d=4},"
				+ " {station_id=4, t=B0101, n=48, d=4}, {station_id=4, t=B0104, n=48, d=4}]";
		assertEquals(expected, rows(q));
		new TestTransfer().invoke(REPORT);
		// The rerun leaves every per-item count unchanged.
		assertEquals(expected, rows(q));
	}

	@Test
	public void threeDataCodesMarkArrivalAndPmRowsAreStoredOnce() throws Exception {
		CimissStandin cimiss = new CimissStandin();
		try {
			// hour(9) is the UTC form of the previous local hour, so the results are checked at
			// hour(1).
			String utc = "\"Datetime\":\"" + CimissStandin.hour(9) + "\"";
			// Station 54402's PM record has no Year, PM2p5 or MID, and those columns come out as
			// 999999 in the stored row.
			cimiss.put("atco.json", "[{\"dataCode\":\"CAWN_CHN_PMM_MIN\",\"Station_Id_C\":\"54401\"," + utc + ",\"Year\":\"2026\","
					+ "\"PM10_Densty_Fore\":\"56.5\",\"PM2p5_Densty\":\"31.2\",\"PM1_Densty\":\"20.4\",\"PM10_MID\":\"A\"},"
					+ "{\"dataCode\":\"CAWN_CHN_PMM_MIN\",\"Station_Id_C\":\"54402\"," + utc + ",\"PM10_Densty_Fore\":\"80\"},"
					+ "{\"dataCode\":\"CAWN_CHN_VIS\",\"Station_Id_C\":\"54401\"," + utc + ",\"VIS_HOR_1MI\":\"12000\"},"
					+ "{\"dataCode\":\"CAWN_CHN_NEP\",\"Station_Id_C\":\"54402\"," + utc + ",\"PSC\":\"35.1\"}]");
			TestDb.start(SETUP);
			new TestTransfer().invoke(REPORT);
			// The CIMISS config row is added only after REPORT, just before the HOUR job that
			// reads it.
			new Db().update(cimiss.baseRow());
			new TestTransfer().invoke(HOUR);
			String arrived = "select station_id,arrival_report_type t,remark from oms_atco_arrival_report where atco_timing_diagram=1"
					+ " and observe_time='" + CimissStandin.hour(1) + "' order by station_id,arrival_report_type";
			String expected = "[{station_id=3, t=A0104, remark=到报状态正常，本时次正常!}, {station_id=3, t=A0105, remark=到报状态正常，本时次正常!},"
					+ " {station_id=4, t=B0101, remark=到报状态正常，本时次正常!}, {station_id=4, t=B0104, remark=到报状态正常，本时次正常!}]";
			assertEquals(expected, rows(arrived));
			String pm = "select station_id,observe_time,station_code,pmmul_year y,pmmul_pm10_density,pmmul_pm25_density,pmmul_pm10_udid"
					+ " from oms_atco_observe_pmmul order by station_id";
			// observe_time prints with a trailing .0 from the timestamp's toString.
			String pmRows = "[{station_id=3, observe_time=" + CimissStandin.hour(1) + ".0, station_code=54401, y=2026, pmmul_pm10_density=56.5,"
					+ " pmmul_pm25_density=31.2, pmmul_pm10_udid=A}, {station_id=4, observe_time=" + CimissStandin.hour(1)
					+ ".0, station_code=54402, y=999999, pmmul_pm10_density=80.0, pmmul_pm25_density=999999.0, pmmul_pm10_udid=999999}]";
			assertEquals(pmRows, rows(pm));
			// The second HOUR run must neither change the remarks nor add PM rows.
			new TestTransfer().invoke(HOUR);
			assertEquals(expected, rows(arrived));
			assertEquals(pmRows, rows(pm));
		} finally {
			cimiss.stop();
		}
	}
}
