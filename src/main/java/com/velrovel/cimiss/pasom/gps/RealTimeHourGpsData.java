/*
 * Fetches one hour of GPS water-vapour station observations from the CIMISS web service and
 * updates the matching rows of oms_gps_arrival_report. parse builds a query for the hour nine
 * hours before now and sends it through WebsUtil. On success it groups the returned rows by
 * station code with formatData. For each station that has rows it calls analyzeData, which gets an
 * arrival status and passes it to updateArrivalReport. That method only rewrites a row that
 * already exists, taking the timing diagram and remark from timeStatusAnalyse.
 */
package com.velrovel.cimiss.pasom.gps;

import com.hifly.db.Db;
import com.velrovel.AbstractParser;
import com.velrovel.cimiss.WebsUtil;
import com.velrovel.cimiss.pasom.ReturnCode;
import com.velrovel.cimiss.pasom.StationType;
import com.velrovel.cimiss.pasom.pojo.Cimiss;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 每小时采集GPSMET水汽站数据并更新到报表
 * 
 */
public class RealTimeHourGpsData extends AbstractParser {

	Log log = LogFactory.getLog(RealTimeHourGpsData.class);

	/**
	 * Same fields in the same order as ELEMENTS; only index 0, the station code, is read here, as
	 * the grouping key in formatData.
	 */
	private final static String[] CIMISS_GPS_ELEMENTS = { "Station_Id_C", "Station_Name", "Year", "Mon", "Day", "Hour", "Min", "TZD", "PRS", "TEM", "RHU", "PRE_PRE_Fore" };
	private final static String ELEMENTS = "Station_Id_C,Station_Name,Year,Mon,Day,Hour,Min,TZD,PRS,TEM,RHU,PRE_PRE_Fore";
	/**
	 * sdf formats database times; o_sdf gives the 14-digit form the service takes in its times
	 * parameter.
	 */
	private final static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private final static SimpleDateFormat o_sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	
	@Override
	public void parse(List<String> list) {

		log.info("开始GPSMET水汽站数据采集！");
		/**
		 * 观测时间延后9小时，每小时采集1次1小时数据
		 */
		Calendar c = Calendar.getInstance();
		// With a clock at 10:37 the time becomes 01:00:00 after the next two lines, and
		// observe_time ends in 010000; milliseconds are not cleared, but the 14-digit format drops
		// them.
		c.add(Calendar.HOUR_OF_DAY, -9);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		Date observe_date = c.getTime();// 世界时，参数查询用
		String observe_time = o_sdf.format(observe_date);
		log.info("GPSMET水汽站观测时次：" + observe_time);

		// cimiss数据采集
		Cimiss cimiss = getCimissInfo();
		log.info(cimiss.toString());

		// Keys are station codes and values their database ids; the same key set is joined into
		// staIds, so every code sent to the service maps back to its id in the loop below.
		Map<String, Long> stations = getStations(StationType.GPS_STATION);// 获取系统内水汽站编码(UTC)
		Set<String> stationCodes = stations.keySet();

		String stationIds = StringUtils.join(stationCodes, ",");

		// One time and every system station go in a single request, ordered by station code and
		// returned as JSON.
		String params = "userId=" + cimiss.getUserId() + "&pwd=" + cimiss.getUserPwd() + "&interfaceId=getUparGpsEleByTimeAndStaID" + "&elements=" + ELEMENTS + "&times=" + observe_time + "&staIds=" + stationIds + "&orderby=" + "Station_Id_C" + "&dataFormat=json";

		// 日志中隐藏密码
		log.info("cimiss 查询参数：" + params.replace("&pwd=" + cimiss.getUserPwd(), "&pwd=******"));

		// These are static fields of WebsUtil, set before the call so it uses this run's endpoint,
		// namespace and timeout; they stay set for any later use of the class.
		WebsUtil.wsdl = cimiss.getWsdl();
		WebsUtil.targetNamespace = cimiss.getTargetNamespace();
		WebsUtil.timeoutInMilliSeconds = Long.valueOf(cimiss.getTimeoutInMilliSeconds());
		WebsUtil websUtil = new WebsUtil();
		String rstData = websUtil.getWsString("callAPI_to_serializedStr", params);

		JSONObject obj = JSONObject.fromObject(rstData);
		Object takeTime = obj.get("takeTime");
		log.info("GPSMET水汽站本时次time访问耗时:" + takeTime.toString());
		Object returnCode = obj.get("returnCode");
		// Return codes other than the three tested fall through with nothing logged.
		if (returnCode.equals(ReturnCode.SUCCESS)) {
			// DS holds the result rows, each a JSON object keyed by the element names.
			JSONArray array = JSONArray.fromObject(obj.get("DS").toString());
			
			Map<String, List<JSONObject>> gps = formatData(array,stationIds);
			// c still holds the query hour nine hours back, so adding eight gives one hour before
			// the current hour; a 10:37 run moves 01:00 to 09:00, the time matched against
			// observe_time in the report table.
			c.add(Calendar.HOUR_OF_DAY, 8);
			Date observe_date_bj = c.getTime();// 北京时间，入库时使用	
			// Each station that had at least one row returned is processed; a failure for one is
			// logged and the loop moves on.
			for (Map.Entry<String, List<JSONObject>> entry : gps.entrySet()) {
				Long station_id = stations.get(entry.getKey());// 根据保存在系统内的站点获取id;	
				try { 
					// insert_time is the moment of processing, separate from the observation hour.
					analyzeData(db, observe_date_bj, new Date(), station_id);					
				} catch (Exception e) {
					log.error("数据处理异常" + e.getMessage());
				}
			}
			
		} else if (returnCode.equals(ReturnCode.SUCCESS_NO_DATA)) {
			log.info("查询成功，没有对应数据..." + observe_time);
		} else if (returnCode.equals(ReturnCode.FAILED_CONNECT_SERVER)) {
			log.error("连接CIMISS服务器出错...");
		}
	}

