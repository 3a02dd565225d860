/*
 * Pre-creates placeholder rows in lradar_arrival_report for sounding stations, one for each of the
 * hours 02, 08, 14 and 20 on every day in a window around today. parse reads the window sizes from
 * system_config, lists stations of type '09' and calls initializeArrival for each. That method
 * resumes from the latest observe_time the station already has, or from the window start, and
 * walks day by day. The per-hour overload skips existing rows and otherwise inserts a no-data row.
 * That row's station status and timing diagram depend on the station's hour flags from
 * lradar_station.
 */
package com.velrovel.cimiss.pasom.lradar;

import com.alibaba.druid.pool.DruidDataSource;
import com.hifly.db.Db;
import com.velrovel.AbstractParser;
import com.velrovel.cimiss.pasom.ArrivalReportType;
import com.velrovel.cimiss.pasom.ArrivalStatus;
import com.velrovel.cimiss.pasom.DataStatus;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 组织到报表初始化信息
 * 
 * 
 */
public class RealTimeDataReportLRadar extends AbstractParser {

	private final static Log log = LogFactory.getLog(RealTimeDataReportLRadar.class);

	/**
	 * Shared formatter, used both to parse the stored maximum time and to write observe_time and
	 * insert_time.
	 */
	private final static SimpleDateFormat CONVERT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private final static String LRADAR_STATION = "select station_id,station_code,station_type from station where station_type = '09'   order by station_code asc";


	@Override
	public void parse(List<String> list) {
		log.info("探空站初始化");
		// 今天零点
		Calendar beginTime = Calendar.getInstance();
		// Both ends start at local midnight today; endTime is a clone so the two can then move
		// apart.
		beginTime.set(Calendar.HOUR_OF_DAY, 0);
		beginTime.set(Calendar.MINUTE, 0);
		beginTime.set(Calendar.SECOND, 0);
		beginTime.set(Calendar.MILLISECOND, 0);

		Calendar endTime = (Calendar) beginTime.clone();
		// Each lookup returns only keys found in system_config, so a missing entry is null and
		// takes the default; a non-integer value throws NumberFormatException from
		// getSystemConfig, which parse does not catch.
		Integer aheadDays = getSystemConfig(db, "lradar.init.ahead.days").get("lradar.init.ahead.days");
		if (aheadDays == null) {
			aheadDays = 3;
		}
		Integer startDays = getSystemConfig(db, "lradar.first.start.days").get("lradar.first.start.days");
		if (startDays == null) {
			startDays = 7;
		}
		beginTime.add(Calendar.DAY_OF_MONTH, -startDays);// 初始化最近七天和之后提前3天的数据
		// With the defaults the window runs from midnight seven days ago up to, but not including,
		// midnight three days ahead: ten days, at most forty rows per station.
		endTime.add(Calendar.DAY_OF_MONTH, aheadDays);
		// station 表中查找探空站点
		List<Map<String, Object>> stationList = db.select(LRADAR_STATION);
		for (Map<String, Object> station : stationList) {
			// Only a ParseException from the stored time is caught per station; any other
			// exception ends the run.
			try {
				initializeArrival(station, beginTime, endTime);
			} catch (ParseException e) {
				log.error(e.getMessage());
			}
		}

	}

	/**
	 * 初始化数据到报表
	 * 
	 * @param station
	 * @param beginTime
	 * @param endTime
	 * @throws ParseException
	 */
	private void initializeArrival(Map<String, Object> station, Calendar beginTime, Calendar endTime) throws ParseException {
		Long station_id = Long.valueOf(station.get("station_id").toString());
		List<Map<String, Object>> maxObj = getMaxInitializedArrivalTime(station_id, beginTime, endTime);
		Calendar maxArrivalTime = null;
		// 尚无到报记录时 max 结果为 null
		Object maxtimeValue = maxObj.get(0).get("maxtime");
		String maxtime = maxtimeValue == null ? null : maxtimeValue.toString();
		if (!StringUtils.isEmpty(maxtime)) {
			maxArrivalTime = Calendar.getInstance();
			maxArrivalTime.setTime(CONVERT.parse(maxtime));
		}
		// Starting at the later of the stored maximum and beginTime means no rows older than the
		// window are added, and a station already initialised up to endTime gets nothing.
		if (maxArrivalTime == null || maxArrivalTime.before(beginTime)) {
			maxArrivalTime = (Calendar) beginTime.clone();
		}
		// 获取探空站观测时次 即 一天 2 8 14 20
		Map<String, Integer> observeFlag = getObserveFlagASOM(station_id);
		// The test sees the calendar at 20:00 of the next day, so a start of day D at 00:00 with
		// endTime at day D+3 00:00 handles D, D+1 and D+2; a stored maximum of D 20:00 revisits D,
		// where existing rows are skipped.
		while (maxArrivalTime.compareTo(endTime) < 0) {
			// calendar is the same object as maxArrivalTime, not a copy, so setting the hours
			// moves the loop variable too, leaving it at 20:00 before the day is added.
			Calendar calendar = maxArrivalTime;
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			calendar.set(Calendar.MINUTE, 0);
			
			calendar.set(Calendar.HOUR_OF_DAY, 2);
			// A flag missing from the map yields null, which the overload treats like a hour that
			// is not observed.
			initializeArrival(station_id, observeFlag.get("LradarObserveTime2"), calendar.getTime());
			calendar.set(Calendar.HOUR_OF_DAY, 8);
			initializeArrival(station_id, observeFlag.get("LradarObserveTime8"), calendar.getTime());
			calendar.set(Calendar.HOUR_OF_DAY, 14);
			initializeArrival(station_id, observeFlag.get("LradarObserveTime14"), calendar.getTime());
			calendar.set(Calendar.HOUR_OF_DAY, 20);
			initializeArrival(station_id, observeFlag.get("LradarObserveTime20"), calendar.getTime());
			maxArrivalTime.add(Calendar.DAY_OF_MONTH, 1);// 累加一天，直到endTime

		}
	}

