/*
 * Fetches one hour of sounding-flight parameters from the CIMISS web service for every sounding
 * station and stores one row per returned record. parse() computes the query hour, requests the
 * elements in ELEMENTS as JSON and, for each record, builds a parameterised INSERT whose columns
 * line up with those elements. isRepeat() first checks for a row with the same station and file
 * time; insert() then writes the values. Each check and each insert opens and closes its own
 * connection.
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RealTimeLRadarInfoData extends AbstractParser{
	
	private Log log = LogFactory.getLog(RealTimeLRadarInfoData.class);
	
	private static final SimpleDateFormat o_sdf = new SimpleDateFormat("yyyyMMddHHmmss");

	private static final SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Fifty names; the first, Station_Id_C, is replaced by the database station id, and the other
	 * 49 fill the insert columns after the four fixed ones, by position.
	 */
	private static final String ELEMENTS ="Station_Id_C,Lon,Lat,Alti,RSON_SYS_Code,AHTB,RSON_Model,RSON_Num,ReFactor,Ballon_Weigh,ACESY_Wei,LIFTF_Total,LIFTF_Net,Ballon_Avg_ASCE_V,TEM_BMV,TEM_IV,TEM_Dev,PRS_BMV,PRS_IV,PRS_Dev,RHU_BMV,RHU_IV,RHU_Dev,CFIF,Time_Laun_UTC,Time_Laun_LOT,UAS_ETime_UTC,UWS_ETime_UTC,UAS_End_Reason,UWS_End_Reason,UAS_End_Heigh,UWS_End_Heigh,SunEle_Ballon_End,TEM,PRS,RHU,WIN_D,WIN_S,VIS,CLO_GENE1,CLO_GENE2,CLO_GENE3,CLO_Cov_Low,CLO_Cov,WEP_1_Laun,WEP_2_Laun,WEP_3_Laun,Bear,Elev,DIST";

	@Override
	public void parse(List<String> list) {
		log.info("开始探空参数资料采集！");
		// The query hour is eight hours before now on the hour: at 14:37 it becomes 06:00, and
		// times ends in 060000.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.HOUR_OF_DAY, -8);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		Date observe_date = c.getTime();
		String observe_time = o_sdf.format(observe_date);//探空站整点
		log.debug("探空参数资料时次："+observe_time);
		Cimiss cimiss = this.getCimissInfo();
		log.debug(cimiss.toString());
		//获取所有探空站ID字符串
		Map<String, Long> stations = this.getStations(StationType.LRADAR_STATION);
		Set<String> stationCodes = stations.keySet();
		String stationIds = StringUtils.join(stationCodes, ",");
		//拼写请求参数
		String params = "userId="+cimiss.getUserId()+"&pwd="+cimiss.getUserPwd()+"&interfaceId=getUparEleByTimeAndStaID"+
						"&dataCode=UPAR_CHN_PARA"+
						"&elements="+ELEMENTS+
						"&times="+observe_time+
						"&staIds="+stationIds+
						"&orderby=Station_Id_C"+
						"&dataFormat=json";
		log.debug("cimiss 查询参数："+params.replaceAll("pwd=[^&]*", "pwd=******"));
		
		//配置wsdl，返回String
		WebsUtil.wsdl = cimiss.getWsdl();
		// Static fields, so they must be set before getWsString and are shared by every WebsUtil
		// user in the process.
		WebsUtil.targetNamespace = cimiss.getTargetNamespace();
		WebsUtil.timeoutInMilliSeconds = Long.valueOf(cimiss.getTimeoutInMilliSeconds());  
		WebsUtil websUtil = new WebsUtil();
		//获取cimiss返回探空站报文数据
		String rstData = websUtil.getWsString("callAPI_to_serializedStr", params);
		log.info(rstData);
		

		JSONObject obj = JSONObject.fromObject(rstData);
		
		Object takeTime = obj.get("takeTime");

		log.info("探空参数资料本时次time访问耗时:" + takeTime.toString());

		Object returnCode = obj.get("returnCode");
		// Any other return code ends the run without inserting.
		if (returnCode.equals(ReturnCode.SUCCESS)) {
			log.info(obj.get("DS").toString());
			JSONArray array = JSONArray.fromObject(obj.get("DS").toString());
			for (int i = 0; i < array.size(); i++) {
				JSONObject json = array.getJSONObject(i);
				StringBuffer sql = new StringBuffer();
				String insertTime = DateFormatUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss");
				sql.append("INSERT INTO lradar_sounding_data_file (station_id, file_time, local_insert_time, insert_time,");
				sql.append("longitude, latitude, elevation, sounding_system_model, sounding_system_antanna_height, sounding_instrument_model,");
				sql.append("instrument_num,discharge_times,ball_weight,addition_weight,total_lift,net_lift,");
				sql.append("avg_raising_speed,temp_base_value,temp_instrument_value,temp_diff_value,");
				sql.append("press_base_value,press_instrument_value,press_diff_value,humidity_base_value,humidity_instrument_value,humidity_diff_value,");
				sql.append("humidity_check_result,discharge_utc_time,discharge_local_time,sounding_stop_utc_time,winddetecting_stop_utc_time,");
				sql.append("sounding_stop_reason,winddetecting_stop_reason,sounding_stop_elevation,winddetecting_stop_elevation,sun_angle,");
				sql.append("surface_temp,surface_press,surface_humidity,surface_wind_direction,surface_wind_velocity,visibility,");
				sql.append("cloud_1,cloud_2,cloud_3,low_cloud_amount,cloud_amount,weather_1,weather_2,weather_3,direction_angle,elevation_angle,distance) ");
				List<String> values = new ArrayList<String>();
				sql.append("VALUES(?,?,?,?,");
				// The response's station code is turned into the database id through the stations
				// map; this value is also the key for the duplicate check.
				values.add(String.valueOf(stations.get(json.getString("Station_Id_C"))));
				// file_time holds the query hour, written in the same pattern sdf uses for the
				// check below.
				values.add(DateFormatUtils.format(observe_date, "yyyy-MM-dd HH:mm:ss"));
				values.add(insertTime);
				values.add(insertTime);
				String[] elementsArray = StringUtils.split(ELEMENTS, ",");
				// Starts at 1 to skip Station_Id_C; every value is read as a string, giving 4 + 49
				// = 53 placeholders for 53 columns.
				for(int j = 1; j < elementsArray.length; j++){
					sql.append("?,");
					values.add(json.getString(elementsArray[j]));
				}
				// Replaces the trailing comma left by the loop, so the SQL ends in "?,?)".
				sql.replace(sql.length()-1, sql.length(), ")");
				log.info(sql.toString());
				// c still holds the query hour here, so the check compares the same text that is
				// inserted; a second record for the same station in one response is skipped once
				// the first has been stored.
				if(!isRepeat(db, sdf.format(c.getTime()), values.get(0))){
					insert(sql.toString(), values);
				}
				
			}
		}
	
	}
	
	
	/**
	 * 是否重复数据
	 * @param db
	 * @param observe_time
	 * @param station_id
	 * @return
	 */
	private boolean isRepeat(Db db, String observe_time, String station_id) {
		// Both values are bound as strings, so station_id arrives as the text of the Long id.
		String sql = "select 1 AS repeat from  lradar_sounding_data_file where file_time = ? and station_id = ?";
		boolean flag = false;
		Connection connection = db.getConnection();
		try {
			PreparedStatement statement = connection.prepareStatement(sql);
			try {
				statement.setString(1, observe_time);
				statement.setString(2, station_id);
				ResultSet rs = statement.executeQuery();
				try {
					// Only the first row is read; a row counts as a repeat when its repeat column
					// parses to 1, and no row means false.
					if(rs.next()){
						String repeat = rs.getString("repeat");
						if(!StringUtils.isEmpty(repeat) && 1 == Integer.valueOf(repeat)){
							flag = true;
						}
					}
				} finally {
					rs.close();
				}
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			// A failed check is logged and returns false, so the record is still passed to
			// insert().
			log.error(e.getMessage(), e);
		} finally {
			try {
				connection.close();
			} catch (SQLException e) {
				log.error(e.getMessage(), e);
			}
		}
		return flag;
	}

	/**
	 * Binds values to positions 1..n in list order, so the list must match the placeholders one
	 * for one; errors are logged and not rethrown.
	 */
	private void insert(String sql, List<String> values) {
		Connection connection = db.getConnection();
		try {
			PreparedStatement statement = connection.prepareStatement(sql);
			try {
				for (int i = 0; i < values.size(); i++) {
					statement.setString(i + 1, values.get(i));
				}
				statement.executeUpdate();
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
		} finally {
			try {
				connection.close();
			} catch (SQLException e) {
				log.error(e.getMessage(), e);
			}
		}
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
		RealTimeLRadarInfoData rtlr = new RealTimeLRadarInfoData();
		rtlr.setDb(db);
		rtlr.parse(null);
	}

}
