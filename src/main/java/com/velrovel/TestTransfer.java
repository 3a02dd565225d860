/*
 * Runs one parser class by hand. main calls init to register a c3p0 pooled data source, built from
 * Config settings, with Db. invoke then loads the parser named on the command line by reflection,
 * gives it a Db and a parameter map, and calls its parse method with the remaining arguments as
 * file names. The param map is shared instance state: putParam can replace it, and invoke adds to
 * it and clears it after a successful parse.
 */
package com.velrovel;

import com.hifly.db.Db;
import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.beans.PropertyVetoException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.velrovel.util.Config;

public class TestTransfer {
	private static Log log = LogFactory.getLog(TestTransfer.class);
	private Map<String, Object> param = new HashMap<String, Object>();
	private Db db = new Db();
	/**
	 * Connection settings are read once at class load, and each one falls back to the default
	 * given here.
	 */
	private static String driver = Config.get("driverClass", "net.sourceforge.jtds.jdbc.Driver");
	private static String jdbcUrl = Config.get("url", "jdbc:jtds:sqlserver://203.0.113.10:1433;DatabaseName=PI_TEST_NEW");
	private static String user = Config.get("user", "sa");
	private static String password = Config.get("password", "<DB_PASSWORD>");
	/**
	 * Names of the reflected methods: a parser must have parse(List), setParam(Map) and setDb(Db).
	 */
	private static String method_parse = "parse";
	private static String method_setParam = "setParam";
	private static String RealTimeHourNationData = "com.velrovel.cimiss.pasom.RealTimeHourNationData";
	private static String RealTimeHourAreaData = "com.velrovel.cimiss.pasom.RealTimeHourAreaData";
	private static String recordStation = "com.velrovel.cimiss.pasom.RealTimeDataRecord";
	private static String dataReport = "com.velrovel.cimiss.pasom.RealTimeDataReport";
	private static String dataReportArea = "com.velrovel.cimiss.pasom.RealTimeDataReportArea";
	private static String dataAsm = "com.velrovel.cimiss.pasom.asm.RealTimeHourAsmData";
	private static String dataReportAsm = "com.velrovel.cimiss.pasom.asm.RealTimeDataReportAsm";
	private static String dataReportLRadar = "com.velrovel.cimiss.pasom.lradar.RealTimeDataReportLRadar";
	private static String dataLRadar = "com.velrovel.cimiss.pasom.lradar.RealTimeHourLRadarData";
	private static String dataInfoLRadar = "com.velrovel.cimiss.pasom.lradar.RealTimeLRadarInfoData";
	private static String dataAto = "com.velrovel.cimiss.pasom.atco.RealTimeDataReportAtco";
	private static String areaData = "com.velrovel.cimiss.pasom.station.RealTimeAreaStation";

	public static void main(String[] args) {
		TestTransfer test = new TestTransfer();
		try {
			// init must run first so Db has a system data source before the parser uses it. The
			// next call takes args[0] as the parser and the rest as files, so {"P","a.dat"} gives
			// parser P and files [a.dat]. With no arguments, dataReportAsm runs with an empty
			// list, and Math.min keeps the start index of copyOfRange at 0.
			TestTransfer.init();
			// TestTransfer <parserClass> [file ...]
			test.invoke(args.length > 0 ? args[0] : dataReportAsm, Arrays.copyOfRange(args, Math.min(1, args.length), args.length));
		} catch (MalformedURLException e) {
			log.error("网络错误。。。");
			e.printStackTrace();
		}
	}

	/**
	 * 反射调用，但是无法调用private方法
	 * 
	 * @see Method#isAccessible()
	 * @param parserClass
	 * @throws MalformedURLException
	 */
	public void invoke(String parserClass, String... files) throws MalformedURLException {
		try {
			// The list is copied into an ArrayList because Arrays.asList is fixed-size, and this
			// lets the parser add or remove entries.
			List<String> list = new ArrayList<String>(Arrays.asList(files));
			Class<?> clazz = Class.forName(parserClass);
			Object inv = clazz.newInstance();
			// getDeclaredMethod finds parse only if the parser class declares it itself, so an
			// inherited parse gives NoSuchMethodException. getMethod below finds only public
			// methods, inherited ones included.
			Method method = clazz.getDeclaredMethod(method_parse,new Class[] { List.class });
			Method paramMethod = clazz.getMethod(method_setParam, new Class[] { Map.class });
			Method setDsMethod = clazz.getMethod("setDb", new Class[]{Db.class});
			// Order matters: the parser gets its Db and its parameters before parse runs.
			setDsMethod.invoke(inv, db);
			param.put("FNativeAddress", "d:/voc/files/collect/radar/");
			paramMethod.invoke(inv, param);
			method.invoke(inv, list);
			// Clearing leaves the map empty for the next invoke, and it also empties a map that
			// was handed in through putParam. It is skipped when any earlier step throws.
			if ( param != null ) {
				param.clear();
			} 
		} catch (ClassNotFoundException e) {
			log.error("【采集模块】查找指定的解析类异常");
		} catch (InstantiationException e) {
			log.error("【采集模块】实例类异常");
		} catch (IllegalAccessException e) {
			log.error("【采集模块】java反射调用private方法异常");
		} catch (NoSuchMethodException e) {
			log.error("【采集模块】没找到指定的方法异常");
		} catch (InvocationTargetException e) {
			// getTargetException holds the parser's own exception, and these details go out only
			// at debug level.
			StringBuffer buf = new StringBuffer();
			buf.append("\n解析类内部抛出异常信息:\n");
			buf.append("Class:" + e.getClass() + "\n");
			buf.append("Cause:" + e.getCause() + "\n");
			buf.append("Message:" + e.getMessage() + "\n");
			buf.append("LocalizedMessage:" + e.getLocalizedMessage() + "\n");
			buf.append("StackTrace:" + e.getStackTrace() + "\n");
			buf.append("TargetException:" + e.getTargetException() + "\n");
			log.debug(buf.toString());
		}
	}
	
	private static DataSource getDataSource() {
		// Returns null when any setting is null, and init passes that null on to Db.loadSystemDs.
		if ( driver == null || jdbcUrl == null || user == null || password == null ) {
			log.error("获取数据源参数异常 ");
			return null;
		}
		ComboPooledDataSource dataSource = new ComboPooledDataSource();
		try {
			dataSource.setDriverClass(driver);
			dataSource.setJdbcUrl(jdbcUrl);
			dataSource.setUser(user);
			dataSource.setPassword(password);
		} catch (PropertyVetoException e) {
			log.error(e);
		}
		return dataSource;
	}

	/**
	 * Replaces the shared map without copying it, so invoke writes into the caller's map and then
	 * clears it.
	 */
	public void putParam(Map<String, Object> map) {
		param = map;
	}
	
	public static void init(){
		Db.loadSystemDs(getDataSource());
	}
}
