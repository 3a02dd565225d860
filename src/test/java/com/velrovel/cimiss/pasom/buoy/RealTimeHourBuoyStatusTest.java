/*
 * Tests the buoy status job, which reads the upstream tables BuoyCoding-Num, BuoyInfo and TabOLYM
 * through TestUpstream and writes oms_raws_status_data. Local stations are linked to upstream rows
 * by SendNum. F1001 and F1002 have type detail 1 and A1001 has 0. The second test checks that the
 * job keeps working after its upstream queries fail repeatedly.
 */
package com.velrovel.cimiss.pasom.buoy;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import com.velrovel.TestDb;
import com.velrovel.TestTransfer;
import com.velrovel.TestUpstream;

public class RealTimeHourBuoyStatusTest {
	/** 连接池耗尽时取连接会一直等，出错而不是挂住 */
	@Rule
	public Timeout timeout = Timeout.seconds(60);

	private static final String[] STATIONS = {
			"insert into sta_basic_info(pk_id,sta_eqm_code,sta_eqm_type_code,sta_eqm_type_detail_code) values (11,'F1001','03','1'),(12,'F1002','03','1'),(13,'A1001','03','0')",
			"insert into sta_raws_info(station_id,SendNum) values (11,'S1'),(12,'S2'),(13,'S3')" };

	@Test
	public void statusRowsOncePerHour() throws Exception {
		TestDb.start(STATIONS);
		// The current whole local hour, quoted for SQL. It is used both as the upstream
		// observation time and in the result query.
		String at = "'" + new SimpleDateFormat("yyyy-MM-dd HH:00:00").format(new Date()) + "'";
		TestUpstream.start("insert into [BuoyCoding-Num] values ('B1','S1'),('B2','S2'),('B3','S3')",
				"insert into BuoyInfo values ('B1','一号'),('B2','二号'),('B3','三号')",
				"insert into TabOLYM values ('S1'," + at + ",117.9,38.8,90,12.34567,0,0,0,0,null,0),('S2'," + at + ",118.1,38.9,45,11.5,0,0,1,0,0,0),"
						+ "('S3'," + at + ",118.1,38.9,45,11.5,1,1,1,1,1,1)");
		new TestTransfer().invoke("com.velrovel.cimiss.pasom.buoy.RealTimeHourBuoyStatus");
		// The second run must not add another row for the same hour.
		new TestTransfer().invoke("com.velrovel.cimiss.pasom.buoy.RealTimeHourBuoyStatus");
		List<Map<String, Object>> rows = TestDb.rows("select station_code,status,status4,status7,status9,sendNum from oms_raws_status_data where station_type='03' and observe_time=" + at + " order by station_id");
		// 12.34567 is stored as 12.3457, and the null upstream value shows as ///.
		assertEquals("[{station_code=F1001, status=1, status4=12.3457, status7=0, status9=///, sendNum=S1}, "
				+ "{station_code=F1002, status=2, status4=11.5, status7=1, status9=0, sendNum=S2}]", rows.toString());
	}

	@Test
	public void failedUpstreamQueriesGiveBackTheirConnections() throws Exception {
		TestDb.start(STATIONS);
		// 上游观测表不在：每次每站的查询出错，连接须还给连接池（默认 8 个），之后照常采集
		TestUpstream.start("drop table TabOLYM");
		// Five runs × three stations make more failed queries than the pool holds. A connection
		// left open would exhaust the pool, and the later run would block until the 60-second
		// timeout.
		for (int run = 0; run < 5; run++) {
			new TestTransfer().invoke("com.velrovel.cimiss.pasom.buoy.RealTimeHourBuoyStatus");
		}
		String at = "'" + new SimpleDateFormat("yyyy-MM-dd HH:00:00").format(new Date()) + "'";
		// Upstream is rebuilt with TabOLYM present and only S1 mapped. The pools keep the same
		// URL, so they see the new tables.
		TestUpstream.start("insert into [BuoyCoding-Num] values ('B1','S1')", "insert into BuoyInfo values ('B1','一号')",
				"insert into TabOLYM values ('S1'," + at + ",117.9,38.8,90,12.5,0,0,0,0,0,0)");
		new TestTransfer().invoke("com.velrovel.cimiss.pasom.buoy.RealTimeHourBuoyStatus");
		assertEquals("[{station_code=F1001, status=1}]",
				TestDb.rows("select station_code,status from oms_raws_status_data where observe_time=" + at).toString());
	}
}
