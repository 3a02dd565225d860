/*
 * Tests the soil-moisture jobs. REPORT creates hourly arrival rows of type 041. HOUR reads
 * AGME_CHN_SOIL_HOR records from a CimissStandin, stores oms_asm_business_data with per-column
 * status rows, and raises warnings. soil builds a value map of 20 depths × 4 kinds, records turns
 * that map into JSON records at hour(8), and history inserts it as an earlier stored hour for
 * station 2, giving the hour-to-hour checks data to compare. Every data test invokes REPORT before
 * HOUR.
 */
package com.velrovel.cimiss.pasom.asm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.junit.Test;

import com.velrovel.TestDb;
import com.velrovel.TestTransfer;
import com.velrovel.cimiss.pasom.CimissStandin;

public class AsmTest {
	private static final String STATIONS = "insert into station(station_id,station_code,station_type) values (1,'54511','04'),(2,'54517','04')";
	private static final String REPORT = "com.velrovel.cimiss.pasom.asm.RealTimeDataReportAsm";
	private static final String HOUR = "com.velrovel.cimiss.pasom.asm.RealTimeHourAsmData";
	/**
	 * KINDS, ELEMENTS and BASE are parallel arrays indexed by k: the table column suffix, the
	 * matching CIMISS element and its starting value. They must change together.
	 */
	private static final String[] KINDS = { "volume", "humidity", "weight", "valid" };
	private static final String[] ELEMENTS = { "SVWC", "SRHU", "SWWC", "SVMS" };
	private static final int[] BASE = { 20, 60, 15, 5 };
	private static final String BASIC = "insert into sta_basic_info(pk_id,sta_num,sta_name,sta_eqm_type_code,city_code,town_code,phone) values "
			+ "(1,'54511','土壤一','04','120100','120101','022-1'),(2,'54517','土壤二','04','120100','120101','022-2')";
	private static final String DISTRICT = "insert into sys_district(disid,disname) values ('120100','天津市'),('120101','和平区')";
	/**
	 * Gives every type-04 station each config item with range 0–100, a 6-hour window, change
	 * limits of 1000 and a 3-hour no-change limit. These limits decide which of the test values
	 * alarm.
	 */
	private static final String CONFIG = "insert into sta_config(station_id,station_cfg_item,valid,min_value,max_value,time_window,max_time_alter_rate,"
			+ "max_time_alter_value,max_no_change_duration) select s.station_id,d.station_cfg_item,1,0,100,6,1000,1000,3"
			+ " from station s, sta_config_item_def d where s.station_type='04'";

	private static String rows(String sql) {
		return TestDb.rows(sql).toString();
	}