	/**
	 * 将数据按站点Id分组
	 * 
	 * @param array
	 * @param stationIds
	 * @return
	 */
	private Map<String, List<JSONObject>> formatData(JSONArray array,String stationIds) {

		// Each system station code is compared with every row, so the work grows with stations
		// times rows.
		String[] stationId = stationIds.split(",");
		// 返回数据按站点分组
		Map<String, List<JSONObject>> data = new HashMap<String, List<JSONObject>>();

		// 将数据按分组
		for (String id : stationId) {
			List<JSONObject> gps = new ArrayList<JSONObject>();
			for (int j = 0; j < array.size(); j++) {
				JSONObject s = array.getJSONObject(j);
				if (id.equals(s.get(CIMISS_GPS_ELEMENTS[0]))) {
					gps.add(s);
				}
			}
			// Stations with no returned rows get no entry, so parse skips them.
			if (!gps.isEmpty()) {
				data.put(id, gps);
			}
		}

		return data;

	}

	/**
	 * 数据分析
	 * 
	 * @param db
	 * @param observe_time
	 * @param insert_time
	 * @param station_id
	 */
	private void analyzeData(Db db, Date observe_time, Date insert_time, long station_id) {
		log.info("数据分析过程开始");
		long arrival_status;
		RealTimeAnalysisGpsData analyse = new RealTimeAnalysisGpsData();
		log.info("站点" + station_id + "在" + sdf.format(observe_time) + "数据分析");

		/**
		 * 到报状态分析
		 */
		arrival_status = analyse.arrivalStatusAnalyse(observe_time, insert_time, db);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("arrival_status", arrival_status);
		// data_status is fixed at 1 here; it becomes file_format_status in the update and the
		// second input to timeStatusAnalyse.
		params.put("data_status", "1");
		params.put("insert_time", sdf.format(insert_time));

		updateArrivalReport(params, station_id, sdf.format(observe_time), db);
	}

