/*
 * Stand-in for SQL Server: a JDBC driver that hands every statement to H2 (MODE=MSSQLServer) after
 * rewriting only what H2 lacks: CONVERT(varchar(n), x, 120|108) and SQL Server database names
 * ([db].[dbo].[t] becomes the H2 schema db, [dbo].[t] the default schema).
 * URL: jdbc:standin:<the rest of an H2 URL>, e.g. jdbc:standin:mem:main;MODE=MSSQLServer;...
 */
package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SqlServerDriver implements Driver {
	public static final String PREFIX = "jdbc:standin:";
	private static final Pattern CONVERT = Pattern.compile("(?i)\\bconvert\\s*\\(");
	private static final Pattern VARCHAR = Pattern.compile("(?i)\\s*n?varchar\\s*(\\(\\s*(\\d+)\\s*\\))?\\s*");
	private static final Pattern DATETIME = Pattern.compile("\\d{4}-\\d{2}-\\d{2}[ T]\\d{2}:\\d{2}:\\d{2}.*");
	private static final Pattern DB_NAME = Pattern.compile("(?i)(\\[?\\w+\\]?\\s*\\.\\s*)?\\[?\\bdbo\\]?\\s*\\.\\s*(?=[\\[\\w])");

	static {
		try {
			DriverManager.registerDriver(new SqlServerDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		Connection h2 = new org.h2.Driver().connect("jdbc:h2:" + url.substring(PREFIX.length()), info);
		Statement st = h2.createStatement();
		st.execute("CREATE ALIAS IF NOT EXISTS MSSQL_CONVERT FOR 'standin.SqlServerDriver.convert'");
		st.close();
		return (Connection) wrap(h2, Connection.class);
	}

	/** CONVERT(varchar(n), x, style)：日期时间（H2 给出 yyyy-MM-dd HH:mm:ss[.f]）按样式 120 / 108 取文本，再截取 n 个字符 */
	public static String convert(String value, int length, int style) {
		if (value == null) {
			return null;
		}
		String text = value;
		if (DATETIME.matcher(value).matches()) {
			text = style == 108 ? value.substring(11, 19) : value.substring(0, 19);
		}
		return text.length() > length ? text.substring(0, length) : text;
	}

	/** 只改写 H2 没有的部分，其余原样交给 H2 */
	public static String rewrite(String sql) {
		if (sql == null) {
			return null;
		}
		return rewriteConvert(DB_NAME.matcher(sql).replaceAll("$1"));
	}

	private static String rewriteConvert(String sql) {
		StringBuilder out = new StringBuilder();
		Matcher m = CONVERT.matcher(sql);
		int pos = 0;
		while (m.find(pos)) {
			int open = m.end() - 1;
			int close = matching(sql, open);
			List<String> args = close < 0 ? null : split(sql.substring(open + 1, close));
			Matcher type = args != null && args.size() == 3 ? VARCHAR.matcher(args.get(0)) : null;
			String style = args == null ? "" : args.get(args.size() - 1).trim();
			if (type == null || !type.matches() || !(style.equals("120") || style.equals("108"))) {
				out.append(sql, pos, m.end());
				pos = m.end();
				continue;
			}
			out.append(sql, pos, m.start());
			out.append("MSSQL_CONVERT(").append(rewriteConvert(args.get(1))).append(", ")
					.append(type.group(2) == null ? "30" : type.group(2)).append(", ").append(style).append(")");
			pos = close + 1;
		}
		return out.append(sql.substring(pos)).toString();
	}

	/** 与 open 处的左括号配对的右括号位置，跳过引号与方括号 */
	private static int matching(String s, int open) {
		int depth = 0;
		for (int i = open; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\'' || c == '"' || c == '[') {
				int end = s.indexOf(c == '[' ? ']' : c, i + 1);
				if (end < 0) {
					return -1;
				}
				i = end;
			} else if (c == '(') {
				depth++;
			} else if (c == ')' && --depth == 0) {
				return i;
			}
		}
		return -1;
	}

	/** 按顶层逗号切分参数 */
	private static List<String> split(String s) {
		List<String> parts = new ArrayList<String>();
		int start = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '(') {
				i = matching(s, i);
			} else if (c == '\'' || c == '"' || c == '[') {
				i = s.indexOf(c == '[' ? ']' : c, i + 1);
			} else if (c == ',') {
				parts.add(s.substring(start, i));
				start = i + 1;
			}
			if (i < 0) {
				return null;
			}
		}
		parts.add(s.substring(start));
		return parts;
	}

	/** 代理 Connection 与 Statement：凡是以 SQL 文本为第一个参数的调用都先改写 */
	private static Object wrap(final Object target, Class<?> type) {
		return Proxy.newProxyInstance(SqlServerDriver.class.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				if (args != null && args.length > 0 && args[0] instanceof String && !method.getName().startsWith("set")
						&& !method.getName().equals("nativeSQL")) {
					args[0] = rewrite((String) args[0]);
				}
				try {
					Object result = method.invoke(target, args);
					if (result instanceof Statement && target instanceof Connection) {
						return wrap(result, method.getReturnType());
					}
					return result;
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			}
		});
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
