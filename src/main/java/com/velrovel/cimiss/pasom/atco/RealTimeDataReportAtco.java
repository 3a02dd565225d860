/*
 * Pre-creates hourly placeholder arrival records for every station of type '11' over a 48-hour
 * window, from yesterday's midnight to tomorrow's midnight. For each station and each of its item
 * arrival report types, the code finds the latest stored observe_time and inserts one row per hour
 * from there to the window end, in batches of 24. Each row is marked as no data with an unknown
 * data status.
 */
package com.velrovel.cimiss.pasom.atco;

import com.velrovel.AbstractParser;
import com.velrovel.cimiss.pasom.DataStatus;
import com.velrovel.cimiss.pasom.StationType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 大气成分台站到报数据记录初始化
 */
public class RealTimeDataReportAtco extends AbstractParser {

	private static final Log log = LogFactory.getLog(RealTimeDataReportAtco.class);

	private static final String ATCO_STATION = "select station_id,station_code,station_type from station where station_type = '11'   order by station_code asc";

	private static final SimpleDateFormat CONVERT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


	/**
	 * The data lines are not read; the window comes from the current clock. Example: a run at
	 * 15:20 on day D gives beginTime D-1 00:00 and endTime D+1 00:00.
	 */
	@Override
	public void parse(List<String> dataLines) {

		log.info("大气成分站初始化");

		Calendar beginTime = Calendar.getInstance();

		// 设置开始时间在当天的零点
		beginTime.set(Calendar.HOUR_OF_DAY, 0);
		beginTime.set(Calendar.MINUTE, 0);
		beginTime.set(Calendar.SECOND, 0);
		beginTime.set(Calendar.MILLISECOND, 0);

		Calendar endTime = (Calendar) beginTime.clone();
		// 设置结束时间在第二天的零点
		endTime.add(Calendar.DATE, 1);

		// 开始初始化所有大气成分台站的信息：每个台站的开始时间到结束时间之间均有观测记录
		beginTime.add(Calendar.DATE, -1);


		final List<Map<String, Object>> stationList = db.select(ATCO_STATION);

		// A ParseException on one station is logged, and the remaining stations are still
		// processed.
		for (Map<String, Object> station : stationList) {
			try {
				initializeArrival(station, beginTime, endTime);
			} catch (ParseException e) {
				log.error(e.getMessage());
			}
		}

	}

	private void initializeArrival(Map<String, Object> station, Calendar beginTime, Calendar endTime) throws ParseException {
		
		Long station_id = Long.valueOf(station.get("station_id").toString());

		//每24条提交一次
		List<String> sql24 = new ArrayList<String>();
		// Index 0 is the step in minutes between records; index 1 is the minute offset applied
		// when the run starts at beginTime.
		final int[] timeRules = new int[] { 60, 0 };
		int interval = timeRules[0];
		
		Map<Long, Map<Long, String>> stationObserveTypes =  AtcoStationObserveType.getStationObserveTypes(db, getStations(StationType.ATCO_STATION));
		
		Map<Long, String> observeTypes  = stationObserveTypes.get(station_id);
		if(null != observeTypes){
			for(Entry<Long, String> entry: observeTypes.entrySet()){
				String arrival_report_type = entry.getValue();
				// 从数据库查询该站该要素类型获取最大的记录时间
				List<Map<String, Object>> maxObj = getMaxInitializedArrivalTime(station_id, beginTime, endTime, arrival_report_type);
				
				Calendar maxArrivalTime = Calendar.getInstance();
				// The max aggregate returns one row, and its maxtime is null when the station has
				// no records of this type.
				String maxtime = maxObj.get(0).get("maxtime") == null ? null : maxObj.get(0).get("maxtime").toString();
				if(!StringUtils.isEmpty(maxtime)){
					maxArrivalTime.setTime(CONVERT.parse(maxtime));
				}
				/*
				 * 如果为空或早于开始时间，则时间设置为从开始时间起
				 */
				if(StringUtils.isEmpty(maxtime) || maxArrivalTime.before(beginTime)){
					maxArrivalTime = (Calendar)beginTime.clone();
					maxArrivalTime.add(Calendar.MINUTE, timeRules[1]);
				}else{
					// Otherwise the run continues one interval after the latest record. Example: a
					// latest record at 02:00 on day D gives rows from 03:00 to 23:00, which is 21
					// inserts; with no records there are 48 rows, starting at D-1 00:00.
					maxArrivalTime.add(Calendar.MINUTE, interval);
				}
				
				StringBuffer sql = new StringBuffer();
				// endTime is exclusive, so the last row falls one interval before it.
				while (maxArrivalTime.before(endTime)) {
					sql.append("insert into oms_atco_arrival_report (station_id,arrival_report_type, observe_time");
					sql.append(",insert_time,arrival_status,data_status,atco_timing_diagram)");
					sql.append("values(");
					sql.append(station_id);
					sql.append(",'");
					sql.append(arrival_report_type);
					sql.append("','");
					sql.append(CONVERT.format(maxArrivalTime.getTime()));
					sql.append("','");
					sql.append(CONVERT.format(new Date()));
					sql.append("',");
					sql.append(ATCO_TimingDiagram.NODATA);
					sql.append(",");
					sql.append(DataStatus.UNKNOWN);
					sql.append(",");
					sql.append(ATCO_TimingDiagram.NODATA);
					sql.append(")");
					sql24.add(sql.toString());
					sql.setLength(0);
					// The list is cleared only after an update reports success, and it is shared
					// by all types of this station. Statements that are not cleared go out with a
					// later flush.
					if(sql24.size() == 24){
						Boolean success = db.update(sql24.toArray(new String[24]));
						log.debug(sql24.toString());
						if(success){
							sql24.clear();
						}
					}
					maxArrivalTime.add(Calendar.MINUTE, interval);
				}
				//如果还有数据
				if (sql24.size() > 0) {
					// Sends the remaining statements, fewer than 24, once the loop ends.
					Boolean success = db.update(sql24.toArray(new String[sql24.size()]));
					if(success){
						sql24.clear();
					}
				} 
			}
		}
	}


	
	
	/**
	 * Takes the maximum over all stored times for this station and type, not only those inside the
	 * window.
	 */
	private List<Map<String, Object>> getMaxInitializedArrivalTime(Long station_id,
			Calendar beginTime, Calendar endTime, String arrival_report_type) {

		StringBuffer maxTime = new StringBuffer();
		maxTime.append("select max(observe_time) as maxtime from oms_atco_arrival_report ");
		maxTime.append(" where arrival_report_type = '"+arrival_report_type+"'");
		maxTime.append(" and station_id =");
		maxTime.append(station_id);
		log.debug("查看数据库中的最大记录时间:" + maxTime.toString());
		List<Map<String, Object>> maxObj = db.select(maxTime.toString());

		return maxObj;

	}

}
