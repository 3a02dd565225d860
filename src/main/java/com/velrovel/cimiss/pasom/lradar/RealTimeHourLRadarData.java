/*
 * Fetches one hour of multi-level upper-air readings from the CIMISS web service for every
 * sounding station and stores them. parse() computes the query hour, requests all stations' rows
 * as JSON, groups the rows by station code in formatData(), and writes each station's group
 * through persistentData() unless isRepeat() finds a file row for that station and hour.
 * persistentData() adds one lradar_status_param_file row and one lradar_spherical_coord_rec row
 * per level. It then marks the matching lradar_arrival_report row. Ids come from MAX+1 queries, so
 * the check and the write for one station stay inside a lock on the class.
 */
package com.velrovel.cimiss.pasom.lradar;

import com.alibaba.druid.pool.DruidDataSource;
import com.hifly.db.Db;
import com.velrovel.AbstractParser;
import com.velrovel.cimiss.WebsUtil;
import com.velrovel.cimiss.pasom.ReturnCode;
import com.velrovel.cimiss.pasom.StationType;
import com.velrovel.cimiss.pasom.pojo.Cimiss;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RealTimeHourLRadarData extends AbstractParser{

	private Log log = LogFactory.getLog(RealTimeHourLRadarData.class);
	
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private static final SimpleDateFormat o_sdf = new SimpleDateFormat("yyyyMMddHHmmss");

	/**
	 * Only the first entry is read, as the key that formatData() groups rows by; its names mirror
	 * ELEMENTS.
	 */
	private static final String[] CIMISS_LRADAR_ELEMENTS = {"Station_Id_C", "PRS_HWC","TEM","WIN_D","WIN_S","HEITH_BALLON"};

	private static final String ELEMENTS = "Station_Id_C,PRS_HWC,TEM,WIN_D,WIN_S,HEITH_BALLON";
	
	@Override
	public void parse(List<String> list) {
		log.info("开始探空站数据采集！");
		// The query hour is eight hours before now, truncated to the hour: at 14:37:52 the hour
		// becomes 06:00:00 and o_sdf gives a times value ending in 060000.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.HOUR_OF_DAY, -8);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		Date observe_date = c.getTime();
		String observe_time = o_sdf.format(observe_date);//探空站整点
		log.debug("探空站观测时次："+observe_time);
		Cimiss cimiss = this.getCimissInfo();
		log.debug(cimiss.toString());
		//获取所有探空站ID字符串
		Map<String, Long> stations =this.getStations(StationType.LRADAR_STATION);
		Set<String> stationCodes = stations.keySet();
		// The same comma-joined codes are sent as staIds and split again in formatData(), so both
		// see one list of stations.
		String stationIds = StringUtils.join(stationCodes, ",");
		//拼写请求参数
		String params = "userId="+cimiss.getUserId()+"&pwd="+cimiss.getUserPwd()+"&interfaceId=getUparEleByTimeAndStaID"+
						"&dataCode=UPAR_CHN_MUL_FTM"+
						"&elements="+ELEMENTS+
						"&times="+observe_time+
						"&staIds="+stationIds+
						"&orderby=Station_Id_C"+
						"&dataFormat=json";
		// The password value is masked before logging; the real params string is still the one
		// sent.
		log.debug("cimiss 查询参数："+params.replaceAll("pwd=[^&]*", "pwd=******"));
		
		//配置wsdl，返回String
		WebsUtil.wsdl = cimiss.getWsdl();
		WebsUtil.targetNamespace = cimiss.getTargetNamespace();
		WebsUtil.timeoutInMilliSeconds = Long.valueOf(cimiss.getTimeoutInMilliSeconds());  
		WebsUtil websUtil = new WebsUtil();
		//获取cimiss返回探空站报文数据
		String rstData = websUtil.getWsString("callAPI_to_serializedStr", params);
		log.info(rstData);
		

		JSONObject obj = JSONObject.fromObject(rstData);
		
		Object takeTime = obj.get("takeTime");

		log.info("探空站本时次time访问耗时:" + takeTime.toString());

		Object returnCode = obj.get("returnCode");
		// Any other return code ends the run without writing rows.
		if (returnCode.equals(ReturnCode.SUCCESS)) {
			log.info(obj.get("DS").toString());
			JSONArray array = JSONArray.fromObject(obj.get("DS").toString());
			// Only stations with rows get a key; a station without rows keeps its arrival report.
			Map<String, List<JSONObject>> lradar = formatData(array, stationIds);//key:site_id
			// This moves c forward to the unshifted hour; the duplicate check compares file_time
			// against the query hour, the one persistentData stores.
			c.add(Calendar.HOUR_OF_DAY, 8);
			Date observe_date_bj = c.getTime();
			for (Map.Entry<String, List<JSONObject>> entry : lradar.entrySet()) {//遍历本次数据，写数据库
				// Maps the station code from the response to the database station id stored in
				// every inserted row.
				Long station_id = stations.get(entry.getKey());
				// 本进程内同时运行的采集依次查重、取 MAX+1 编号入库，不会取到同一编号
				synchronized (RealTimeHourLRadarData.class) {
					// The duplicate check formats the hour with sdf, the same pattern
					// persistentData() writes into file_time, so the string comparison in SQL can
					// match.
					if(!isRepeat(db, sdf.format(observe_date), station_id)){
						persistentData(entry.getValue(), observe_date, station_id);
					}
				}
			}
		}
	
	}


	/**
	 * 数据入库
	 * 
	 * @param jsonObjects
	 * @param observe_date
	 * @param station_id
	 */
	private void persistentData(List<JSONObject> jsonObjects, Date observe_date, Long station_id) {
		// Captured before the shift below: the file rows get the query hour.
		String observe_time = sdf.format(observe_date);
		// The shifted time is used only to find the arrival report row, e.g. a 06:00 query hour
		// matches observe_time 14:00.
		observe_date = DateUtils.addHours(observe_date, 8);
		Connection connection = db.getConnection();
		try {
			Statement statement = connection.createStatement();
			for (JSONObject json : jsonObjects) {
				//data table
				List<Map<String, Object>> seq = db.select("select MAX(lradar_status_param_file_id)+1 as newId from lradar_status_param_file");
				Long newId = seq.get(0).get("newId") == null ? 1L : Long.valueOf(seq.get(0).get("newId").toString());
				StringBuffer sql = new StringBuffer();
				String insertDate = sdf.format(new Date());
				sql.append("INSERT INTO lradar_status_param_file (lradar_status_param_file_id,station_id, file_time, local_insert_time, insert_time)");
				sql.append("VALUES('");
				sql.append(newId);
				sql.append("','");
				sql.append(station_id);
				sql.append("','");
				sql.append(observe_time);
				sql.append("','");
				sql.append(insertDate);
				sql.append("','");
				sql.append(insertDate);
				sql.append("')");
				statement.executeUpdate(sql.toString());
				
				long lradar_status_param_file_id = newId;
				
				// Coordinate ids have their own MAX+1 sequence, independent of the file id.
				List<Map<String, Object>> coordSeq = db.select("select MAX(lradar_spherical_coord_rec_id)+1 as newId from lradar_spherical_coord_rec");
				Long coordId = coordSeq.get(0).get("newId") == null ? 1L : Long.valueOf(coordSeq.get(0).get("newId").toString());
				
				PreparedStatement coordStatement = connection.prepareStatement(
						"INSERT INTO lradar_spherical_coord_rec (lradar_spherical_coord_rec_id,lradar_status_param_file_id, elevation) VALUES(?,?,?)");
				try {
					coordStatement.setLong(1, coordId);
					coordStatement.setLong(2, lradar_status_param_file_id);
					// Each level's HEITH_BALLON value is stored as the elevation of the coordinate
					// row linked to that level's file row.
					coordStatement.setString(3, json.getString("HEITH_BALLON"));
					coordStatement.executeUpdate();
				} finally {
					coordStatement.close();
				}
			}
			
			// Runs once per station, after all its levels are written, setting the timing-diagram
			// flag on the report for that station and shifted hour.
			String update = "UPDATE lradar_arrival_report SET lradar_timing_diagram = 1 WHERE station_id = "+station_id+" AND observe_time = '"+DateFormatUtils.format(observe_date, "yyyy-MM-dd HH:mm:ss")+"'";
			statement.executeUpdate(update);
		} catch (Exception e) {
			// Errors are logged and not rethrown, so parse() goes on with the next station.
			log.error(e.getMessage(), e);
		}finally{
			try {
				connection.close();
			} catch (SQLException e) {
				log.error(e.getMessage(), e);
			}
		}
	}


	/**
	 * 格式化数据，按照探空站ID对多返回值请求值进行分组，key:site id，value:一个时次多层数据（List<JSONObject>）
	 * @param array
	 * @param stationIds
	 * @return
	 */
	private Map<String, List<JSONObject>> formatData(JSONArray array,String stationIds) {
		// Each station scans the whole response, so the cost is stations × rows, and rows keep the
		// response order.
		String[] stationId = stationIds.split(",");
		Map<String, List<JSONObject>>  data = new HashMap<String, List<JSONObject>>();
		for (String id : stationId) {
			List<JSONObject> lradar = new ArrayList<JSONObject>();
			for (int k = 0; k < array.size(); k++) {
				JSONObject s = array.getJSONObject(k);
				if(id.equals(s.get(CIMISS_LRADAR_ELEMENTS[0]))){
					lradar.add(s);
				}
			}
			if(!lradar.isEmpty()){
				data.put(id, lradar);
			}
		}
		return data;
	}
	
	/**
	 * 是否重复数据
	 * @param db
	 * @param observe_time
	 * @param station_id
	 * @return
	 */
	private boolean isRepeat(Db db, String observe_time, Long station_id) {
		// Any file row for this station and hour counts as a repeat, so once one level is stored
		// the whole station is skipped on later runs.
		String sql = "select 1 AS repeat from  lradar_status_param_file where file_time ='"+observe_time+"' and station_id ="+station_id;
		List<Map<String, Object>> data = db.select(sql);
		boolean flag = false;
		// An empty result means no repeat; a row counts only if its repeat column parses to 1.
		if(data.size()>0){
			Map<String, Object> key = data.get(0);
			if(key.containsKey("repeat") && !StringUtils.isEmpty(key.get("repeat").toString()) && 1 == Integer.valueOf(key.get("repeat").toString())){
				flag = true;
			}
		}
		return flag;
	}
	
	
	/**
	 * Builds a Druid pool, registers it as the system data source, injects a Db and runs one
	 * collection; parse() ignores its list argument, so null is passed.
	 */
	public static void main(String[] args) {
		String url="jdbc:sqlserver://192.168.1.201:1433;DatabaseName=DB_PASOM_DEV";
		String user="sa";
		String password="changeme";
		DruidDataSource ds =new DruidDataSource();
		ds.setDriverClassName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
		ds.setUrl(url);
		ds.setUsername(user);
		ds.setPassword(password);
		Db.loadSystemDs(ds);
		Db db = new Db();
		RealTimeHourLRadarData rthl = new RealTimeHourLRadarData();
		rthl.setDb(db);
		rthl.parse(null);
		
	}

}
