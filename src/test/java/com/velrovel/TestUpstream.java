/*
 * Rebuilds one shared in-memory upstream database per JVM. It points the nq, buoy and zyservers
 * url properties at a single fixed URL, drops every object, reruns /schema-upstream.sql and then
 * executes the caller's extra statements. Because the URL never changes, pools opened during
 * earlier runs keep working and see the rebuilt tables.
 */
package com.velrovel;

import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.h2.tools.RunScript;

/**
 * 测试用：上游库（农气 nq.*、浮标 buoy.*、zyservers.*）的内存替身库，每个 JVM 一个（DsHandler 与 SynOceanAreaTable 的连接池是静态的），
 * 每次清空后按 schema-upstream.sql 重建，再执行 extraSql
 */
public class TestUpstream {
	private static final String URL = "jdbc:standin:mem:upstream;DB_CLOSE_DELAY=-1;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;NON_KEYWORDS=TRUE,VALUE,YEAR,MONTH,DAY,HOUR,MINUTE,SECOND";

	public static void start(String... extraSql) throws Exception {
		// All three prefixes get the same URL, so every upstream source reads this one database.
		for (String prefix : new String[] { "nq", "buoy", "zyservers" }) {
			System.setProperty(prefix + ".url", URL);
		}
		Class.forName("standin.SqlServerDriver");
		Connection conn = DriverManager.getConnection(URL, "sa", "");
		Statement st = conn.createStatement();
		// Dropping everything first gives a clean slate even though the database name is reused.
		// The extraSql statements run afterwards and may remove tables again, as the buoy test
		// does with drop table.
		st.execute("DROP ALL OBJECTS");
		RunScript.execute(conn, new InputStreamReader(TestUpstream.class.getResourceAsStream("/schema-upstream.sql"), "UTF-8"));
		for (String sql : extraSql) {
			st.execute(sql);
		}
		conn.close();
	}
}
