/*
 * Looks up alarm severity, where a smaller code is more severe. Names are loaded from the database
 * on first use into static maps and reused afterwards. getLevel queries sta_alarm_config on every
 * call, and getHigherLevel keeps the more severe of two levels.
 */
package com.velrovel.cimiss.pasom;

import com.hifly.db.Db;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AlarmLevel {
	static final Log logger = LogFactory.getLog(AlarmLevel.class);
	
	private static Map<Integer, String> names;
	private static Map<String, Long> levels;
	private static Map<Integer, Long> sradarLevels;
	
	public static final int NO_ALARM = 0;
	public static final int CRITICAL = 10;
	public static final int ORDINARY = 20;
	public static final int SLIGHT = 30;
	
	/**
	 * The class lock lets only one caller run init. Once the maps exist, init does not run again,
	 * even after a failed load, and an unknown level returns null.
	 */
	public static synchronized String getName(int level, Db db) {
		if ( names == null ) init(db);
		return names.get(level);
	}
	
	public static synchronized Long getSRadarLevel(Integer warningCode, Db db) {
		if ( sradarLevels == null ) init(db);
		return sradarLevels.get(warningCode);
	}
	
	public static Long getLevel(String stationType, Long alarmType, Db db) {
		// 转义单引号，防止SQL注入
		String safeStationType = stationType == null ? null : stationType.replace("'", "''");
		String sql = "select station_type, alarm_type, alarm_level from sta_alarm_config " + "where station_type='" + safeStationType
				+ "' and alarm_type=" + alarmType;
		List<Map<String, Object>> result = db.select(sql);
		// Only the first row is used, so an empty result makes get(0) throw
		// IndexOutOfBoundsException.
		return Long.valueOf(result.get(0).get("alarm_level").toString());
	}
	
	public static Long getHigherLevel(Long oldLevel, Long newLevel) {
		if ( oldLevel == null ) return newLevel;
		if ( newLevel == null ) return oldLevel;
		// Precedence is CRITICAL (10), then ORDINARY (20), then SLIGHT (30). For example, old 20
		// with new 30 gives 20, and old 30 with new 10 gives 10. Any other old value, NO_ALARM
		// included, is replaced by newLevel.
		switch (oldLevel.intValue()) {
			case CRITICAL:
				return oldLevel;
			case ORDINARY:
				if ( newLevel == CRITICAL ) return newLevel;
				return oldLevel;
			case SLIGHT:
				if ( newLevel == CRITICAL || newLevel == ORDINARY) return newLevel;
				return oldLevel;
			default:
				return newLevel;
		}
	}
	
	private static void init(Db db){
		names = Collections.synchronizedMap(new HashMap<Integer, String>());
		levels = Collections.synchronizedMap(new HashMap<String, Long>());
		sradarLevels = Collections.synchronizedMap(new HashMap<Integer, Long>());
		List<Map<String, Object>> result = null;
		try {
			result = db.select("select alarm_level, alarm_level_name from tdd_alarm_level");
			for ( Map<String, Object> cols : result ) {
				names.put(Integer.valueOf(cols.get("alarm_level").toString()), String.valueOf(cols.get("alarm_level_name")));
			}
			List<Map<String, Object>> result1 = db.select("select station_type, alarm_type, alarm_level from sta_alarm_config");
			for ( Map<String, Object> cols : result1 ) {
				// The key is the station_type text followed by the alarm_type text, so type "A"
				// with alarm 24 gives "A24". alarm_level must come back as a Long. Otherwise the
				// cast throws, the catch logs it, and the maps stay partly filled.
				String key = cols.get("station_type").toString() + cols.get("alarm_type").toString();
				levels.put(key, (Long)cols.get("alarm_level"));
			}
		} catch (Exception e) {
			logger.error("初始化告警级别失败" + e.getMessage());
		}
	}
}
