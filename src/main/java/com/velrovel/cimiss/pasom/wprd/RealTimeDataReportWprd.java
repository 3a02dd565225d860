/*
 * Pre-creates placeholder arrival-report rows for every station of type '10' and for each of the
 * two wind-profiler report types, one row per 10-minute slot. The window runs from midnight
 * yesterday up to, but not including, midnight tomorrow. parse builds the window and loops over
 * stations; initializeArrival reads the latest stored observe_time through
 * getMaxInitializedArrivalTime and inserts only the slots after it. Rows are written with
 * ArrivalStatus.NODATA, data_status 0 and WPRD_TimingDiagram.NODATA, in db.update batches of 24.
 */
package com.velrovel.cimiss.pasom.wprd;

import com.velrovel.AbstractParser;
import com.velrovel.cimiss.pasom.ArrivalReportType;
import com.velrovel.cimiss.pasom.ArrivalStatus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RealTimeDataReportWprd extends AbstractParser {

	/**
	 * 日志对象
	 */
	private static final Log log = LogFactory.getLog(RealTimeDataReportWprd.class);
	/**
	 * 风廓线站
	 **/
	private static final String WPRD_STATION = "select station_id,station_code,station_type from station where station_type = '10'   order by station_code asc";

	/**
	 * Used to parse the stored maxtime string and to format observe_time and insert_time; stored
	 * values must begin in this pattern.
	 */
	private static final SimpleDateFormat CONVERT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * 风廓线天总共2种来报类型
	 */
	private String[] WPRD_ARRIVAL_REPORT = { ArrivalReportType.WPRD_PRODUCT, ArrivalReportType.WPRD_STATUS };

	@Override
	public void parse(List<String> list) {
		log.info("风廓线站初始化");
		// 当天零点
		Calendar beginTime = Calendar.getInstance();
		// Midnight today; endTime is cloned from it before beginTime moves back, giving a 48-hour
		// window from midnight yesterday to midnight tomorrow.
		beginTime.set(Calendar.HOUR_OF_DAY, 00);
		beginTime.set(Calendar.MINUTE, 00);
		beginTime.set(Calendar.SECOND, 00);
		beginTime.set(Calendar.MILLISECOND, 00);

		Calendar endTime = (Calendar) beginTime.clone();
		endTime.add(Calendar.DAY_OF_MONTH, 1);
		beginTime.add(Calendar.DAY_OF_MONTH, -1);
			List<Map<String, Object>> stationList = db.select(WPRD_STATION);
			for (Map<String, Object> station : stationList) {
				try {
					for (String arrivalReportType : WPRD_ARRIVAL_REPORT) {
						initializeArrival(station, beginTime, endTime, arrivalReportType);
					}
				} catch (ParseException e) {
					log.error(e.getMessage());
				}
			}

	}

	private void initializeArrival(Map<String, Object> station, Calendar beginTime, Calendar endTime,
			String arrivalReportType) throws ParseException {
		Long station_id = Long.valueOf(station.get("station_id").toString());
		List<String> sql24 = new ArrayList<String>();
		// timeRules[0] = 60 is the default step in minutes and timeRules[1] = 0 is the offset
		// added to beginTime; both known types replace the step with 10.
		int[] timeRules = { 60, 0 };
		int interval = timeRules[0];
		if (ArrivalReportType.WPRD_STATUS.equals(arrivalReportType)) {
			interval = 10;
		} else if (ArrivalReportType.WPRD_PRODUCT.equals(arrivalReportType)) {
			interval = 10;
		}
		// 查询最大入库时间
		List<Map<String, Object>> maxObj = getMaxInitializedArrivalTime(station_id, beginTime, endTime,
				arrivalReportType);
		Calendar maxArrivalTime = Calendar.getInstance(); // 模拟站点同一类型最大来报时间

		// An aggregate max query returns one row even when nothing matches, with a null maxtime in
		// that case.
		String maxtime = maxObj.get(0).get("maxtime") == null ? null : maxObj.get(0).get("maxtime").toString();
		if (!StringUtils.isEmpty(maxtime)) {
			maxArrivalTime.setTime(CONVERT.parse(maxtime));
		}


		// 以数据库中最大时间顺延条件
		if (StringUtils.isEmpty(maxtime) || maxArrivalTime.before(beginTime)) {
			maxArrivalTime = (Calendar) beginTime.clone();
			maxArrivalTime.add(Calendar.MINUTE, timeRules[1]);
		} else {
			// 顺延新时间
			maxArrivalTime.add(Calendar.MINUTE, interval);
		}

		// 拼sql语句
		StringBuffer sql = new StringBuffer();
		while (maxArrivalTime.before(endTime)) {
			sql.append("insert into oms_wprd_arrival_report (station_id,arrival_report_type, observe_time");
			sql.append(",insert_time,arrival_status,data_status,wprd_timing_diagram)");
			sql.append("values(");
			sql.append(station_id);
			sql.append(",'");
			sql.append(arrivalReportType);
			sql.append("','");
			sql.append(CONVERT.format(maxArrivalTime.getTime()));
			sql.append("','");
			sql.append(CONVERT.format(new Date()));
			sql.append("',");
			sql.append(ArrivalStatus.NODATA);
			sql.append(",");
			sql.append(0);
			sql.append(",");
			sql.append(WPRD_TimingDiagram.NODATA);
			sql.append(")");
			sql24.add(sql.toString());
			sql.setLength(0);
			// Flushes every 24 statements; if update returns false the list is kept, grows past
			// 24, and is never flushed here again, so the rest goes out in the final call below.
			if (sql24.size() == 24) {
				Boolean success = db.update(sql24.toArray(new String[sql24.size()]));
				log.debug(sql24.toString());
				if (success) {
					sql24.clear();
				}
			}
			maxArrivalTime.add(Calendar.MINUTE, interval);
		}
		// Sends any remainder; a full 288-slot run fills exactly 12 batches and leaves none.
		if (sql24.size() > 0) {
			db.update(sql24.toArray(new String[sql24.size()]));
		}
	}

	/**
	 * 获得数据库中的最大入库时间
	 * 
	 * @return
	 */
	private List<Map<String, Object>> getMaxInitializedArrivalTime(Long station_id, Calendar beginTime,
			Calendar endTime, String arrivalReportType) {
		StringBuffer maxTime = new StringBuffer();
		maxTime.append("select max(observe_time) as maxtime from oms_wprd_arrival_report ");
		// Takes the maximum over all rows for this station and type, not just those inside the
		// window, so a latest row at or after endTime creates no new slots.
		maxTime.append(" where arrival_report_type = '" + arrivalReportType + "'");
		maxTime.append(" and station_id =");
		maxTime.append(station_id);
		log.debug("查看数据库中的最大记录时间:" + maxTime.toString());
		List<Map<String, Object>> maxObj = db.select(maxTime.toString());
		return maxObj;
	}
}
