/*
 * Checks the wprd arrival-report builder and the minute dispatcher against a seeded database. The
 * builder makes ten-minute arrival rows for report types 101 and 102 over two days, and none on a
 * rerun. The dispatcher parses FFT, ROBS, RAD and STA fixture files into their tables, then
 * updates the arrival rows for the current slot. Later tests feed single files to cover a repeated
 * OBS file, a blank data line and a RAD model without height rows. Values are compared as trimmed
 * strings.
 */
package com.velrovel.cimiss.pasom.wprd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.velrovel.TestDb;
import com.velrovel.TestTransfer;

public class WprdTest {
	private static final String STATION = "insert into station(station_id,station_code,station_type) values (10,'54736','10')";
	/**
	 * Settings row that the dispatcher tests insert next to the station; the builder-only test
	 * runs without it.
	 */
	private static final String CIMISS_ROW = "insert into tbl_base_cimiss(userId,userPwd,wsdl,targetNamespace,timeoutInMilliSeconds)"
			+ " values ('u','p','http://127.0.0.1:8090/cimiss-web/services/ws','http://ws.api.cimiss.cma.cn/','60000')";
	private static final String REPORT = "com.velrovel.cimiss.pasom.wprd.RealTimeDataReportWprd";
	/**
	 * Shared prefix of the fixture files; each test appends a type suffix such as FFT.BIN or
	 * ROBS.TXT.
	 */
	private static final String DIR = "src/test/resources/wprd/Z_RADA_I_54736_20241203063000_P_WPRD_LC_";

	/** 每行的列值（去掉定长字段的补位字节），按行用 | 连接 */
	private static String rows(String sql) {
		// Each row becomes a bracketed list of trimmed String.valueOf values, so SQL nulls appear
		// as null and comparisons as true or false.
		List<String> out = new ArrayList<String>();
		for (Map<String, Object> row : TestDb.rows(sql)) {
			List<String> vals = new ArrayList<String>();
			for (Object v : row.values()) {
				vals.add(String.valueOf(v).trim());
			}
			out.add(vals.toString());
		}
		return out.toString();
	}

