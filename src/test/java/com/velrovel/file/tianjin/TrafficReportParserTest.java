/*
 * Runs each of the four traffic report parsers on one CSV and checks that the same two rows appear
 * in tj_source and in the tjjtqx database reached through Config. run empties the tjjtqx table
 * first. It then reads both copies with rows and compares them column by column, FinsertTime
 * included.
 */
package com.velrovel.file.tianjin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.hifly.db.Db;
import com.velrovel.TestDb;
import com.velrovel.TestTransfer;
import com.velrovel.util.Config;

/** 交通预报四个解析类：天津的行写入 [tj_source] 替身库，同样的行写入本机 MariaDB 的 tjjtqx */
public class TrafficReportParserTest {

	/**
	 * Reads ten columns as strings, ends each with |, orders rows by StationId and closes the
	 * connection it was given.
	 */
	private static List<String> rows(Connection conn, String table) throws Exception {
		List<String> rows = new ArrayList<String>();
		ResultSet rs = conn.createStatement().executeQuery("select StationId,StationName,RoadName,Province,V06,V24,"
				+ "FfileTime,FbeijingTime,FinsertTime,FfileName from " + table + " order by StationId");
		while (rs.next()) {
			StringBuilder row = new StringBuilder();
			for (int i = 1; i <= 10; i++) {
				row.append(rs.getString(i)).append('|');
			}
			rows.add(row.toString());
		}
		conn.close();
		return rows;
	}

	private static Connection mysql() throws Exception {
		return DriverManager.getConnection(Config.get("tjjtqx.url"), Config.get("tjjtqx.user"), Config.get("tjjtqx.password"));
	}

	/**
	 * The tjjtqx table is emptied before the run so its rows can be compared exactly with those in
	 * tj_source.
	 */
	private static void run(String element, String v06) throws Exception {
		TestDb.start();
		String table = "tbl_paser_Traffic" + element;
		Connection my = mysql();
		my.createStatement().execute("delete from " + table);
		my.close();
		String name = "Z_SEVP_C_BABJ_20240510003000_P_RFFC_SPCC_TRAFFIC_" + element + "_ROAD_06H_202405100800_00606.csv";
		// 同一批里排在前面的一个别的文件（名字不合格式）不妨碍读后面的文件
		new TestTransfer().invoke("com.velrovel.file.tianjin.Traffic" + element + "ReportParser",
				new File("src/test/resources/file/tqyb1.txt").getAbsolutePath(), new File("src/test/resources/traffic/" + name).getAbsolutePath());
		List<String> rows = rows(new Db().getConnection(), "tj_source.dbo." + table);
		assertEquals(2, rows.size());
		assertTrue(rows.get(0), rows.get(0).startsWith("T1001|津沽高速1号|津沽高速|天津|" + v06 + "|"));
		// The file time and Beijing time come from the two timestamps in the file name, and
		// FfileName holds the bare name.
		assertTrue(rows.get(1), rows.get(1).contains("|2024-05-10 00:30:00|2024-05-10 08:00:00|") && rows.get(1).endsWith(name + "|"));
		// Equality over all ten columns requires both stores to hold identical insert times as
		// well.
		assertEquals(rows, rows(mysql(), table));
	}

	@Test
	public void prcpv() throws Exception {
		run("PRCPV", "0.0");
	}

	@Test
	public void tm() throws Exception {
		run("TM", "12.3");
	}

	@Test
	public void wp1() throws Exception {
		// WP1's V06 is compared as the text 00, leading zero included.
		run("WP1", "00");
	}

	@Test
	public void ws() throws Exception {
		run("WS", "3.2");
	}
}
