/*
 * Pre-fills oms_nq_arrival_report with hourly placeholder rows for every station of type 17,
 * marked as no data with unknown format. parse fixes a window from yesterday's midnight to
 * tomorrow's midnight and calls initializeArrival for each station. initializeArrival resumes
 * after the latest stored observation time and writes rows in batches of 24 through db.update.
 */
package com.velrovel.cimiss.pasom.nq;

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

/**
 * 自动站实时到报情况
 *
 */
public class RealTimeDataReportNq extends AbstractParser {
	
	private static final Log log = LogFactory.getLog(RealTimeDataReportNq.class);
	/** nq站信息 */
	private static final String NQ_STATION = "select station_id,station_code,station_type from station where station_type = '17'   order by station_code asc";
	/**
	 * 日期格式化
	 */
	private static final SimpleDateFormat CONVERT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	@Override
	public void parse(List<String> list) {
		log.info("nq站初始化");
		// Run at 14:00 on day D, this gives a begin of D-1 00:00 and an end of D+1 00:00: up to 48
		// hourly slots.
		Calendar beginTime = Calendar.getInstance();
		beginTime.set(Calendar.HOUR_OF_DAY, 0);
		beginTime.set(Calendar.MINUTE, 0);
		beginTime.set(Calendar.SECOND, 0);
		beginTime.set(Calendar.MILLISECOND, 0);
		// The end is cloned before either shift, so it is counted from today's midnight and not
		// from the already moved begin.
		Calendar endTime = (Calendar) beginTime.clone();
		endTime.add( Calendar.DATE, 1 ); // 往后加1天
		beginTime.add( Calendar.DATE, -1); //往前减1天
		List<Map<String, Object>> stationList = db.select(NQ_STATION);
		for(Map<String,Object> station : stationList){
			try {
				initializeArrival(station,beginTime,endTime);
			} catch (ParseException e) {
				log.error(e.getMessage());
			}
		}
	}
	
	/**
	 * 初始化到报状态
	 * @param station 站信息
	 * @param beginTime 开始时间
	 * @param endTime 结束时间
	 * @throws ParseException
	 */
	private void initializeArrival(Map<String,Object> station,Calendar beginTime,Calendar endTime) throws ParseException{
		Long station_id = Long.valueOf(station.get("station_id").toString());
		List<String> sql24 = new ArrayList<String>();
		//最小时间间隔
		int[] timeRules = {60,0};
		int interval = timeRules[0];
		List<Map<String,Object>> maxObj = getMaxInitializedArrivalTime(station_id, beginTime, endTime);
		Calendar maxArrivalTime = Calendar.getInstance();
		Object maxValue = maxObj.get(0).get("maxtime");
		// The max() query yields one row even when no records match, so the value is null rather
		// than the list being empty.
		String maxtime = maxValue == null ? null : maxValue.toString();
		if(!StringUtils.isEmpty(maxtime)){
			maxArrivalTime.setTime(CONVERT.parse(maxtime));
		}
		//如果数据库中没有记录或记录的最大时间不在查询时间范围里，就从开始时间起初始化
		if(StringUtils.isEmpty(maxtime) || maxArrivalTime.before( beginTime )){
			maxArrivalTime = (Calendar)beginTime.clone();
			maxArrivalTime.add(Calendar.MINUTE, timeRules[1]);
		}else{
			maxArrivalTime.add(Calendar.MINUTE, interval);
		}
		StringBuffer sql = new StringBuffer();
		// The end is exclusive, so the last slot written is D 23:00.
		while(maxArrivalTime.before( endTime )){
			sql.append("insert into oms_nq_arrival_report (station_id,arrival_report_type, observe_time");
			sql.append(",insert_time,arrival_status,file_format_status,nq_timing_diagram)");
			sql.append("values(");
			sql.append(station_id);
			sql.append(",'");
			sql.append(ArrivalReportType.NQ_HOUR);
			sql.append("','");
			sql.append(CONVERT.format(maxArrivalTime.getTime()));
			sql.append("','");
			// insert_time records the moment of filling, not a real arrival.
			sql.append(CONVERT.format(new Date()));
			sql.append("',");
			sql.append(NQ_TimingDiagram.NODATA);
			sql.append(",");
			sql.append(NQ_TimingDiagram.UNKNOWN);
			sql.append(",");
			sql.append(NQ_TimingDiagram.NODATA);
			sql.append(")");
			sql24.add(sql.toString());
			sql.setLength(0);
			// The batch is cleared only when db.update reports success.
			if(24 == sql24.size()){
				Boolean success = db.update(sql24.toArray(new String[24]));
				log.debug(sql24.toString());
				if(success){
					sql24.clear();
				}
			}
			maxArrivalTime.add(Calendar.MINUTE, interval);
		}
		// Flushes the final partial batch.
		if(sql24.size() > 0){
			db.update(sql24.toArray(new String[sql24.size()]));
		}
	}
	
	/**
	 * 查询初始化最大时间
	 * @param station_id
	 * @return
	 */
	private List<Map<String, Object>> getMaxInitializedArrivalTime(Long station_id,
			Calendar beginTime, Calendar endTime){
		StringBuffer maxTime = new StringBuffer();
		maxTime.append("select max(observe_time) as maxtime from oms_nq_arrival_report  where arrival_report_type = '");
		maxTime.append(ArrivalReportType.NQ_HOUR);
		maxTime.append("'");
		maxTime.append(" and station_id =");
		maxTime.append(station_id);
		log.debug(new StringBuilder("查看数据库中的最大记录时间:").append(maxTime.toString()).toString());
		List<Map<String,Object>> maxObj = db.select(maxTime.toString());
		return maxObj;
	}

}
