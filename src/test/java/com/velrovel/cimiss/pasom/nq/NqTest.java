/*
 * Exercises the nq arrival-report builder and the hourly nq collector against a seeded database
 * and TestUpstream tables. The tests cover arrival rows for the two type 17 stations, refilling of
 * deleted hours, and merging of four upstream tables into status, observation and arrival rows.
 * They also cover recovery after upstream queries fail. The 60-second timeout turns a blocked
 * connection request into a test failure.
 */
package com.velrovel.cimiss.pasom.nq;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import com.hifly.db.Db;
import com.velrovel.TestDb;
import com.velrovel.TestTransfer;
import com.velrovel.TestUpstream;

public class NqTest {
	/** 连接池耗尽时取连接会一直等，出错而不是挂住 */
	@Rule
	public Timeout timeout = Timeout.seconds(60);

	/**
	 * Only the two type '17' stations get arrival rows; the '01' station 54517 adds none to the 2
	 * × 48 counts.
	 */
	private static final String STATIONS = "insert into station(station_id,station_code,station_type) values (1,'A3001','17'),(2,'A3002','17'),(3,'54517','01')";

	/**
	 * Returns the first column of the first row, so the query must return at least one row.
	 */
	private static Object one(String sql) {
		return TestDb.rows(sql).get(0).values().iterator().next();
	}

	@Test
	public void arrivalRowsFromYesterdayToTomorrowThenTheMissingHours() throws Exception {
		TestDb.start(STATIONS);
		new TestTransfer().invoke("com.velrovel.cimiss.pasom.nq.RealTimeDataReportNq");
		assertEquals(2 * 48L, one("select count(*) from oms_nq_arrival_report where arrival_report_type='171' and nq_timing_diagram=4"));
		// 保留到今天 05:00，再跑时补上每站 18 行（不足 24 行的最后一批）
		new Db().update("delete from oms_nq_arrival_report where observe_time > dateadd(hour, 5, cast(cast(getdate() as date) as datetime))");
		new TestTransfer().invoke("com.velrovel.cimiss.pasom.nq.RealTimeDataReportNq");
		// This counts the whole table, not just type 171 rows. It shows the rerun refilled exactly
		// the deleted hours and duplicated none.
		assertEquals(2 * 48L, one("select count(*) from oms_nq_arrival_report"));
	}

	@Test
	public void hourStatusAndObservationRowsAndArrival() throws Exception {
		TestDb.start(STATIONS);
		new TestTransfer().invoke("com.velrovel.cimiss.pasom.nq.RealTimeDataReportNq");
		// Upstream rows use the current hour truncated to :00:00, the same value the later queries
		// filter observe_time on.
		String hour = new SimpleDateFormat("yyyy-MM-dd HH:00:00").format(new Date());
		String at = "'" + hour + "'";
		TestUpstream.start("insert into DATA_STAB values ('A3001'," + at + ",'1',25,13,'1'),('A3002'," + at + ",'1',0,13,'1')",
				"insert into DATA_DMGD(STATION_NUMBER,OBSERVATION_DATA_DATE,TEMP,MOST_TEMP,MOST_TEMP_DATE,RELA_HUMI) values ('A3001',"
						+ at + ",3.456,4.1,'2020-01-01 19:40:00',55),('A3002'," + at + ",-1.2,0,null,60)",
				"insert into DATA_DM4D(STATION_NUMBER,OBSERVATION_DATA_DATE,LAND_5CM_TEMP,CO21) values ('A3001'," + at + ",1.5,410),('A3002'," + at + ",2.5,420)",
				"insert into DATA_DMRD(STATION_NUMBER,OBSERVATION_DATA_DATE,GR_TC,GR_MI) values ('A3001'," + at + ",0.5,1),('A3002'," + at + ",0.7,2)");
		new TestTransfer().invoke("com.velrovel.cimiss.pasom.nq.RealTimeHourNqData");
		assertEquals("1,25|2,0|", join(TestDb.rows("select status,AWS_TEMP from oms_nq_observe_data_status where observe_time=" + at + " order by station_id")));
		// TEMP 3.456 is stored rounded to 3.46, MOST_TEMP_DATE keeps only its time of day, and a
		// null date stays null. The DM4D and DMRD columns land in the same row as the DMGD values.
		assertEquals("3.46,4.1,19:40:00,1.5,0.5|-1.2,0.0,null,2.5,0.7|", join(TestDb.rows(
				"select TEMP,MOST_TEMP,MOST_TEMP_DATE,LAND_5CM_TEMP,GR_TC from oms_nq_observe_data where observe_time=" + at + " order by station_id")));
		assertEquals(2L, one("select count(*) from oms_nq_arrival_report where arrival_status=1 and remark='数据到报' and observe_time=" + at));
	}

	@Test
	public void failedUpstreamQueriesGiveBackTheirConnections() throws Exception {
		TestDb.start(STATIONS);
		// 上游状态表不在：每次每站的查询出错，连接须还给连接池（默认 8 个），之后照常采集
		TestUpstream.start("drop table DATA_STAB");
		// Five runs over two type 17 stations make ten failing queries, more than the eight pooled
		// connections. A leak would therefore leave a later run waiting until the timeout fires.
		for (int run = 0; run < 5; run++) {
			new TestTransfer().invoke("com.velrovel.cimiss.pasom.nq.RealTimeHourNqData");
		}
		String at = "'" + new SimpleDateFormat("yyyy-MM-dd HH:00:00").format(new Date()) + "'";
		// With a DATA_STAB row present again, the sixth run must succeed. The single status row
		// proves a connection was still available.
		TestUpstream.start("insert into DATA_STAB values ('A3001'," + at + ",'1',25,13,'1')");
		new TestTransfer().invoke("com.velrovel.cimiss.pasom.nq.RealTimeHourNqData");
		assertEquals(1L, one("select count(*) from oms_nq_observe_data_status where observe_time=" + at));
	}

	/**
	 * Joins each row's values with commas and replaces that row's last comma with |. Each row
	 * needs at least one column.
	 */
	private static String join(java.util.List<java.util.Map<String, Object>> rows) {
		StringBuilder s = new StringBuilder();
		for (java.util.Map<String, Object> row : rows) {
			for (Object v : row.values()) {
				s.append(v).append(',');
			}
			s.setCharAt(s.length() - 1, '|');
		}
		return s.toString();
	}
}