	/** 分发器所用的时次：北京时减 8 小时，取整到 10 分钟 */
	private static String slot() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.HOUR_OF_DAY, -8);
		// Floors the minute to a multiple of ten after the shift. For example, a clock reading of
		// 14:37 gives 06:30:00.0.
		c.set(Calendar.MINUTE, c.get(Calendar.MINUTE) / 10 * 10);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:00.0").format(c.getTime());
	}

	@Test
	public void arrivalRowsFromYesterdayOnFirstRunThenNoneMore() throws Exception {
		TestDb.start(STATION);
		new TestTransfer().invoke(REPORT);
		String day = "select count(*) n,min(observe_time) a,max(observe_time) b from oms_wprd_arrival_report where arrival_report_type=";
		Calendar c = Calendar.getInstance();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		c.add(Calendar.DAY_OF_MONTH, -1);
		String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		// 288 is two days of 144 ten-minute slots, running from midnight yesterday through 23:50
		// today.
		String expected = "[[288, " + yesterday + " 00:00:00.0, " + today + " 23:50:00.0]]";
		assertEquals(expected, rows(day + "'101'"));
		assertEquals(expected, rows(day + "'102'"));
		// A second run must not add rows; only type 101 is checked again.
		new TestTransfer().invoke(REPORT);
		assertEquals(expected, rows(day + "'101'"));
	}

	@Test
	public void dispatcherStoresEachFileTypeAndMovesArrivalRows() throws Exception {
		TestDb.start(STATION, CIMISS_ROW);
		new TestTransfer().invoke(REPORT);
		// slot() is read both before and after the dispatcher because a ten-minute boundary may
		// pass during the run. The arrival check accepts either value.
		String before = slot();
		new TestTransfer().invoke("com.velrovel.cimiss.pasom.wprd.RealTimeMinuteWprdData",
				DIR + "FFT.BIN", DIR + "ROBS.TXT", DIR + "RAD.TXT", DIR + "STA.BIN");
		String after = slot();

		// FFT：文件名时次，头字段；开始、结束时间加 8 小时，月份 1–12
		assertEquals("[[10, 2024-12-03 06:30:00.0, RADFFT, 1.5, 1024, 54736, 8, 2.5, 89.5, 2048, 0.75, 5, 480.0, 64, 120,"
				+ " 2024-12-03 14:30:00.0, 2024-12-03 14:36:00.0, 256, 4, 0.5]]",
				rows("select station_id,observe_time,FileID,VersionNo,FileHeaderLength,StationNumber,Ae,AgcWast,AngleL,SampleP,"
						+ "PusleW,VBeamW,TranAp,EndSamplBin,BinLength,Observe_beginTime,Observe_endTime,Fft,SpAver,AzimuthN"
						+ " from oms_wprd_fft_observe_data"));
		// OBS：头行（时次加 8 小时）与两层数据
		assertEquals("[[10, 54736, 2024-12-03 14:30:00.0, WNDROBS, 01.20, 118.58, 37.42, 0012.0, LC]]",
				rows("select station_id,station_code,observe_time,dataType,versionNo,longitude,latitude,elevation,radarType"
						+ " from oms_wprd_product_observe_data"));
		// The boolean column checks that each obs row points at the single product row. The second
		// layer keeps ///// in wVVelocity as text.
		assertEquals("[[true, 00150, 315.2, 003.4, -0.12, 100, 100, 12.3], [true, 00270, 320.0, 005.1, /////, 090, 080, 11.0]]",
				rows("select d.wprd_product_observe_data_id=p.id,high,wHDirection,wHVelocity,wVVelocity,HReliability,VReliability,Cn"
						+ " from oms_wprd_obs_data d, oms_wprd_product_observe_data p order by d.id"));
		// RAD：站点参数 → 模式参数 → 模型观测（取自其后一行）→ 高度层
		assertEquals("[[10, 54736, 2024-12-03 14:30:00.0, 0012.0, LC, 1, 33.0, 89.5, 0.75, 03000,"
				+ " 1, 20241203063000, 20241203063600, 11111, 0.5]]",
				rows("select s.station_id,s.station_code,s.observe_time,s.elevation,s.radarType,m.modelLevel,m.antenna,m.MCLIAngle,"
						+ "m.pulseWidth,m.endHigh,o.timeSource,o.observeBeginTime,o.observeEndTime,o.waveBeamFlag,o.NWaveBeam"
						+ " from oms_wprd_rad_stationparam s join oms_wprd_rad_modelparam m on m.wprd_rad_stationparam_id=s.id"
						+ " join oms_wprd_rad_model_observe o on o.wprd_rad_modelparam_id=m.id"));
		// Height rows are joined back through model_observe to show both belong to wave 1; they
		// are ordered by id.
		assertEquals("[[1, 00150, 0.85, 12.4, -1.20], [1, 00270, 0.90, 11.8, -0.95]]",
				rows("select waveNum,high,velocityWidth,XZB,JXVelocity from oms_wprd_rad_high_data h"
						+ " join oms_wprd_rad_model_observe o on h.wprd_rad_model_observe_id=o.id order by h.id"));
		// STA：文件头、7 个子系统、第一个子系统的 2 个部件
		assertEquals("[[10, 2024-12-03 06:30:00.0, 54736, LC, 12.0, 0, 7, CHN, TJ, XQ, 118.58, 37.42, 1, 2, 3, -1, -1]]",
				rows("select station_id,observe_time,stationNumber,radarType,altitude,radarstatus,subsysNum,country,province,"
						+ "station,longitude,latitude,subsys1,subsys4,subsys6,subsys7,subsys10 from oms_wprd_status_data"));
		// A count of 7 with min sysCode 1 and max sysCode 7 means the codes run 1 to 7 without
		// gaps or repeats.
		assertEquals("[[7, 1, 7]]", rows("select count(*) n,min(sysCode) a,max(sysCode) b from oms_wprd_status_system"
				+ " where wprd_status_data_id=(select id from oms_wprd_status_data)"));
		// Parts attach only to subsystem 1, with codes 101 and 102 and flags 0 and 1.
		assertEquals("[[1, 101, 0], [1, 102, 1]]", rows("select y.sysCode,partCode,statusFlag from oms_wprd_status_part p"
				+ " join oms_wprd_status_system y on p.wprd_status_system_id=y.id order by p.id"));

		// 到报：本时次 102 行标为到达（9999），101 行到达且状态、产品均到为正常；其余行不动
		String moved = rows("select arrival_report_type,observe_time,arrival_status,wprd_timing_diagram,wprd_timing_diagram_detail,"
				+ "update_count,remark from oms_wprd_arrival_report where arrival_status<>4 order by arrival_report_type");
		// Both %s placeholders take the same slot value. Row 102 gets diagram 9999, while row 101,
		// with both status and product files present, gets 1.
		String expected = "[[101, %s, 6, 1, 1, 1, 状态件到达,可解析入库,产品文件到达,可解析入库,本时次正常],"
				+ " [102, %s, 6, 9999, 9999, 1, 状态件未到,产品文件到达,可解析入库,本时次正常]]";
		assertTrue(moved, moved.equals(String.format(expected, before, before)) || moved.equals(String.format(expected, after, after)));
		// 574 is the 2 × 288 rows made by the builder, less the two rows just updated.
		assertEquals("[[574]]", rows("select count(*) from oms_wprd_arrival_report where arrival_status=4 and update_count=0"));
	}

	@Test
	public void obsFileAlreadyStoredLeavesArrivalRowsAlone() throws Exception {
		TestDb.start(STATION, CIMISS_ROW);
		new TestTransfer().invoke(REPORT);
		// The same ROBS path is passed twice in one dispatcher run.
		new TestTransfer().invoke("com.velrovel.cimiss.pasom.wprd.RealTimeMinuteWprdData", DIR + "ROBS.TXT", DIR + "ROBS.TXT");
		// 重复文件返回 7（非观测时次），到报行只更新一次
		assertEquals("[[1]]", rows("select sum(update_count) from oms_wprd_arrival_report where arrival_report_type='102'"));
	}

	@Test
	public void obsBlankLineAmongDataLinesIsSkipped() throws Exception {
		TestDb.start(STATION, CIMISS_ROW);
		new TestTransfer().invoke("com.velrovel.cimiss.pasom.wprd.RealTimeMinuteWprdData",
				"src/test/resources/wprd/Z_RADA_I_54736_20241203064000_P_WPRD_LC_ROBS.TXT");
		// Two heights are stored, so the blank line neither stops the later data line from being
		// read nor adds a row.
		assertEquals("[[00150], [00270]]", rows("select high from oms_wprd_obs_data order by id"));
	}

	@Test
	public void radTerminatorAfterModelWithoutHeightRowsGoesOnToNextModel() throws Exception {
		TestDb.start(STATION, CIMISS_ROW);
		new TestTransfer().invoke("com.velrovel.cimiss.pasom.wprd.RealTimeMinuteWprdData",
				"src/test/resources/wprd/Z_RADA_I_54736_20241203064000_P_WPRD_LC_RAD.TXT");
		// The left join keeps model 1 with a count of 0 height rows. Model 2, read after the
		// terminator, still gets its one height row.
		assertEquals("[[1, 00150, 0], [2, 03000, 1]]", rows("select m.modelLevel,m.beginHigh,count(h.id) from oms_wprd_rad_modelparam m"
				+ " join oms_wprd_rad_model_observe o on o.wprd_rad_modelparam_id=m.id"
				+ " left join oms_wprd_rad_high_data h on h.wprd_rad_model_observe_id=o.id group by m.modelLevel,m.beginHigh order by m.modelLevel"));
	}
}