	/**
	 * 更新到报报表
	 * 
	 * @param db
	 */
	private void updateArrivalReport(Map<String, Object> params, Long station_id, String observe_time, Db db) {
		// The existence check and the update both key on station id plus observe_time as
		// yyyy-MM-dd HH:mm:ss text.
		String sql = "SELECT 1  FROM oms_gps_arrival_report where station_id =" + station_id + " AND observe_time='" + observe_time + "'";
		log.info("查询是否存在当前时次的到报" + sql);
		List<Map<String, Object>> data = db.select(sql);

		// When no row exists for this station and hour nothing is written; rows are not created
		// here.
		if (!data.isEmpty()) {

			// Both values are parsed back to long from the params map, so they must be numbers or
			// numeric text.
			long arrival_status = Long.valueOf(params.get("arrival_status").toString());
			long data_status = Long.valueOf(params.get("data_status").toString());
			Map<String, Object> diagramAndremark = timeStatusAnalyse(arrival_status, data_status);

			// If timeStatusAnalyse put no diagram value, string concatenation writes the word null
			// into gps_timing_diagram.
			String update = "UPDATE oms_gps_arrival_report set " + "station_id=" + station_id + " ," + "observe_time='" + observe_time + " ' ," + "update_time='" + params.get("insert_time") + " ' ," + "arrival_status=" + arrival_status + " ," + "file_format_status=" + data_status + " ," + "gps_timing_diagram=" + diagramAndremark.get("gps_timing_diagram") + " ," + "remark='" + diagramAndremark.get("remark") + "'" + " where station_id =" + station_id + " AND observe_time='" + observe_time + "'";
			log.info("更新GPSMET到报表语句" + update);
			db.update(update);
		}
	}

	/**
	 * 入库状态分析
	 * 
	 * @param arrival_status
	 * @param file_format_status
	 * @return
	 */
	public Map<String, Object> timeStatusAnalyse(long arrival_status, long file_format_status) {

		StringBuffer remarkstr = new StringBuffer();
		Map<String, Object> data = new HashMap<String, Object>();
		/**
		 * 已到报（及时、逾限、缺报），按文件状态分析
		 */
		if (arrival_status == 1 || arrival_status == 2 || arrival_status == 3) {
			if (1l == arrival_status) {
				remarkstr.append("到报状态为及时报,");
			}
			if (2l == arrival_status) {
				remarkstr.append("到报状态为逾限报,");
			}
			if (3l == arrival_status) {
				remarkstr.append("到报状态为缺报,");
			}
			/**
			 * 正确
			 */
			if (file_format_status == GPS_TimingDiagram.FORMAT_NORMAL) {
				remarkstr.append("文件可解压,文件大小符合规范,文件可解算,本时次正常");
				data.put("gps_timing_diagram", GPS_TimingDiagram.NORMAL);
			}
			/**
			 * 可疑
			 */
			else if (file_format_status == GPS_TimingDiagram.FORMAT_ERROR) {
				remarkstr.append("文件可解压,文件大小不符合规范,文件可解算,本时次可疑");
				data.put("gps_timing_diagram", GPS_TimingDiagram.DOUBT);
			}
			/**
			 * 错误
			 */
			else if (file_format_status == GPS_TimingDiagram.PARSE_ERROR || file_format_status == GPS_TimingDiagram.ZIP_ERROR) {
				if (file_format_status == GPS_TimingDiagram.PARSE_ERROR) {
					remarkstr.append("文件可解压,文件大小未知,文件不可解算,本时次错误");
				} else {
					remarkstr.append("文件不可解压,文件大小未知,文件解算未知,本时次错误");
				}
				data.put("gps_timing_diagram", GPS_TimingDiagram.ERROR);
			}
		} else {
			/**
			 * 未到
			 */
			remarkstr.append("文件未到,本时次无数据");
			data.put("gps_timing_diagram", GPS_TimingDiagram.NODATA);
		}

		data.put("remark", remarkstr.toString());

		return data;

	}

	/**
	 * Returns the station codes absent from cimissCodes, but when none are absent it returns all
	 * station codes instead of an empty set; stations {A,B} with cimiss {A} give {B}, with cimiss
	 * {A,B} give {A,B}.
	 */
	@Deprecated
	private Set<String> checkMissing(Set<String> cimissCodes, Set<String> stationCodes) {
		Set<String> temp = new HashSet<String>();
		for (String code : stationCodes) {
			if (!cimissCodes.contains(code)) {
				temp.add(code);
			}
		}
		if (temp.size() == 0) {
			temp.addAll(stationCodes);
		}
		return temp;
	}

}