	/** back 小时前的各层值：各层各不相同，越早越大 1；overrides 为 列名=值 */
	private static Map<String, String> soil(int back, String... overrides) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int d = 10; d <= 200; d += 10) {
			for (int k = 0; k < 4; k++) {
				// Value = base + depth/10 + back. For example, 20cm humidity one hour back is 60 +
				// 2 + 1 = 63, so every column differs and earlier hours are larger.
				m.put("avg_" + d + "cm_" + KINDS[k], String.valueOf(BASE[k] + d / 10 + back));
			}
		}
		for (String o : overrides) {
			// An override replaces the computed value for the named column. A name not already in
			// the map is appended at the end.
			m.put(o.split("=")[0], o.split("=")[1]);
		}
		return m;
	}

	/** 一站一时次 20 层的 CIMISS 记录（AGME_CHN_SOIL_HOR） */
	private static String records(String code, Map<String, String> m) {
		StringBuilder b = new StringBuilder();
		for (int d = 10; d <= 200; d += 10) {
			// Every record starts with a comma, so a caller whose records open the array drops the
			// first character with substring(1).
			b.append(",{\"dataCode\":\"AGME_CHN_SOIL_HOR\",\"Station_Id_C\":\"").append(code).append("\",\"Datetime\":\"")
					.append(CimissStandin.hour(8)).append("\",\"Soil_Depth_BelS\":\"").append(d).append('"');
			for (int k = 0; k < 4; k++) {
				b.append(",\"").append(ELEMENTS[k]).append("\":\"").append(m.get("avg_" + d + "cm_" + KINDS[k])).append('"');
			}
			b.append('}');
		}
		return b.toString();
	}

	private static String history(int back, Map<String, String> m) {
		// The LinkedHashMap iterates keys and values in the same order, so the column list and the
		// value list line up.
		return "insert into oms_asm_business_data(station_id,observe_time," + StringUtils.join(m.keySet(), ",") + ") values (2,'"
				+ CimissStandin.hour(back) + "','" + StringUtils.join(m.values(), "','") + "')";
	}

	@Test
	public void arrivalRowsForYesterdayAndTodayThenNoneMore() throws Exception {
		TestDb.start(STATIONS);
		new TestTransfer().invoke(REPORT);
		String q = "select station_id,count(*) n,min(arrival_status) a,max(asm_timing_diagram) d from oms_asm_arrival_report"
				+ " where arrival_report_type='041' and observe_time >= dateadd(day,-1,cast(getdate() as date))"
				+ " and observe_time < dateadd(day,1,cast(getdate() as date)) group by station_id order by station_id";
		// 48 = 24 hours × 2 days per station, all with status 4 and diagram 4 before any data has
		// arrived.
		String expected = "[{station_id=1, n=48, a=4, d=4}, {station_id=2, n=48, a=4, d=4}]";
		assertEquals(expected, rows(q));
		new TestTransfer().invoke(REPORT);
		// The second run adds nothing, so the total stays at 2 × 48 = 96.
		assertEquals("[{n=96}]", rows("select count(*) n from oms_asm_arrival_report"));
	}

	/** 站 1 各层正常；站 2：10cm 重量超限，20cm 湿度较前一时次突降，30cm 有效水分 3 小时不变，各层体积含水量相同 */
	@Test
	public void normalAndAlarmingValuesGiveStatusRowsAndWarnings() throws Exception {
		CimissStandin cimiss = new CimissStandin();
		try {
			// For station 2, 10cm weight 120 exceeds the maximum of 100. 30cm valid is 8 now and
			// in all three history hours, which reaches the 3-hour no-change limit. Volume is set
			// to 25 at every depth.
			Map<String, String> alarming = soil(0, "avg_10cm_weight=120", "avg_30cm_valid=8");
			for (int d = 10; d <= 200; d += 10) {
				alarming.put("avg_" + d + "cm_volume", "25");
			}
			cimiss.put("soil.json", "[" + records("54511", soil(0)).substring(1) + records("54517", alarming) + "]");
			// 20cm humidity is 62 two hours back and 80 one hour back. Now it is 60 + 2 + 0 = 62,
			// a drop from 80.
			TestDb.start(STATIONS, cimiss.baseRow(), BASIC, DISTRICT, CONFIG,
					history(1, soil(1, "avg_20cm_humidity=80", "avg_30cm_valid=8")),
					history(2, soil(2, "avg_20cm_humidity=62", "avg_30cm_valid=8")),
					history(3, soil(3, "avg_30cm_valid=8")));
			new TestTransfer().invoke(REPORT);
			new TestTransfer().invoke(HOUR);
			String now = "'" + CimissStandin.hour(0) + "'";
			String status = "select d.station_id,s.* from oms_asm_business_data d join oms_asm_business_data_status s"
					+ " on s.asm_business_data_id=d.asm_business_data_id where d.observe_time=" + now + " order by d.station_id";
			for (Map<String, Object> r : TestDb.rows(status)) {
				for (String col : soil(0).keySet()) {
					// station_id comes back as a Long, so it is compared with 1L. Station 2
					// expects 3 for the out-of-range weight, 24 for the humidity drop, 4 for the
					// unchanged value and 1 everywhere else, including the uniform volume columns.
					Object expected = r.get("station_id").equals(1L) ? 1 : col.equals("avg_10cm_weight") ? 3
							: col.equals("avg_20cm_humidity") ? 24 : col.equals("avg_30cm_valid") ? 4 : 1;
					assertEquals(r.get("station_id") + " " + col, expected, r.get(col));
				}
			}
			String arrival = "select station_id,arrival_status,data_status,asm_timing_diagram from oms_asm_arrival_report"
					+ " where observe_time=" + now + " order by station_id";
			assertEquals("[{station_id=1, arrival_status=1, data_status=1, asm_timing_diagram=1},"
					+ " {station_id=2, arrival_status=1, data_status=3, asm_timing_diagram=3}]", rows(arrival));
			String warnings = "select station_id,alarm_type,alarm_level,warning_reason,data_sql from warning order by warning_id";
			String w = rows(warnings);
			// There are exactly four warnings, and the next check shows that all four belong to
			// station 2.
			assertEquals(w, 4, TestDb.rows(warnings).size());
			assertEquals("[{alarm_type=10}, {alarm_type=9}, {alarm_type=74}, {alarm_type=74}]",
					rows("select alarm_type from warning where station_id=2 order by warning_id"));
			assertTrue(w, w.contains("和平区自动土壤水分站:土壤二:54517在" + CimissStandin.hour(0) + "的30cm有效水分贮存量已3.0小时无变化"));
			assertTrue(w, w.contains("10cm重量含水率超出阈值范围，观测值[120]"));
			assertTrue(w, w.contains("体积含水量，各层的观测值相同"));
			assertTrue(w, w.contains("20cm相对湿度相对湿度观测值突降20%"));
			assertEquals(2, TestDb.rows(status).size());
			// 重跑：该时次已有业务数据，不再入库、不再告警
			new TestTransfer().invoke(HOUR);
			// Unchanged row counts and warning text show that the rerun skipped the hour.
			assertEquals(2, TestDb.rows(status).size());
			assertEquals(w, rows(warnings));
		} finally {
			cimiss.stop();
		}
	}

	/** 站 1 只报 10-190cm 十九层，站 2 的 10cm 报了两条：两站照样入库，未报的层记为缺测，同层取后一条 */
	@Test
	public void fewerOrRepeatedDepthsAreStoredAndChecked() throws Exception {
		CimissStandin cimiss = new CimissStandin();
		try {
			String one = records("54511", soil(0)), two = records("54517", soil(1));
			// Station 1 keeps only its first 19 records (through 190cm) by cutting before the 20th
			// ",{". Station 2 gets its full set at back 0, followed by its back-1 10cm record as a
			// later duplicate.
			cimiss.put("soil.json", "[" + one.substring(1, StringUtils.ordinalIndexOf(one, ",{", 20)) + records("54517", soil(0))
					+ two.substring(0, StringUtils.ordinalIndexOf(two, ",{", 2)) + "]");
			TestDb.start(STATIONS, cimiss.baseRow(), BASIC, DISTRICT, CONFIG);
			new TestTransfer().invoke(REPORT);
			new TestTransfer().invoke(HOUR);
			// Station 1's unreported 200cm columns hold ///. 190cm valid is 5 + 19 + 0 = 24.
			assertEquals("[{station_id=1, avg_190cm_valid=24.0, avg_200cm_volume=///, avg_200cm_valid=///},"
					+ " {station_id=2, avg_190cm_valid=24.0, avg_200cm_volume=40.0, avg_200cm_valid=25.0}]",
					rows("select station_id,avg_190cm_valid,avg_200cm_volume,avg_200cm_valid from oms_asm_business_data order by station_id"));
			// The later 10cm record wins: volume 20 + 1 + 1 = 22 and humidity 60 + 1 + 1 = 62.
			assertEquals("[{avg_10cm_volume=22.0, avg_10cm_humidity=62.0}]",
					rows("select avg_10cm_volume,avg_10cm_humidity from oms_asm_business_data where station_id=2"));
			// The incomplete station 1 gets data_status 2, while the complete station 2 gets 1.
			assertEquals("[{station_id=1, data_status=2}, {station_id=2, data_status=1}]",
					rows("select station_id,data_status from oms_asm_arrival_report where observe_time='" + CimissStandin.hour(0) + "' order by station_id"));
			assertEquals("[{station_id=1, alarm_type=8}]", rows("select station_id,alarm_type from warning"));
		} finally {
			cimiss.stop();
		}
	}

	/** 前一时次 20cm 湿度缺测（///）、30cm 湿度为空：本时次照常质控 */
	@Test
	public void missingHumidityInThePreviousHourIsNoDrop() throws Exception {
		CimissStandin cimiss = new CimissStandin();
		try {
			cimiss.put("soil.json", "[" + records("54517", soil(0)).substring(1) + "]");
			// The history row one hour back stores 20cm humidity as ///, and the update then nulls
			// its 30cm humidity. Neither case may count as a drop.
			TestDb.start(STATIONS, cimiss.baseRow(), BASIC, DISTRICT, CONFIG, history(1, soil(1, "avg_20cm_humidity=///")),
					"update oms_asm_business_data set avg_30cm_humidity=null");
			new TestTransfer().invoke(REPORT);
			new TestTransfer().invoke(HOUR);
			assertEquals("[{station_id=2, data_status=1, asm_timing_diagram=1}]", rows("select station_id,data_status,asm_timing_diagram"
					+ " from oms_asm_arrival_report where station_id=2 and observe_time='" + CimissStandin.hour(0) + "'"));
		} finally {
			cimiss.stop();
		}
	}
}
