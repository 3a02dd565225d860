/*
 * Loads and caches, in static collections shared by the whole process, the level-3 atmospheric
 * composition observation item definitions and, per station, the items each station observes. init
 * rebuilds both: initObserveType reads the definitions and calls getStationsCode for each one to
 * attach its configured stations, then initStationObserveTypes maps each given station id to its
 * items' arrival report types. The two synchronized getters wait while a load is running and call
 * init lazily on first use. They lock the same class monitor as init, so at most one load runs at
 * a time.
 */
package com.velrovel.cimiss.pasom.atco;

import com.hifly.db.Db;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AtcoStationObserveType  {

	final static Log logger = LogFactory.getLog(AtcoStationObserveType.class);

	/**
	 * Set only while init runs; the getters poll it every 100 ms before they read the cached
	 * collections.
	 */
	private static boolean initializing = false;
	
	/**
	 * Null until the first init, after which each init replaces it with a new list, so callers
	 * holding an older reference keep the old contents.
	 */
	private static List<AtcoStationObserveType> observeTypes = null;
	
	//大气成分台站观测项目情况
	private static Map<Long, Map<Long, String>> stationObserveTypes = null;

	private long atco_observe_item_def_id;

	private String name;

	private String code;

	private String string_regx;

	private String divided_code;

	private int position_id;

	private int position_time;

	private String arrival_report_type;
	
	/**
	 * Station number to station primary key, both as strings, for the stations configured with
	 * this item; filled by getStationsCode.
	 */
	private Map<String, String> stations;

	/**
	 * Both collections are replaced before loading, so a failing query leaves them empty or partly
	 * filled rather than null. The SQLException is only logged, and the getters will not reload
	 * afterwards because the fields are no longer null.
	 */
	public static void init(Db db, Map<String, Long> stations) {
		synchronized (AtcoStationObserveType.class) {
			try {
				initializing = true;
				observeTypes = new ArrayList<>();
				//大气成分类台站观测项目情况
				stationObserveTypes = new HashMap<>();
				initObserveType(db);
				initStationObserveTypes(db, stations);
				logger.debug("初始化大气成分台站观测数据类型完成");
			} catch (SQLException e) {
				logger.error("初始化大气成分台站观测数据类型时发生异常", e);
			} finally {
				initializing = false;
			}
		}
	}

	public static synchronized List<AtcoStationObserveType> getAtcoStationObserveType(Db db, Map<String, Long> stations) {
		while (initializing) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}

		// Lazy load on the first call; init's synchronized block re-enters the class lock this
		// method already holds.
		if (observeTypes == null) {
			init(db, stations);
		}
		return observeTypes;
	}

	
	
	
	/**
	 * 获取大气成分台站观测类型
	 * @param db
	 * @param stations
	 */
	public static void initStationObserveTypes(Db db, Map<String, Long> stations) {
		
		// One query per station; the map value is the station id, used both as the SQL filter and
		// as the key in stationObserveTypes.
		for (Entry<String, Long> sta : stations.entrySet()) {
			final StringBuffer sql = new StringBuffer();
			sql.append("SELECT oms_atco_observe_item.atco_observe_item_def_id,arrival_report_type from oms_atco_observe_item,oms_atco_observe_item_def ");
			sql.append("WHERE oms_atco_observe_item_def.atco_observe_item_def_id = oms_atco_observe_item.atco_observe_item_def_id AND ");
			sql.append("oms_atco_observe_item.station_id = "+sta.getValue()+";");
			List<Map<String, Object>> data = db.select(sql.toString());
			Map<Long, String> atco = new HashMap<Long, String>();
			for (Map<String, Object> row : data) {
				atco.put(Long.valueOf(row.get("atco_observe_item_def_id").toString()), row.get("arrival_report_type").toString());
			}
			// Stations with no configured items get no entry, so lookups for them return null.
			if(!atco.isEmpty()){
				stationObserveTypes.put(sta.getValue(), atco);
			}
		}

		
	}
	
	
	public static synchronized Map<Long, Map<Long, String>> getStationObserveTypes(Db db, Map<String, Long> stations) {
		while (initializing) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}

		if (stationObserveTypes == null) {
			init(db, stations);
		}
		return stationObserveTypes;
	}

	
	

	public static void initObserveType(Db db) throws  NumberFormatException, SQLException {
		
		final StringBuffer sql = new StringBuffer();
		sql.append("SELECT atco_observe_item_def_id,name,code,string_regx,divided_code,position_id,position_time,arrival_report_type  from oms_atco_observe_item_def ");
		sql.append("WHERE level =3 ");
		List<Map<String, Object>> data = db.select(sql.toString());

		for (Map<String, Object> rs : data) {
			final AtcoStationObserveType asot = new AtcoStationObserveType();
			Map<String, String> stations = new HashMap<String, String>();
			asot.setAtco_observe_item_def_id(Long.valueOf(rs.get("atco_observe_item_def_id").toString()));
			asot.setName(rs.get("name").toString());
			asot.setCode(rs.get("code").toString());
			asot.setString_regx(rs.get("string_regx").toString());
			asot.setDivided_code(rs.get("divided_code").toString());
			// An empty position column becomes 0 instead of reaching Integer.valueOf.
			asot.setPosition_id(StringUtils.isEmpty(rs.get("position_id").toString()) ? 0:Integer.valueOf(rs.get("position_id").toString()));
			asot.setPosition_time(StringUtils.isEmpty(rs.get("position_time").toString()) ?  0:Integer.valueOf(rs.get("position_time").toString()));
			asot.setArrival_report_type(rs.get("arrival_report_type").toString());
			// Issues one extra query per definition row.
			stations = getStationsCode(Long.valueOf(rs.get("atco_observe_item_def_id").toString()), db);
			asot.setStations(stations);
			// Appends to the list that init creates, so this method must run after init has set
			// observeTypes.
			observeTypes.add(asot);
		}

	}

	/**
	 * 获取配置站号
	 * @param atco_observe_item_def_id
	 * @param db
	 * @return
	 * @throws SQLException
	 */
	public static Map<String, String> getStationsCode(long atco_observe_item_def_id, Db db) throws SQLException {

		Map<String, String> stationsCode = new HashMap<String, String>();
		
		final StringBuffer sql = new StringBuffer();
		sql.append("SELECT sta_num,sta_basic_info.pk_id FROM oms_atco_observe_item,sta_basic_info ");
		sql.append(" WHERE oms_atco_observe_item.station_id = sta_basic_info.pk_id ");
		sql.append(" AND atco_observe_item_def_id = ");
		sql.append(atco_observe_item_def_id + ";");
		List<Map<String, Object>> data = db.select(sql.toString());
		for (Map<String, Object> rs : data) {
			// Keyed by station number; if two rows share a number, the later row wins.
			stationsCode.put(rs.get("sta_num").toString(), rs.get("pk_id").toString());

		}
		return stationsCode;
	}
	
	
	
	public static List<AtcoStationObserveType> getObserveTypes() {
		return observeTypes;
	}

	/**
	 * Setting null makes the next getAtcoStationObserveType call reload from the database.
	 */
	public static void setObserveTypes(List<AtcoStationObserveType> observeTypes) {
		AtcoStationObserveType.observeTypes = observeTypes;
	}

	public long getAtco_observe_item_def_id() {
		return atco_observe_item_def_id;
	}

	public void setAtco_observe_item_def_id(long atco_observe_item_def_id) {
		this.atco_observe_item_def_id = atco_observe_item_def_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Map<String, String> getStations() {
		return stations;
	}

	public void setStations(Map<String, String> stations) {
		this.stations = stations;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getString_regx() {
		return string_regx;
	}

	public void setString_regx(String stringRegx) {
		string_regx = stringRegx;
	}

	public String getDivided_code() {
		return divided_code;
	}

	public void setDivided_code(String dividedCode) {
		divided_code = dividedCode;
	}

	public int getPosition_id() {
		return position_id;
	}

	public void setPosition_id(int positionId) {
		position_id = positionId;
	}

	public int getPosition_time() {
		return position_time;
	}

	public void setPosition_time(int positionTime) {
		position_time = positionTime;
	}

	public String getArrival_report_type() {
		return arrival_report_type;
	}

	public void setArrival_report_type(String arrivalReportType) {
		arrival_report_type = arrivalReportType;
	}

}
