/*
 * Each call to start creates a fresh in-memory database under its own numbered name. It loads
 * /schema.sql and then the caller's extra statements over a direct JDBC connection. It then
 * registers a Druid pool on the same URL through Db.loadSystemDs, so every later new Db(),
 * including the one inside rows, queries that database. start must run before rows.
 */
package com.velrovel;

import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import org.h2.tools.RunScript;

import com.alibaba.druid.pool.DruidDataSource;
import com.hifly.db.Db;

/** 测试用：每次给一个新的内存替身库，建好 schema.sql，并交给 Db */
public class TestDb {
	/**
	 * Incremented before use, so the first database is test1 and no two start calls in one JVM
	 * share a database.
	 */
	private static int count;

	public static Db start(String... extraSql) throws Exception {
		String url = "jdbc:standin:mem:test" + (++count)
				+ ";DB_CLOSE_DELAY=-1;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;NON_KEYWORDS=TRUE,VALUE,YEAR,MONTH,DAY,HOUR,MINUTE,SECOND";
		// Published as the url system property so that code reading that property reaches the same
		// database.
		System.setProperty("url", url);
		Class.forName("standin.SqlServerDriver");
		Connection conn = DriverManager.getConnection(url, "sa", "");
		RunScript.execute(conn, new InputStreamReader(TestDb.class.getResourceAsStream("/schema.sql"), "UTF-8"));
		Statement st = conn.createStatement();
		for (String sql : extraSql) {
			st.execute(sql);
		}
		// The setup connection is closed before the pool opens its own. The database has to
		// outlive this close for the pool to find the schema, which is why DB_CLOSE_DELAY=-1 is in
		// the URL.
		conn.close();
		DruidDataSource ds = new DruidDataSource();
		ds.setDriverClassName("standin.SqlServerDriver");
		ds.setUrl(url);
		ds.setUsername("sa");
		ds.setPassword("");
		Db.loadSystemDs(ds);
		return new Db();
	}

	/**
	 * Goes through a new Db, so it queries whichever data source the most recent start registered.
	 */
	public static List<Map<String, Object>> rows(String sql) {
		return new Db().select(sql);
	}
}
