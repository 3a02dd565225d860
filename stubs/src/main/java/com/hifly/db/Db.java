/*
 * Stand-in for the maker's Db library (com.hifly.db.Db), which no registry serves.
 * Plain JDBC over the DataSource handed to loadSystemDs; only the members the project calls.
 */
package com.hifly.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Db {
	private static Log log = LogFactory.getLog(Db.class);
	private static DataSource systemDs;

	public static void loadSystemDs(DataSource ds) {
		systemDs = ds;
	}

	public Connection getConnection() {
		try {
			return systemDs.getConnection();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 每行一个 Map，列名不分大小写，SQL NULL 为 null；出错时返回空列表 */
	public List<Map<String, Object>> select(String sql) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		Connection conn = null;
		try {
			conn = getConnection();
			Statement st = conn.createStatement();
			ResultSet rs = st.executeQuery(sql);
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				Map<String, Object> row = new Row();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					row.put(md.getColumnLabel(i), rs.getObject(i));
				}
				rows.add(row);
			}
			rs.close();
			st.close();
		} catch (Exception e) {
			log.error("select failed: " + sql, e);
		} finally {
			close(conn);
		}
		return rows;
	}

	public boolean update(String sql) {
		return update(new String[] { sql });
	}

	/** 在一个事务里执行全部语句 */
	public boolean update(String[] sqls) {
		Connection conn = null;
		try {
			conn = getConnection();
			conn.setAutoCommit(false);
			Statement st = conn.createStatement();
			for (String sql : sqls) {
				st.executeUpdate(sql);
			}
			conn.commit();
			st.close();
			return true;
		} catch (Exception e) {
			log.error("update failed: " + (sqls.length == 1 ? sqls[0] : sqls.length + " statements"), e);
			try {
				if (conn != null) {
					conn.rollback();
				}
			} catch (SQLException e1) {
				log.error(e1);
			}
			return false;
		} finally {
			close(conn);
		}
	}

	/** 返回自增主键，失败时为 0 */
	public Long insert(String sql) {
		Connection conn = null;
		try {
			conn = getConnection();
			Statement st = conn.createStatement();
			st.executeUpdate(sql, Statement.RETURN_GENERATED_KEYS);
			ResultSet rs = st.getGeneratedKeys();
			Long id = rs.next() ? rs.getLong(1) : 0L;
			st.close();
			return id;
		} catch (Exception e) {
			log.error("insert failed: " + sql, e);
			return 0L;
		} finally {
			close(conn);
		}
	}

	private static void close(Connection conn) {
		try {
			if (conn != null) {
				conn.setAutoCommit(true);
				conn.close();
			}
		} catch (SQLException e) {
			log.error(e);
		}
	}

	/** 列名不分大小写的行 */
	private static class Row extends LinkedHashMap<String, Object> {
		private static final long serialVersionUID = 1L;

		@Override
		public Object get(Object key) {
			if (super.containsKey(key) || !(key instanceof String)) {
				return super.get(key);
			}
			for (Map.Entry<String, Object> e : entrySet()) {
				if (e.getKey().equalsIgnoreCase((String) key)) {
					return e.getValue();
				}
			}
			return null;
		}

		@Override
		public boolean containsKey(Object key) {
			if (super.containsKey(key) || !(key instanceof String)) {
				return super.containsKey(key);
			}
			for (String k : keySet()) {
				if (k.equalsIgnoreCase((String) key)) {
					return true;
				}
			}
			return false;
		}
	}
}