	/**
	 * Inserts one placeholder row unless the station already has a row at this exact time.
	 */
	private void initializeArrival(Long station_id, Integer observe_flag, Date observe_time) {
		if (isExistArivalReport(station_id, observe_time)) {
			return;// 忽略已存在的记录。
		}
		// The new id is one more than the largest in the whole table, not per station; an empty
		// table makes the first id 1.
		List<Map<String, Object>> r = db.select("select max(lradar_arrival_report_id) as id from lradar_arrival_report ");
		// 表为空时 max 结果为 null
		Object maxId = r.get(0).get("id");
		Integer report_id = maxId == null ? 0 : Integer.valueOf(maxId.toString());
		StringBuffer sql = new StringBuffer();
		sql.append("INSERT INTO lradar_arrival_report (lradar_arrival_report_id,station_id, arrival_report_type, observe_time, insert_time, arrival_status, data_status, station_status, warn_status, ttaa_status, ttbb_status, ttcc_status, ttdd_status, ppaa_status, ppbb_status, ppcc_status, ppdd_status, file_format_status, lradar_timing_diagram)");
		sql.append("values(");
		// report_id += 1 both increments the value and appends it.
		sql.append(report_id += 1);
		sql.append(",");
		sql.append(station_id);
		sql.append(",'");
		sql.append(ArrivalReportType.LRADAR_STATUS);
		sql.append("','");
		sql.append(CONVERT.format(observe_time));
		sql.append("','");
		// insert_time is given the observation time as well.
		sql.append(CONVERT.format(observe_time));
		sql.append("','");
		sql.append(ArrivalStatus.NODATA);
		sql.append("','");
		sql.append(DataStatus.NOT_USEFUL);
		sql.append("','");

		// Station status is 1 when the hour's flag is 1, and 4 for a null or any other flag.
		if (null==observe_flag) {
			sql.append(4);
		} else {
			if (observe_flag == 1) {
				sql.append(1);
			} else {
				sql.append(4);
			}
		}
		sql.append("','");
		// Next come warn_status 10, eight 9999 values for the TTAA to PPDD statuses, and
		// file_format_status 0.
		sql.append(10);
		sql.append("','");
		sql.append("9999");
		sql.append("','");
		sql.append("9999");
		sql.append("','");
		sql.append("9999");
		sql.append("','");
		sql.append("9999");
		sql.append("','");
		sql.append("9999");
		sql.append("','");
		sql.append("9999");
		sql.append("','");
		sql.append("9999");
		sql.append("','");
		sql.append("9999");
		sql.append("','");
		sql.append("0");
		sql.append("','");
		// The timing diagram is 3 for a flagged hour and 4 otherwise, matching the station status
		// choice above.
		if (null != observe_flag && observe_flag == 1) {
			if (observe_flag == 1) {
				sql.append(3);
			}
		} else {
			sql.append(4);
		}
		sql.append("')");
		db.insert(sql.toString());
	}

	/**
	 * ASOM-LRADAR_STATION 获单个站点的观测时次
	 * @param station_id
	 * @return
	 */
	public Map<String, Integer> getObserveFlagASOM(Long station_id) {
		Map<String, Integer> observeFlagMap = new HashMap<String, Integer>();
		// Reads the four per-hour flags under the aliases initializeArrival looks up.
		List<Map<String, Object>> obs_timeList = db.select("select is_2_observe as LradarObserveTime2 ,is_8_observe as LradarObserveTime8,is_14_observe as LradarObserveTime14 ,is_20_observe as LradarObserveTime20 from lradar_station where station_id = " + station_id);

		// The station needs a row in lradar_station: with none, get(0) throws, and a null flag
		// throws on toString.
		Map<String, Object> obs_time = obs_timeList.get(0);
		for (Map.Entry<String, Object> e : obs_time.entrySet()) {
			// Zero flags are left out, so the caller gets null for those hours; flags 1, 0, 1, 0
			// give entries only for the 2 and 14 hour keys.
			if(Integer.valueOf(e.getValue().toString())!=0)
			   observeFlagMap.put(e.getKey(), Integer.valueOf(e.getValue().toString()));
		}
		return observeFlagMap;

	}

