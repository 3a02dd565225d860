/*
 * Grades GPS arrival timeliness and reads per-station limits, taking the database handle from each
 * caller instead of holding one. arrivalStatusAnalyse turns the delay from observation to
 * insertion into a GPS_TimingDiagram code, using three thresholds that getSystemConfig loads from
 * system_config. maxNoChangeDuration reads a station's largest no-change duration and falls back
 * to a default.
 */
package com.velrovel.cimiss.pasom.gps;

import com.hifly.db.Db;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @描述: Gps报到时序图分析
 *
 */
public class RealTimeAnalysisGpsData {
	
	
	Log log = LogFactory.getLog(RealTimeAnalysisGpsData.class);
	/**
	 * Gps报到时序图分析，根据观测时间与入库时间之差判断报到状态
	 */
	public long  arrivalStatusAnalyse(Date observe_time,Date insert_time,Db db){
		//报到情况状态
		long arrival_status = GPS_TimingDiagram.NODATA;
		//及时报到阈值
		long arrival_timely = 0;
		//延时报到阈值
		long arrival_delayed = 0;
		//最大延时报到阈值
		long arrival_max_delayed = 0;
		long diffVal = 0;
		// Gives whole minutes, truncated: an observation at 10:00:00 inserted at 10:25:40 gives
		// 25. An insert before the observation gives a negative value, which grades as normal.
		diffVal = (insert_time.getTime()-observe_time.getTime())/(1000*60);
		//拿阈值
		Map<String, Long> config = getSystemConfig(db,"'gps.arrival.timely'",
				"'gps.arrival.delayed'","'gps.arrival.max_delayed'");
		arrival_timely = config.get("gps.arrival.timely");
		arrival_delayed = config.get("gps.arrival.delayed");
		arrival_max_delayed = config.get("gps.arrival.max_delayed");
		
		//阈值为0时返回正常报到状态
		if(arrival_timely == 0 || arrival_delayed == 0 || arrival_max_delayed == 0){
		    return GPS_TimingDiagram.NORMAL;
		}
		log.debug("\u65f6\u95f4\u5dee"+diffVal+"\u5206\u949f");
		// timely and delayed are compared in minutes, but max_delayed in days. With 30, 60 and 1,
		// a delay of 25 is NORMAL, 45 is DOUBT, 600 is ERROR and 1500 is NODATA.
		if(diffVal <= arrival_timely){
			arrival_status = GPS_TimingDiagram.NORMAL;
		}else if(diffVal <= arrival_delayed){
			arrival_status = GPS_TimingDiagram.DOUBT;
		}else if(diffVal <= arrival_max_delayed * 24 * 60){
			arrival_status = GPS_TimingDiagram.ERROR;
		}else{
			arrival_status = GPS_TimingDiagram.NODATA;
		}
		log.debug("\u6570\u636e\u5230\u62a5\u72b6\u6001"+arrival_status);
		return arrival_status;
	}
	
	/**
	 * @描述 根据条件查询配置值
	 * @param db db类
	 * @param keys 参数集合
	 */
	private Map<String,Long> getSystemConfig(Db db,String ...keys){
		// Keys are joined as given, so callers pass them already quoted as SQL literals; a
		// config_value that is not a whole number throws NumberFormatException.
		StringBuffer sql = new StringBuffer("SELECT config_code,config_value from system_config WHERE config_code in ( ");
		sql.append(StringUtils.join(keys, ","));
		sql.append(")");
		List<Map<String,Object>> result = db.select(sql.toString());
		Map<String, Long> coverData = new HashMap<String,Long>();
		for(Map<String,Object> r : result){
			coverData.put(String.valueOf(r.get("config_code")),
				Long.valueOf(String.valueOf(r.get("config_value"))));
		}
		return coverData;
	}
	
	public double maxNoChangeDuration(long stationId,Db db){
		// Default used when the station has no sta_config row or its maximum is null.
		double maxNoCD = 6;
		String sql = "SELECT max(max_no_change_duration) mn FROM sta_config where station_id = "+stationId+";";
		List<Map<String, Object>> data = db.select(sql);
		if(data.size()>0 && data.get(0).get("mn") != null){
			maxNoCD=Double.valueOf(data.get(0).get("mn").toString());
		}
		return maxNoCD;
	}
	
}
