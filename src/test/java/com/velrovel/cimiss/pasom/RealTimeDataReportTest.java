/*
 * Runs the arrival-report jobs through TestTransfer against a fresh database holding two type-01
 * and two type-03 stations. Nation rows are counted under report type 011 and area rows under 031.
 * Both are expected at stations × days × 24 hourly rows.
 */
package com.velrovel.cimiss.pasom;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.hifly.db.Db;
import com.velrovel.TestDb;
import com.velrovel.TestTransfer;

public class RealTimeDataReportTest {
	private static final String STATIONS = "insert into station(station_id,station_code,station_type) values "
			+ "(1,'54517','01'),(2,'54527','01'),(3,'A1001','03'),(4,'A1002','03')";

	/**
	 * The single count row is read and cast through Number, since the concrete numeric type comes
	 * from the driver.
	 */
	private static int count(String type) {
		return ((Number) TestDb.rows("select count(*) as n from raws_arrival_report where arrival_report_type='" + type + "'")
				.get(0).get("n")).intValue();
	}

	@Test
	public void nationRowsFor15DaysThenFromTheLastDayOn() throws Exception {
		TestDb.start(STATIONS);
		new TestTransfer().invoke("com.velrovel.cimiss.pasom.RealTimeDataReport");
		// 2 type-01 stations × 15 days × 24 hours = 720 rows.
		assertEquals(2 * 15 * 24, count("011"));
		// 已有数据的最大日期早于今天时，从其后一天补到今天后7天
		new Db().update("update raws_arrival_report set observe_time = dateadd(day, -10, observe_time)");
		new TestTransfer().invoke("com.velrovel.cimiss.pasom.RealTimeDataReport");
		assertEquals(2 * 25 * 24, count("011"));
		// The 10 days filled by the second run begin two days before today: 2 × 10 × 24 = 480
		// rows.
		assertEquals(2 * 10 * 24, ((Number) TestDb.rows("select count(*) as n from raws_arrival_report"
				+ " where observe_time >= dateadd(day, -2, cast(getdate() as date))").get(0).get("n")).intValue());
	}

	@Test
	public void areaRowsFor15Days() throws Exception {
		TestDb.start(STATIONS);
		new TestTransfer().invoke("com.velrovel.cimiss.pasom.RealTimeDataReportArea");
		assertEquals(2 * 15 * 24, count("031"));
	}
}