	// 获取探空站 观测时次
	private Map<String, Integer> getObserveFlag(Long station_id) {
		Map<String, Integer> observeFlagMap = new HashMap<String, Integer>();
		List<Map<String, Object>> obs_timeList = db.select("SELECT obs_time FROM sta_lradar_info WHERE station_id = " + station_id);
		if (CollectionUtils.isNotEmpty(obs_timeList)) {
			Object obs_time = obs_timeList.get(0).get("obs_time");
			if (obs_time != null) {
				String[] obs = obs_time.toString().split(",");
				for (String o : obs) {
					if (o.equals("1")) {
						observeFlagMap.put("LradarObserveTime2", 1);
					}
					if (o.equals("2")) {
						observeFlagMap.put("LradarObserveTime8", 1);
					}
					if (o.equals("3")) {
						observeFlagMap.put("LradarObserveTime14", 1);
					}
					if (o.equals("4")) {
						observeFlagMap.put("LradarObserveTime20", 1);
					}
				}
			} else {
				observeFlagMap.put("LradarObserveTime2", 1);
				observeFlagMap.put("LradarObserveTime8", 1);
				observeFlagMap.put("LradarObserveTime14", 1);
				observeFlagMap.put("LradarObserveTime20", 1);
			}
		}
		return observeFlagMap;
	}

	/**
	 * 判断是否已经初始化。
	 * 
	 * @param station_id
	 * @param observe_time
	 * @return
	 */
	private boolean isExistArivalReport(long station_id, Date observe_time) {
		StringBuffer sql_query_arrival_report = new StringBuffer();
		// The time is written as java.sql.Timestamp text, which ends in .0 for whole seconds.
		sql_query_arrival_report.append("select count(*) _count from lradar_arrival_report where station_id = ").append(station_id).append(" and observe_time = '").append(new Timestamp((observe_time).getTime())).append("'");
		try {
			List<Map<String, Object>> result = db.select(sql_query_arrival_report.toString());
			if (CollectionUtils.isNotEmpty(result)) {
				Object count = result.get(0).get("_count");
				if (Integer.parseInt(count.toString()) > 0) {
					return true;
				}
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return false;
	}

	/**
	 * 获取当前站点的到报初始化日期
	 * 
	 * @param station_id
	 * @return
	 */
	private List<Map<String, Object>> getMaxInitializedArrivalTime(Long station_id, Calendar beginTime, Calendar endTime) {
		StringBuffer maxTime = new StringBuffer();
		// The maximum covers all of the station's rows of report type '091'; the single result row
		// holds null when there are none.
		maxTime.append("select max(observe_time) as maxtime from lradar_arrival_report where arrival_report_type = '091'");
		maxTime.append(" and station_id =");
		maxTime.append(station_id);
		log.debug("查看数据库中的最大记录时间:" + maxTime.toString());
		List<Map<String, Object>> maxObj = db.select(maxTime.toString());
		return maxObj;
	}

	/**
	 * 获取本延迟时间系统参数
	 * 
	 * @param db
	 * @param keys
	 * @return
	 */
	private Map<String, Integer> getSystemConfig(Db db, String... keys) {
		// Each key is wrapped in single quotes for the IN list, so one key gives IN
		// ('lradar.init.ahead.days').
		String[] temp = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			temp[i] = "'" + keys[i] + "'";
		}
		StringBuffer sql = new StringBuffer("SELECT config_code,config_value from system_config WHERE config_code in (");
		sql.append(StringUtils.join(temp,","));
		sql.append(")");
		List<Map<String, Object>> result = db.select(sql.toString());
		Map<String, Integer> coverData = new HashMap<String, Integer>();
		for (Map<String, Object> r : result) {
			// Keys absent from the table get no entry; each value must parse as an integer.
			coverData.put(String.valueOf(r.get("config_code")), Integer.valueOf(String.valueOf(r.get("config_value"))));
		}
		return coverData;
	}

	/**
	 * Sets Db's system data source from a Druid pool and runs one pass of parse; the list argument
	 * is not read, so null is passed.
	 */
	public static void main(String[] args) {
		String url = "jdbc:sqlserver://203.0.113.10:1433;DatabaseName=DB_PASOM_DEV";
		String user = "sa";
		String password = "<password>";
		DruidDataSource ds = new DruidDataSource();
		ds.setDriverClassName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
		ds.setUrl(url);
		ds.setUsername(user);
		ds.setPassword(password);
		Db.loadSystemDs(ds);

		Db db = new Db();
		RealTimeDataReportLRadar rtdrl = new RealTimeDataReportLRadar();
		rtdrl.setDb(db);
		rtdrl.parse(null);

	}
}
