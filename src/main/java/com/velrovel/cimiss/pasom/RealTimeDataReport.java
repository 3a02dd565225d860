/*
 * Pre-creates hourly arrival-report rows marked ArrivalStatus.NODATA for every station of type
 * '01', under report type '011'. parse first reads the latest stored observe_time date for that
 * report type and then the station list, and from these picks a date range. With no stored date it
 * fills from 7 days before today to 7 days after. With a stored date before today it fills from
 * the day after that date to 7 days after today. The rows are built as SQL text, 24 per station
 * per day, and written through the inherited db one station-day at a time.
 */
package com.velrovel.cimiss.pasom;

import com.alibaba.druid.pool.DruidDataSource;
import com.hifly.db.Db;
import com.velrovel.AbstractParser;
import com.velrovel.util.date.DateUtils;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * PASOM 国家站数据到报状态生成
 */
public class RealTimeDataReport extends AbstractParser {
	private Log log = LogFactory.getLog(RealTimeDataReport.class);
	private String stationType = "select station_id,station_code,station_type from station where station_type = '01'   order by station_code asc";
	/**
	 * Style 120 cut to varchar(10) keeps only yyyy-mm-dd, so maxtime is a plain date string. MAX
	 * with no GROUP BY always returns one row, null when nothing is stored, so get(0) has a row to
	 * read.
	 */
	private String maxTime = "select convert(varchar(10),max(observe_time),120) as maxtime from raws_arrival_report  where arrival_report_type = '011' ";
	
	@Override
	public void parse(List<String> params) {
		log.info("国家站数据到报状态开始执行，本任务一天执行一次");
		List<Map<String, Object>> maxObj = db.select(maxTime);
		List<Map<String, Object>> stationList = db.select(stationType);
		System.out.println("站点总数为:" + stationList.size());
		// One slot per hour. The array is reused for every station-day, and each run of the hour
		// loop fills all 24 slots before db.update.
		String[] sqlDay = new String[24];
		if (maxObj.get(0).get("maxtime") == "" || maxObj.get(0).get("maxtime") == null) {// 从当前日期前7天到后7天
			String curDate = DateUtils.getCurrentDate();
			// Offsets -7 through 7 cover 15 days, so each station gets 15 × 24 = 360 rows.
			for (int i = -7; i < 8; i++) {
				String dateStr = DateUtils.getDateDayDiff(curDate, i);
				for (int s = 0; s < stationList.size(); s++) {
					for (int y = 0; y <= 23; y++) {
						String obser_time = "";
						// Pads the hour to two digits: y=5 gives dateStr + " 05:00:00" and y=14
						// gives dateStr + " 14:00:00".
						if (y < 10) {
							obser_time = dateStr + " 0" + y + ":00:00";
						} else {
							obser_time = dateStr + " " + y + ":00:00";
						}
						// 插入raws_arrival_report表的sql
						String sql = "";
						// Columns in order: station id, NODATA status, report type '011', the
						// hour, server time from getdate(), timing diagram 5 and update count 1.
						sql = "insert into raws_arrival_report(station_id,arrival_status,arrival_report_type,observe_time,insert_time,raws_timing_diagram,update_count) values ("
								+ stationList.get(s).get("station_id").toString()
								+ "," 
								+ ArrivalStatus.NODATA
								+ ",'011','" 
								+ obser_time 
								+ "',getdate(),"
								+ 5
								+ ",1" + ")";
						sqlDay[y] = sql;
						System.out.println(sql);
					}
					// There is no try here, so an exception from this batch ends parse.
					db.update(sqlDay);// 每个站点每天的24条记录批量写入
				}
			}
		} else { // MAX_observe_time不为空
			String curDate = DateUtils.getCurrentDate();
			// Worked example: value -3 makes i run from -2 to 7, which is 10 days. When value is 0
			// or more, no rows are written.
			int value = DateUtils.daysBetween(curDate, maxObj.get(0).get("maxtime").toString());
			// 已有数据的最大日期在当前日期之前时，从其后一天补齐到当前日期后7天
			if (value < 0) {
				for (int i = value + 1; i < 8; i++) {
					String dateStr = DateUtils.getDateDayDiff(curDate, i);
					for (int s = 0; s < stationList.size(); s++) {
						for (int y = 0; y <= 23; y++) {
							String obser_time = "";
							if (y < 10) {
								obser_time = dateStr + " 0" + y + ":00:00";
							} else {
								obser_time = dateStr + " " + y + ":00:00";
							}
							// 插入raws_arrival_report表的sql
							String sql = "";
							sql = "insert into raws_arrival_report(station_id,arrival_status,arrival_report_type,observe_time,insert_time,raws_timing_diagram,update_count) values ("
									+ stationList.get(s).get("station_id").toString()
									+ "," 
									+ ArrivalStatus.NODATA 
									+ ",'011','" 
									+ obser_time
									+ "',getdate(),"
									+ 5
									+ ",1)";
							sqlDay[y] = sql;
							System.out.println(sql);
						}
						try {
							// A failure is printed, and the loop goes on to the next station.
							db.update(sqlDay);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		
		System.out.println("到报执行完毕");
	}
	
	/**
	 * Builds a Druid pool for SQL Server, registers it through Db.loadSystemDs and gives the
	 * parser a Db, since parse reads db. parse never reads params, so null is passed.
	 */
	public static void main(String[] args) {
		String url = "jdbc:sqlserver://192.168.1.201:1433;DatabaseName=DB_PASOM_DEV";
		String user = "sa";
		String password = "<password>";
		
	    DruidDataSource ds = new DruidDataSource();
		ds.setDriverClassName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
		ds.setUrl(url);
		ds.setUsername(user);
		ds.setPassword(password);
		
		Db.loadSystemDs(ds);
		Db db = new Db();
		RealTimeDataReport rd = new RealTimeDataReport();
		rd.setDb(db);
		rd.parse(null);
	}
}
