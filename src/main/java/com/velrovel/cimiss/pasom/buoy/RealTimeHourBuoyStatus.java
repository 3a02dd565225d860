/*
 * Records each offshore buoy station's state once per hour. getStations reads the buoy stations
 * (type '03', detail '1') and their send numbers from the local database through the inherited db.
 * For each station with no row yet for the current hour, the buoy database is queried through a
 * pooled connection for readings at that hour, a status is derived from the alarm fields, and an
 * INSERT is built. The INSERTs run only after every station has been handled, so an exception
 * during the loop writes nothing for that hour.
 */
package com.velrovel.cimiss.pasom.buoy;

import com.alibaba.druid.pool.DruidDataSource;
import com.velrovel.AbstractParser;
import com.velrovel.cimiss.pasom.DsHandler;

import java.beans.PropertyVetoException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @描述: 实时状态小时报
 *
 */
public class RealTimeHourBuoyStatus extends AbstractParser {
	
	Log log = LogFactory.getLog(RealTimeHourBuoyStatus.class);
	private DsHandler dh;
	public RealTimeHourBuoyStatus(){
		 dh = new DsHandler();
	}
	/**
	 * Alarm columns checked on each buoy row: if any reads as 1, the status is 2, otherwise 1.
	 */
	private String ele []={"Anchor","WaterAlarm","DoorAlarm","GPSAlarm","SenserAlarm"};
	/**
	 * Buoy columns copied in this order into status1 to status10 of the INSERT, so reordering the
	 * array moves values into other columns.
	 */
	private String ins_ele []={"Lon","Lat","Azimuth","Voltage","Anchor","WaterAlarm","DoorAlarm","GPSAlarm","FreeMemo","SenserAlarm"};
	
	public Connection getConnection() throws SQLException{
		DruidDataSource buoy= dh.getBUOY();
		return buoy.getConnection();
	}
	
	public List<Map<String,Object>> select(String sql,String ins_ele[]){
		return select(sql, ins_ele, new Object[0]);
	}

