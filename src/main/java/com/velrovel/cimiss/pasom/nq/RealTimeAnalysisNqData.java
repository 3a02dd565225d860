/*
 * Classifies how late an NQ report arrived, and reads per-station limits from the database.
 * arrivalStatusAnalyse turns the gap between observation and insertion into minutes, loads three
 * thresholds through getSystemConfig, and maps the gap onto the status codes of NQ_TimingDiagram.
 * maxNoChangeDuration separately reads a station's allowed no-change duration from sta_config.
 */
package com.velrovel.cimiss.pasom.nq;

import com.hifly.db.Db;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * nq到报状况实时解算
 * @FileName RealTimeAnalysisNqData.java
 */
public class RealTimeAnalysisNqData {

	Log log = LogFactory.getLog(RealTimeAnalysisNqData.class);

	/**
	 * 此方法用来判断nq到报时间属于(正常，可疑，错误，没有数据)四种到报时效图中的哪个部分再根据各个的返回状态
	 * 
	 * @param observe_time
	 *            :观测时间
	 * @param insert_time
	 *            :入库时间
	 * @param db
	 *            :数据库
	 */
	public long arrivalStatusAnalyse(Date observe_time, Date insert_time, Db db) {
		long arrival_status = NQ_TimingDiagram.NODATA;
		long arrival_timely = 0, arrival_delayed = 0, arrival_max_delayed = 0;
		long diffVal = 0;
		// The gap is counted in whole minutes, truncated. An insert time earlier than the
		// observation gives a negative gap, which falls into NORMAL.
		diffVal = (insert_time.getTime() - observe_time.getTime()) / (60 * 1000);
		// The keys are passed already single-quoted because getSystemConfig pastes them straight
		// into an SQL IN list. All three must exist; otherwise get returns null and longValue
		// throws NullPointerException.
		Map<String, Long> config = getSystemConfig(
				db, 
				"'nq.arrival.timely'",
				"'nq.arrival.delayed'",
				"'nq.arrival.max_delayed'"
				);
		arrival_timely = config.get("nq.arrival.timely").longValue();
		arrival_delayed = config.get("nq.arrival.delayed").longValue();
		arrival_max_delayed = config.get("nq.arrival.max_delayed").longValue();
		// 规定的时间均已配置时才进行解算
		if (0 != arrival_timely && 0 != arrival_delayed && 0 != arrival_max_delayed) {
			log.debug(new StringBuilder("时间差").append(diffVal).append("分钟").toString());
			if (diffVal <= arrival_timely) {
				arrival_status = NQ_TimingDiagram.NORMAL;// 时间差<=及时时限，正常
			} else if (diffVal <= arrival_delayed) {
				arrival_status = NQ_TimingDiagram.DOUBT;// 及时时限< 时间差<=延迟时限，可疑
			} else if (diffVal <= arrival_max_delayed * 24 * 60) {
				arrival_status = NQ_TimingDiagram.ERROR;// 延迟时限< 时间差<=最大延迟天数*24*60分，错误
			} else {
				arrival_status = NQ_TimingDiagram.NODATA;// 最大延迟天数*24*60分< 时间差，无数据
			}
			log.debug(new StringBuilder("数据到报状态").append(arrival_status).toString());
			return arrival_status;
		}
		// 未配置规定时间时视为正常
		return NQ_TimingDiagram.NORMAL;
	}

	private Map<String, Long> getSystemConfig(Db db, String... keys) {
		final StringBuffer sql = new StringBuffer(
				"SELECT config_code,config_value from system_config WHERE config_code in ( "
				);
		// The keys are joined with commas, giving for example 'a','b' inside the parentheses.
		sql.append(StringUtils.join(keys, ","));
		sql.append(")");
		List<Map<String, Object>> result = db.select(sql.toString());
		Map<String, Long> coverData = new HashMap<String, Long>();
		for (Map<String, Object> r : result) {
			// A config_value that is not an integer makes Long.valueOf throw
			// NumberFormatException. If a code appears more than once, the last row read wins.
			coverData.put(String.valueOf(r.get("config_code")),
					Long.valueOf(String.valueOf(r.get("config_value"))));
		}
		return coverData;
	}

	/**
	 * 实时表中:最大允许的无变化时间
	 */
	public double maxNoChangeDuration(long stationId,Db db) {
		// Kept when the station has no sta_config row or its maximum is null.
		double maxNoCD = 6.0;// 默认6
		String sql = new StringBuilder("SELECT max(max_no_change_duration) mn FROM sta_config where station_id = ").append(stationId).append(";").toString();
		List<Map<String, Object>> data = db.select(sql);
		if (data.size() > 0 && data.get(0).get("mn") != null) {
			maxNoCD = Double.valueOf(data.get(0).get("mn").toString());
		}
		return maxNoCD;
	}
}
