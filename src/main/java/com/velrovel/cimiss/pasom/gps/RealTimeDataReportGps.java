/*
 * Pre-creates hourly GPS arrival records so that every expected hour has a row. parse fixes a
 * window from yesterday's midnight to tomorrow's midnight. For each station of type '07',
 * initializeArrival resumes after the station's latest stored observe time, or starts at the
 * window start, and inserts placeholder rows one hour apart until the window end. The rows are
 * committed in batches of 24.
 */
package com.velrovel.cimiss.pasom.gps;

import com.velrovel.AbstractParser;
import com.velrovel.cimiss.pasom.ArrivalReportType;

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

public class RealTimeDataReportGps extends AbstractParser {
	private static final Log log = LogFactory
			.getLog(RealTimeDataReportGps.class);

	private static final String GPS_STATION = "select station_id,station_code,station_type from station where station_type = '07' "
			+ "  order by station_code asc";

	private static final SimpleDateFormat CONVERT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	
	@Override
	public void parse(List<String> list) {
		log.info("gpsmet\u7ad9\u521d\u59cb\u5316");
		// 零时
		Calendar beginTime = Calendar.getInstance();
		// 时
		beginTime.set(Calendar.HOUR_OF_DAY, 0);
		// 分
		beginTime.set(Calendar.MINUTE, 0); 
		// 秒        
		beginTime.set(Calendar.SECOND, 0); 
		// 毫秒                          
		beginTime.set(Calendar.MILLISECOND, 0);
		// Cloned before beginTime is moved back a day, so endTime becomes tomorrow 00:00 and
		// beginTime yesterday 00:00; sharing one Calendar would shift both.
		Calendar endTime = (Calendar)beginTime.clone();

		endTime.add(Calendar.DATE, 1);

		beginTime.add(Calendar.DATE, -1);
		List<Map<String,Object>> stationList = db.select(GPS_STATION);

		for (Map<String, Object> station : stationList) {
			try {
				// A stored time that fails to parse skips only this station; the others are still
				// initialised.
				initializeArrival(station, beginTime, endTime);
			} catch (ParseException e) {
				log.error(e.getMessage());
			}
		}
	}
	/**
	 * arrival初始化
	 * @param station
	 * @param beginTime
	 * @param endTime
	 * @throws ParseException 
	 */
	private void initializeArrival(Map<String,Object> station,
			Calendar beginTime, Calendar endTime) throws ParseException  {
		Long station_id = Long.valueOf(station.get("station_id").toString());
		List<String> sql24 = new ArrayList<String>();
		int[] timeRules = new int[2]; 
		timeRules[0] = 60;		
		int interval = 60;
		timeRules[1] = 0;
		//获取最大时间，判断初始化起始时间
		List<Map<String, Object>> maxObj = getMaxInitializedArrivalTime(station_id, beginTime, endTime);
		//已有初始化报到数据时，采用当前的最大时间，+间隔
		Calendar maxArrivalTime = Calendar.getInstance();
		Object maxValue = maxObj.get(0).get("maxtime");
		String maxtime = maxValue == null ? null : maxValue.toString();
		if(!StringUtils.isEmpty(maxtime)){
			// maxtime must begin in CONVERT's pattern, or ParseException ends this station's run.
			maxArrivalTime.setTime(CONVERT.parse(maxtime));
		}
		// With no history, or history older than the window, rows start at beginTime plus
		// timeRules[1] minutes; otherwise they start one interval after the latest stored hour, so
		// existing hours are not repeated.
		if(StringUtils.isEmpty(maxtime) || maxArrivalTime.before(beginTime)){
			maxArrivalTime = (Calendar) beginTime.clone();
			maxArrivalTime.add(Calendar.MINUTE, timeRules[1]);
		}else{
			maxArrivalTime.add(Calendar.MINUTE, interval);
		}
		StringBuffer sql = new StringBuffer();
		// 按间隔生成初始记录，每满24条提交一次
		// 状态字段和时序图字段默认为4(未接收)，格式标识默认为0
		while (maxArrivalTime.before(endTime)) {
			sql.append("insert into oms_gps_arrival_report (station_id,arrival_report_type, observe_time");
			sql.append(",insert_time,arrival_status,file_format_status,gps_timing_diagram)");
			sql.append("values(");
			sql.append(station_id);
			sql.append(",'");
			sql.append(ArrivalReportType.GPS_HOUR);
			sql.append("','");
			sql.append(CONVERT.format(maxArrivalTime.getTime()));
			sql.append("','");
			sql.append(CONVERT.format(new Date()));
			sql.append("',");
			sql.append(GPS_TimingDiagram.NODATA);
			sql.append(",");
			sql.append(GPS_TimingDiagram.UNKNOWN);
			sql.append(",");
			sql.append(GPS_TimingDiagram.NODATA);
			sql.append(")");
			sql24.add(sql.toString());
			// Empties the buffer so it can be reused for the next statement.
			sql.setLength(0);
			if(sql24.size() == 24){
				Boolean success = db.update(sql24.toArray(new String[24]));
				log.debug(sql24.toString());
				if(success){
					sql24.clear();
				}
			}
			maxArrivalTime.add(Calendar.MINUTE, interval);
		}
		// Sends the statements left over after the last full batch.
		if(sql24.size()>0){
			db.update(sql24.toArray(new String[sql24.size()]));
		}
	}
	/**
	 * 获取已经初始化的报到的数据的最大的观测记录时间
	 * @param station_id
	 * @param beginTime
	 * @param endTime
	 * @return
	 */
	private List<Map<String, Object>> getMaxInitializedArrivalTime(
			Long station_id, Calendar beginTime, Calendar endTime) {
		// 根据前一天拿数据库已执行的最大时间
		StringBuffer maxTime = new StringBuffer();
		// Reads every stored '071' row of the station, not just those in the window, so the
		// maximum may lie before beginTime; initializeArrival handles that case.
		maxTime.append("select max(observe_time) as maxtime from oms_gps_arrival_report ");
		maxTime.append(" where ");
		maxTime.append("arrival_report_type = '071'");
		maxTime.append(" and ");
		maxTime.append("station_id =");
		maxTime.append(station_id);
		log.debug("\u67e5\u770b\u6570\u636e\u5e93\u4e2d\u7684\u6700\u5927\u8bb0\u5f55\u65f6\u95f4:"+maxTime.toString());
		List<Map<String, Object>> maxObj = db.select(maxTime.toString());
		return maxObj;
	}
}