	/**
	 * Binds params in order to the placeholders and maps every row by the given column labels,
	 * turning a SQL null into "///". On SQLException the trace is printed and the rows gathered so
	 * far are returned, possibly none, so a failure looks like an empty result.
	 */
	private List<Map<String,Object>> select(String sql,String ins_ele[],Object... params){
		List<Map<String,Object>>temp =new ArrayList<Map<String,Object>>();
			try (Connection conn = getConnection();
					PreparedStatement ps =conn.prepareStatement(sql)) {
				for (int i = 0; i < params.length; i++) {
					ps.setObject(i + 1, params[i]);
				}
				ResultSet rs =ps.executeQuery();
				while(rs.next()){
					Map<String,Object> row =new HashMap<String,Object>();
					for(String col : ins_ele){
						row.put(col, rs.getObject(col)==null?"///":rs.getObject(col));
					}
					temp.add(row);
				}
				rs.close();
				return temp;
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return temp;
	}

	
	/**
	 * The list argument is ignored; one run covers every station for the current hour, and any
	 * exception is printed and ends the run.
	 */
	@Override
	public void parse(List<String> list) {
		log.info("\u5f00\u59cb\u6d77\u6d0b\u6d6e\u6807\u7ad9\u72b6\u6001\u6570\u636e\u91c7\u96c6\uff01");
		List<Map<String, Object>> stations;
		try {
			stations = getStations();
			insertBuoyStatusData(stations);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		log.info("\u6d77\u6d0b\u6d6e\u6807\u7ad9\u72b6\u6001\u6570\u636e\u91c7\u96c6\u7ed3\u675f\uff01");
	}

	/**
	 * @param listMaps
	 * @throws PropertyVetoException 
	 */
	private void insertBuoyStatusData(List<Map<String, Object>> listMaps) throws PropertyVetoException {
		log.info("\u6d77\u6d0b\u6d6e\u6807\u7ad9\u72b6\u6001\u6570\u636e\u91c7\u96c6start----");
		String date = null;
		// Truncates to the hour, e.g. 14:37:12 gives 14:00:00, which serves both as the duplicate
		// key checked below and as the DateTime matched in the buoy query.
		date = format(new Date(), "yyyy-MM-dd HH:00:00");
		List<String> sqls = new ArrayList<String>();
		for (Map<String, Object> map : listMaps) {
			String stationCode = (String)map.get("sta_eqm_code");//区域站编码
			String stationId = String.valueOf(map.get("pk_id"));//区域站id
			String sendNum = (String)map.get("SendNum");
			String status = "";
			// 判断本地是否存在该站点状态
			String existSql = "SELECT station_id from oms_raws_status_data  where observe_time = '" + date + "' and station_id = '" + literal(stationId) + "'" ;
			List<Map<String, Object>> existing = db.select(existSql);
			// The station already has a row for this hour, so a rerun within the same hour adds
			// nothing for it.
			if (existing.size() > 0) {
				continue;
			}
			String sql = "SELECT  data.SendNum ,data.DateTime"
					+ ",data.Lon,data.Lat,data.Azimuth,convert(float,round(data.Voltage,4))  as Voltage"
					+ ", data.Anchor , data.WaterAlarm ,data.DoorAlarm "
					+ ",data.GPSAlarm ,data.FreeMemo ,data.SenserAlarm from [BuoyCoding-Num] o  "
					+ "LEFT JOIN BuoyInfo info on info.BuoyCoding = o.BuoyCoding "
					+ "LEFT JOIN TabOLYM data on data.SendNum = o.BuoyNum "
					+ "where DateTime = ? and data.SendNum = ?" ;
			log.info("\u67e5\u8be2199\u6570\u636e\u5e93sql=" + sql + " [" + date + ", " + sendNum + "]");
			// If the buoy has no reading at exactly this hour, nothing is inserted for the
			// station.
			List<Map<String, Object>> listMaps2 = select(sql,
					new String[] { "Lon", "Lat", "Azimuth", "Voltage","Anchor","WaterAlarm","DoorAlarm","GPSAlarm","FreeMemo","SenserAlarm"
						}, date, sendNum);
			String insert = "";
			Boolean flag = false;
			String val = "";
			for (Map<String, Object> map2 : listMaps2) {
				flag = false;
				val = "";
				log.info("\u83b7\u53d6\u7684\u6bcf\u6761\u8bb0\u5f55"+ map2.toString());
				// 任一告警字段为1时状态为异常
				for(int m = 0;m<ele.length ;m++){
					// Because select turns nulls into "///", a missing alarm never counts; e.g.
					// Anchor 0 and WaterAlarm 1 gives status 2.
					if (map2.get(ele[m]) != null && String.valueOf(map2.get(ele[m])).equals("1")){
						flag = true;
					}
				}
				if(flag){
					status= "2";
				}else{
					status = "1";
				}
				/**
				 *  info表里的station_id和code是区域站的
				 */
				log.info("\u63d2\u5165\u672c\u5730\u7684\u533a\u57df\u7ad9\u72b6\u6001\u8868==");
				insert = "INSERT INTO oms_raws_status_data(station_id,station_code,station_type,observe_time,insert_time,status,status1,status2,status3,status4,status5,status6,status7,status8,status9,status10,sendNum)"
						+ "values('" + literal(stationId) + "','"+literal(stationCode)+"','03','" + date
						+ "'," + "getdate(),'" + status + "'," ;
				for (int j = 0; j < ins_ele.length; j++) {
					val = val + "'" + literal(map2.get(ins_ele[j])) + "'";
					if (j != ins_ele.length - 1) {
						val = val + ",";
					}
				}
				insert = insert + val + ",'" +  literal(sendNum) + "')";
				sqls.add(insert);
			}
		}
		for (String s : sqls) {
 			Long id = db.insert(s);
 			if(id>0){
 				log.info("\u72b6\u6001\u63d2\u5165\u6210\u529f\uff01");
 			}
 		}
	}
	
	/**
	 * Renders any value as text and doubles single quotes so it fits inside a quoted SQL literal,
	 * e.g. O'Hara becomes O''Hara.
	 */
	private static String literal(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * @param date 当前时间
	 * @return
	 */
	public static String format(Date date,  String pattern) {
	    return new SimpleDateFormat(pattern).format(date);
	}
	
	/**
	 * 从本地拿到海洋浮标站区域站的代码
	 * @return 区域站编码ColName = sta_eqm_code , pk_id = station_id
	 */
	public List<Map<String, Object>> getStations() {
		// The left join keeps stations without a sta_raws_info row; their SendNum is null, and the
		// buoy query then matches nothing.
		String sql = "SELECT info.sta_eqm_code , info.pk_id, raws.SendNum "
				+ "from sta_basic_info info "
				+ "LEFT JOIN sta_raws_info raws on raws.station_id = info.pk_id "
				+ " where  info.sta_eqm_type_code = '03' AND info.sta_eqm_type_detail_code = '1'  ";
		List<Map<String, Object>> listMaps = db.select(sql);
		log.info("\u7ad9\u70b9\u6570\u91cf\uff1a"+listMaps.size());
		return listMaps;
	}
}
