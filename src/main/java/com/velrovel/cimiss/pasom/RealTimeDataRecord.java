/*
 * Works through pending gap-fill tasks in tbl_collect_station_record_update. parse claims every
 * task with flag '0' by setting flag '1', reads the CIMISS connection settings, and for each task
 * reloads the station code map and calls realTimeHourData. That method requests the task's hourly
 * surface elements from the CIMISS web service, shifts each observation time by 8 hours and stores
 * the rows through the inherited addDataBL. It then either narrows the task to the stations still
 * missing or deletes it. The static station_id_code_rel map is written by getStationCodes and
 * passed to addDataBL, so it must be loaded for the task's type first; a task whose fetch or
 * storage fails is set back to flag '0' for a later run.
 */
package com.velrovel.cimiss.pasom;

import com.velrovel.AbstractParser;
import com.velrovel.cimiss.WebsUtil;
import com.velrovel.util.date.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RealTimeDataRecord extends AbstractParser {
	private Log log = LogFactory.getLog(RealTimeDataRecord.class);
	private static String sql_query_collect_record = 
			"select * from tbl_collect_station_record_update where flag = '0'";
	
	private static String sql_cimiss_call_cimissData =
			"select * from tbl_base_cimiss";
	
	private static String sql_query_stations_code_nation =
			"SELECT  [station_code] as stationCode,station_id  FROM station where station_type ='01'";
	
	private static String sql_query_stations_code_area =
			"SELECT  [station_code] as stationCode,station_id  FROM station where station_type ='03'";
	
	/**
	 * Maps a trimmed station code to its station_id. Each getStationCodes call replaces the map,
	 * so it only holds the station type loaded most recently.
	 */
	private static Map<String,Object> station_id_code_rel = null;
	/**
	 * 全部要素及其质控码
	 */
	private String all=
			"Station_Id_C,Datetime,WIN_D_Avg_2mi,WIN_S_Avg_2mi,WIN_D_Avg_10mi,WIN_S_Avg_10mi,WIN_D_S_Max,WIN_S_Max,WIN_S_Max_OTime," + 
			"WIN_D_INST,WIN_S_INST,WIN_D_INST_Max,WIN_S_Inst_Max,WIN_S_INST_Max_OTime," + 
			"PRE_1h,PRE_3h,PRE_6h,PRE_12h,PRE_24h," +
			"TEM,TEM_Max,TEM_Max_OTime,TEM_Min,TEM_Min_OTime," + 
			"RHU,RHU_Min,RHU_Min_OTIME,VAP,DPT,PRS,PRS_Max,PRS_Max_OTime,PRS_Min,PRS_Min_OTime," + 
			"GST,GST_Max,GST_Max_Otime,GST_Min,GST_Min_OTime,GST_5cm,GST_10cm,GST_15cm,GST_20cm,GST_40Cm,GST_80cm,GST_160cm,GST_320cm," +
			"PRS_Sea,CLO_Cov,CLO_Cov_Low,CLO_Height_LoM,CLO_Fome_Low,LGST,LGST_Max,LGST_Max_OTime,LGST_Min,LGST_Min_OTime," + 
			"VIS,VIS_Min,VIS_Min_OTime,Q_EVP_Big," + 
			"Q_WIN_D_Avg_2mi,Q_WIN_S_Avg_2mi,Q_WIN_D_Avg_10mi,Q_WIN_S_Avg_10mi,Q_WIN_D_S_Max,Q_WIN_S_Max,Q_WIN_S_Max_OTime," +
			"Q_WIN_D_INST,Q_WIN_S_INST,Q_WIN_D_INST_Max,Q_WIN_S_Inst_Max,Q_WIN_S_INST_Max_OTime," +
			"Q_PRE_1h,Q_TEM,Q_TEM_Max,Q_TEM_Max_OTime,Q_TEM_Min,Q_TEM_Min_OTime," + 
			"Q_RHU_Min,Q_RHU_Min_OTIME,Q_VAP,Q_DPT,Q_VIS,Q_VIS_Min,Q_VIS_Min_OTime,Q_WEP_Now" ;
	/**
	 * 入库要素，与elementsTable逐位对应（请求用all，含质控码）
	 */
	private String elements = "Station_Id_C,Datetime,WIN_D_Avg_2mi,WIN_S_Avg_2mi,WIN_D_Avg_10mi,WIN_S_Avg_10mi,WIN_D_S_Max,WIN_S_Max,WIN_S_Max_OTime," + 
			"WIN_D_INST,WIN_S_INST,WIN_D_INST_Max,WIN_S_Inst_Max,WIN_S_INST_Max_OTime," + 
			"PRE_1h,PRE_3h,PRE_6h,PRE_12h,PRE_24h," +
			"TEM,TEM_Max,TEM_Max_OTime,TEM_Min,TEM_Min_OTime," + 
			"RHU,RHU_Min,RHU_Min_OTIME,VAP,DPT,PRS,PRS_Max,PRS_Max_OTime,PRS_Min,PRS_Min_OTime," + 
			"GST,GST_Max,GST_Max_Otime,GST_Min,GST_Min_OTime,GST_5cm,GST_10cm,GST_15cm,GST_20cm,GST_40Cm,GST_80cm,GST_160cm,GST_320cm," +
			"PRS_Sea,CLO_Cov,CLO_Cov_Low,CLO_Height_LoM,CLO_Fome_Low,LGST,LGST_Max,LGST_Max_OTime,LGST_Min,LGST_Min_OTime," + 
			"VIS,VIS_Min,VIS_Min_OTime,Q_EVP_Big";
	/**
	 * cimiss字段与自动化气象观测字段对应关系
	 */
	private String elementsTable =
			"station_id,observe_time,WindDirect,WindVelocity,WindDirect10,WindVelocity10,MaxWindD,MaxWindV,TimeMaxWind,InstantWindD,InstantWindV,ExMaxWindD,ExMaxWindV,TimeExMaxWind,Precipitation,Precipitation3,Precipitation6,Precipitation12,Precipitation24,DryBulTemp,MaxTemp,TimeMaxTemp,MinTemp,TimeMinTemp,RelHumidity,MinRelHumidity,TimeMinRelH,VapourPress,DewTemp,StationPress,MaxPSta,TimeMaxPSta,MinPSta,TimeMinPSta,SurfaceTemp,SurfaceMaxTemp,TimeSurMaxTemp,SurfaceMinTemp,TimeSurMinTemp,Temp5cm,Temp10cm,Temp15cm,Temp20cm,Temp40cm,Temp80cm,Temp160cm,Temp320cm,SeaLevelPress,CloudAmount,LowCloudAmount,CloudHeight,CloudShape,GrassSurTemp,GrassSurMaxTemp,TimeGrassSurMaxTemp,GrassSurMinTemp,TimeGrassSurMinTemp,Visibility,MinVisibility,TimeMinVisibility,EvagaugeAmount";
	/**
	 * 获取要素的质控码
	 */
	private String statusElements = "Q_WIN_D_Avg_2mi,Q_WIN_S_Avg_2mi,Q_WIN_D_Avg_10mi,Q_WIN_S_Avg_10mi,Q_WIN_D_S_Max,Q_WIN_S_Max,Q_WIN_S_Max_OTime," +
									"Q_WIN_D_INST,Q_WIN_S_INST,Q_WIN_D_INST_Max,Q_WIN_S_Inst_Max,Q_WIN_S_INST_Max_OTime," +
									"Q_PRE_1h,Q_TEM,Q_TEM_Max,Q_TEM_Max_OTime,Q_TEM_Min,Q_TEM_Min_OTime," + 
									"Q_RHU_Min,Q_RHU_Min_OTIME,Q_VAP,Q_DPT,Q_VIS,Q_VIS_Min,Q_VIS_Min_OTime,Q_WEP_Now";
	/**
	 * cimiss的质控码字段与自动化气象观测质控码字段对应关系
	 */
	private String statusElementsTable ="WindDirect,WindVelocity,WindDirect10,WindVelocity10,MaxWindD,MaxWindV,TimeMaxWind,InstantWindD,InstantWindV,ExMaxWindD,ExMaxWindV,TimeExMaxWind,Precipitation,DryBulTemp,MaxTemp,TimeMaxTemp,MinTemp,TimeMinTemp,MinRelHumidity,TimeMinRelH,VapourPress,DewTemp,Visibility,MinVisibility,TimeMinVisibility,SYNOP";

	/**
	 * Target table for the quality codes, which pairs statusElements with statusElementsTable by
	 * position (26 names each, the last, Q_WEP_Now, landing in SYNOP).
	 */
	private String statusTblName = "[oms_raws_observe_data_status] ";

	/**
	 * 将值转换为SQL字符串字面量内容（单引号成对转义）
	 */
	private static String toSqlString(Object value) {
		// String.valueOf turns null into the text null, and doubling each quote keeps the value
		// inside one SQL literal: a'b becomes a''b.
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * 根据国家站/区域站获取所有观测站点编码
	 * @param ftype 1.国家站   其他.区域站
	 * @return 站点编码集合
	 */
	public static Set<String> getStationCodes(String ftype) {
		// ftype "1" selects station_type '01'; any other value, including "2", selects '03'. Codes
		// are trimmed, so codes that are equal after trimming keep one set entry, and the map
		// holds the station_id read last.
		Set<String> rtnSet = new HashSet<String>();
		if(ftype.equals("1")){ //国家站，从station表中取出所有国家站编号
			List<Map<String, Object>> maps = db.select(sql_query_stations_code_nation);
			station_id_code_rel = new HashMap<String,Object>();
			for(Map<String, Object> m : maps){
				rtnSet.add(m.get("stationCode").toString().trim());
				station_id_code_rel.put(m.get("stationCode").toString().trim(), m.get("station_id").toString().trim());
			}
			return rtnSet;
		}
		else{ //区域站
			List<Map<String, Object>> maps = db.select(sql_query_stations_code_area);
			station_id_code_rel = new HashMap<String,Object>();
			for(Map<String, Object> m : maps){
				rtnSet.add(m.get("stationCode").toString().trim());
				station_id_code_rel.put(m.get("stationCode").toString().trim(), m.get("station_id").toString().trim());
			}
			return rtnSet;
		}
	}

	@Override
	public void parse(List<String> list) {
		//查询已生成的补漏任务
		List<Map<String, Object>> maps = db.select(sql_query_collect_record);
		//更新补漏任务状态
		String[] sqlFlag = new String[maps.size()];
		// A task is identified by ftype, insertTime and fstationTime together; each statement
		// flags one task '1', so all tasks are claimed before any fetch starts.
		for(int i=0;i<maps.size();i++){
			Map<String,Object> map = maps.get(i);
			String sql = "update tbl_collect_station_record_update set flag = '1' where ftype='"+toSqlString(map.get("ftype"))+"' and insertTime = '"+toSqlString(map.get("insertTime"))+"' and fstationTime = '"+toSqlString(map.get("fstationTime"))+"'";
			sqlFlag[i]=sql;
		}
		db.update(sqlFlag);
		//查询库里配置得到cimiss参数
		List<Map<String, Object>> cimiss = db.select(sql_cimiss_call_cimissData);
		// Without a configuration row, the tasks claimed above are set back to '0'.
		if(null != cimiss && cimiss.size() !=0){
			for(Map<String, Object> m : maps){
				String ftype = m.get("ftype")+"";
				if (StringUtils.isNotEmpty(ftype)) {
					// Called for its side effect: it reloads station_id_code_rel for this task's
					// station type before the data is stored.
					getStationCodes(ftype);
					int type = Integer.parseInt(ftype);
					switch (type) {
					case 1:
						log.info("数据补漏-国家站小时数据补漏开始");
						realTimeHourData(cimiss, m,"oms_raws_observe_data");
						break;
						
					// Types 1 and 2 share one target table; they differ only in the station map
					// that getStationCodes loaded above.
					case 2:
						log.info("数据补漏-区域站小时数据补漏开始");
						realTimeHourData(cimiss, m,"oms_raws_observe_data");
						break;

					default:
						log.error("未能识别待补漏数据类型:"+ftype);
						continue;
					}
				}
			}
		}
		else{
			log.error("cimiss配置获取异常");
			for(int i=0;i<sqlFlag.length;i++){
				// The revert works by text substitution, so it depends on the claim statements
				// containing exactly "set flag = '1'" as built above.
				sqlFlag[i]=sqlFlag[i].replace("set flag = '1'", "set flag = '0'");
			}
			db.update(sqlFlag);
		}
	}
	
	/**
	 * 获取cimiss地面小时数据，并按结果更新补漏任务
	 * @param cimiss 配置信息
	 * @param m 补漏任务对应参数
	 * @param tblName 目标表名
	 */
	private void realTimeHourData(List<Map<String, Object>> cimiss, Map<String, Object> m, String tblName) {
		log.info("开始补采日数据");
		System.out.println("stationSet=====================");
		long start = System.currentTimeMillis();
		List<Map<String,Object>> cimissData = new ArrayList<Map<String,Object>>();
		try {
			// Only the first tbl_base_cimiss row supplies credentials and endpoint settings;
			// staIds and timeRange come straight from the task's fstationStr and fstationTime.
			String params  = "userId="+cimiss.get(0).get("userId")+
					"&pwd="+cimiss.get(0).get("userPwd")+
					"&interfaceId=getSurfEleByTimeRangeAndStaID"+
					"&elements="+all+
					"&dataCode=SURF_CHN_MUL_HOR"+
					"&staIds="+m.get("fstationStr")+
					"&timeRange="+m.get("fstationTime")+
					"&dataFormat=json";
			// The endpoint, namespace and timeout are static WebsUtil fields, so they are assigned
			// before the instance is created and the call is made; a missing timeout value throws,
			// and the catch below logs it.
			WebsUtil.wsdl = cimiss.get(0).get("wsdl")+"";
			WebsUtil.targetNamespace = cimiss.get(0).get("targetNamespace")+"";
			WebsUtil.timeoutInMilliSeconds = Long.parseLong(cimiss.get(0).get("timeoutInMilliSeconds").toString());
			WebsUtil wsUtil = new WebsUtil();
			String rstData = wsUtil.getWsString("callAPI_to_serializedStr",params);
			// Wrapping the reply in brackets lets a single JSON object be read as an array of one
			// element.
			rstData = "["+rstData+"]";
			JSONArray jsonArr = JSONArray.fromObject(rstData);
			JSONObject json2 = null ;
			List<Map<String,Object>> ls = new ArrayList<Map<String,Object>>();
			boolean status = true;
			for(Iterator<JSONObject> it=jsonArr.iterator(); it.hasNext(); ){
				json2 = it.next();// 数据json
				Map<String, Object> map = parseJSON2Map(json2.toString());
				String returnCode = map.get("returnCode")+"";
				String returnMessage = map.get("returnMessage")+"";
				// Any element whose returnCode differs from ReturnCode.SUCCESS clears status; then
				// no rows are read, which leaves cimissData empty and resets the task below.
				if(!returnCode.equals(ReturnCode.SUCCESS)){
					log.error("获取cimiss数据异常(returnCode:"+returnCode+")："+returnMessage);
					status=false;
				}
				ls.add(map);
			}
			if(status){
				// Only the DS array of the first reply element is read.
				jsonArr=JSONArray.fromObject(ls.get(0).get("DS"));
				for(Iterator<JSONObject> it=jsonArr.iterator(); it.hasNext(); ){
					json2 = it.next();// 数据json
					Map<String, Object> map = parseJSON2Map(json2.toString());
					// 观测时间加8小时
					map.put("Datetime",DateUtils.getDateHourAdd(DateUtils.getDate(map.get("Datetime")+"","yyyy-MM-dd HH:mm:ss"),8));
					cimissData.add(map);
				}
			}
			ls.clear();
			ls = null;
			jsonArr.clear();
			jsonArr = null;
			json2=null;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("获取cimiss数据异常");
			log.error("获取cimiss数据异常");
		}
		if(cimissData.size() != 0){
			log.info("数据执行入库");
			try {
				// elements and elementsTable are paired by position, 60 names each (Station_Id_C
				// to station_id through Q_EVP_Big to EvagaugeAmount), and the task's ftype is
				// passed as the station type; stationNotDataRecord runs only after storing
				// succeeds.
				addDataBL(cimissData, elements, elementsTable, tblName, statusElements, statusElementsTable, statusTblName, log, station_id_code_rel, null, Integer.parseInt(m.get("ftype")+""));
				stationNotDataRecord(cimissData,m);	
			} catch (Exception e) {
				e.printStackTrace();
				// A failure in storing or in updating the task sets it back to '0' with its
				// original station list, so the whole task is retried.
				String updSql = "update tbl_collect_station_record_update set flag = '0' where ftype='"+toSqlString(m.get("ftype"))+"' and insertTime = '"+toSqlString(m.get("insertTime"))+"' and fstationTime = '"+toSqlString(m.get("fstationTime"))+"'";
    			db.update(updSql);
				log.error("补漏小时地面资料数据入库失败");
			}
			
		}
		else{
			//数据获取失败，改变补漏任务状态
			String updSql = "update tbl_collect_station_record_update set flag = '0' where ftype='"+toSqlString(m.get("ftype"))+"' and insertTime = '"+toSqlString(m.get("insertTime"))+"' and fstationTime = '"+toSqlString(m.get("fstationTime"))+"'";
			db.update(updSql);
			log.info("入库数据为空,不执行入库");
		}
		cimissData.clear();
		cimissData=null;
		long end = System.currentTimeMillis();
		log.info("任务执行完成,总共耗时:"+(end-start)+"毫秒");
	
	}
	/**
	 * 根据已获取的数据更新补漏任务：仍有漏报站点则更新任务，否则删除任务
	 * @param cimissData 已获取的数据
	 * @param m 任务对应参数
	 */
	
	private void stationNotDataRecord(List<Map<String,Object>> cimissData,Map<String, Object> m){
		// For example, fstationStr "A,B,C" with returned Station_Id_C values A and C leaves B, so
		// the task is rewritten to fstationStr "B" with flag '0'; if every station came back, the
		// task row is deleted.
		String stationStr = "";
		String station = m.get("fstationStr")+"";
		if (StringUtils.isNotEmpty(station)) {
			// Split entries are kept as written while returned codes are trimmed, so a code must
			// appear in fstationStr without surrounding spaces to be matched.
			String[] stations = station.split(",");
			Set<String> stationSet = new HashSet<String>();
			CollectionUtils.addAll(stationSet, stations);
			for(int i=0;i<cimissData.size();i++)	
				if(stationSet.contains(cimissData.get(i).get("Station_Id_C").toString().trim()))
					stationSet.remove(cimissData.get(i).get("Station_Id_C").toString().trim());
			// HashSet order is unspecified, so the rebuilt list may not keep the original station
			// order.
			for(String str : stationSet){
				if(stationStr.equals("")){
					stationStr+=str;
				}
				else{
					stationStr+=","+str;
				}
			}
			log.info("漏报站点入库");
			if(StringUtils.isNotEmpty(stationStr)){
				//更新补漏任务
				String sql = "update tbl_collect_station_record_update set flag='0',fstationStr='"+toSqlString(stationStr)+"' where fstationTime='"+toSqlString(m.get("fstationTime"))+"' and ftype='"+toSqlString(m.get("ftype"))+"'"
						+ " and insertTime='"+toSqlString(m.get("insertTime"))+"'";
				db.update(sql);
			}else{
				//没有漏报站点，删除补漏任务
				String deleteOldSql = "delete tbl_collect_station_record_update where fstationTime='"+toSqlString(m.get("fstationTime"))+"' and ftype='"+toSqlString(m.get("ftype"))+"'"
						+ " and insertTime='"+toSqlString(m.get("insertTime"))+"'";
				db.update(deleteOldSql);
			}
			
		
		}
	}
			
	
	/**
	 * Rewrites fstationStr with duplicates removed and inserts it as a new task row, with the
	 * current time as insertTime; a failed insert is logged and not rethrown.
	 */
	private void stationNotDataRecord(Map<String, Object> m){
		String stationStr = "";
		String station = m.get("fstationStr")+"";
		if (StringUtils.isNotEmpty(station)) {
			String[] stations = station.split(",");
			Set<String> stationSets = new HashSet<String>();
			CollectionUtils.addAll(stationSets, stations);			
			for(String str : stationSets){
				if(stationStr.equals("")){
					stationStr+=str;
				}
				else{
					stationStr+=","+str;
				}
			}
			log.info("漏报站点入库");
			if(StringUtils.isNotEmpty(stationStr)){
				String stationStrSql = "insert into tbl_collect_station_record_update"
						+ "([fstationStr],[fstationTime],[ftype],[insertTime]) "
						+ "values('"
						+ toSqlString(stationStr) + "','"
						+ toSqlString(m.get("fstationTime")) + "','"
						+ toSqlString(m.get("ftype")) + "','"
						+ DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss") + "')";
				try {
					db.update(stationStrSql);
				} catch (Exception e) {
					e.printStackTrace();
					log.error("数据库补漏站点入库失败");
				}
				stationStrSql = "";
			}
			
		
		}
	}
	
	/**
	 * 漏报站点入库
	 * @param stationSets
	 * @param fstationTime
	 * @param type
	 */
	private void stationNotDataRecord(Set<String> stationSets,String fstationTime,String type){
		String stationStr = "";	
		// Joins the codes with commas in set order; an empty set produces no insert, and a failed
		// insert is only logged.
		for(String str : stationSets){
			if(stationStr.equals("")){
				stationStr+=str;
			}
			else{
				stationStr+=","+str;
			}
		}
		log.info("漏报站点入库");
		if(StringUtils.isNotEmpty(stationStr)){
			String stationStrSql = "insert into tbl_collect_station_record_update"
					+ "([fstationStr],[fstationTime],[ftype],[insertTime]) "
					+ "values('"
					+ toSqlString(stationStr) + "','"
					+ toSqlString(fstationTime) + "','"
					+ toSqlString(type) + "','"
					+ DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss") + "')";
			try {
				db.update(stationStrSql);
			} catch (Exception e) {
				e.printStackTrace();
				log.error("数据库补漏站点入库失败");
			}
			stationStrSql = "";
		}
	}
}
