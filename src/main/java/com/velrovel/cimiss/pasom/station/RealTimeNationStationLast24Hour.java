/*
 * Fills gaps in the past 24 hours of hourly observations for stations of type '01'. For each of
 * the 24 previous whole hours, parse asks the database which of those stations lack a row in
 * raws_observe_data at that observe_time. It requests just those stations for that hour from the
 * CIMISS web service, using the connection row in tbl_base_cimiss. It then shifts the returned
 * times forward 8 hours and hands the records to the inherited addData. getStationCodes must run
 * before addData because it fills the static code-to-id map passed along; parse calls it on first
 * use.
 */
package com.velrovel.cimiss.pasom.station;

import com.velrovel.AbstractParser;
import com.velrovel.cimiss.WebsUtil;
import com.velrovel.cimiss.pasom.ReturnCode;
import com.velrovel.util.date.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 国家站过去24小时缺漏数据补采(包括质控)
 */
public class RealTimeNationStationLast24Hour extends AbstractParser {

	private Log log = LogFactory.getLog(RealTimeNationStationLast24Hour.class);
	
	/**
	 * Station codes cached on the first parse call; a null or empty result stops parse before any
	 * query is made.
	 */
	private Set<String> stationSet;
	
	/**
	 * Shared start and end of the request window, each as yyyyMMddHH followed by "0000"; parse and
	 * getMaxRecordTime both overwrite it.
	 */
	private String[] timeParam = new String[2];
	//全部要素(含质控码)
	private String all = "Station_Id_C,Datetime,WIN_D_Avg_2mi,WIN_S_Avg_2mi,WIN_D_Avg_10mi,WIN_S_Avg_10mi,WIN_D_S_Max,WIN_S_Max,WIN_S_Max_OTime,WIN_D_INST,WIN_S_INST,WIN_D_INST_Max,"
			+ "WIN_S_Inst_Max,WIN_S_INST_Max_OTime,PRE_1h,PRE_3h,PRE_6h,PRE_12h,PRE_24h,TEM,TEM_Max,TEM_Max_OTime,TEM_Min,TEM_Min_OTime,RHU,RHU_Min,RHU_Min_OTIME,VAP,DPT,PRS,PRS_Max,"
			+ "PRS_Max_OTime,PRS_Min,PRS_Min_OTime,GST,GST_Max,GST_Max_Otime,GST_Min,GST_Min_OTime,GST_5cm,GST_10cm,GST_15cm,GST_20cm,GST_40Cm,GST_80cm,GST_160cm,GST_320cm,PRS_Sea,CLO_Cov,"
			+ "CLO_Cov_Low,CLO_Height_LoM,CLO_Fome_Low,LGST,LGST_Max,LGST_Max_OTime,LGST_Min,LGST_Min_OTime,VIS,VIS_Min,VIS_Min_OTime,Q_EVP_Big,Q_WIN_D_Avg_2mi,Q_WIN_S_Avg_2mi,"
			+ "Q_WIN_D_Avg_10mi,Q_WIN_S_Avg_10mi,Q_WIN_D_S_Max,Q_WIN_S_Max,Q_WIN_S_Max_OTime,Q_WIN_D_INST,Q_WIN_S_INST,Q_WIN_D_INST_Max,Q_WIN_S_Inst_Max,Q_WIN_S_INST_Max_OTime,Q_PRE_1h,"
			+ "Q_TEM,Q_TEM_Max,Q_TEM_Max_OTime,Q_TEM_Min,Q_TEM_Min_OTime,Q_RHU_Min,Q_RHU_Min_OTIME,Q_VAP,Q_DPT,Q_VIS,Q_VIS_Min,Q_VIS_Min_OTime,Q_WEP_Now";
	//入库要素（请求用all）
	private String elements = "Station_Id_C,Datetime,WIN_D_Avg_2mi,WIN_S_Avg_2mi,WIN_D_Avg_10mi,WIN_S_Avg_10mi,WIN_D_S_Max,WIN_S_Max,WIN_S_Max_OTime,WIN_D_INST,WIN_S_INST,WIN_D_INST_Max,"
			+ "WIN_S_Inst_Max,WIN_S_INST_Max_OTime,PRE_1h,PRE_3h,PRE_6h,PRE_12h,PRE_24h,TEM,TEM_Max,TEM_Max_OTime,TEM_Min,TEM_Min_OTime,RHU,RHU_Min,RHU_Min_OTIME,VAP,DPT,PRS,PRS_Max,"
			+ "PRS_Max_OTime,PRS_Min,PRS_Min_OTime,GST,GST_Max,GST_Max_Otime,GST_Min,GST_Min_OTime,GST_5cm,GST_10cm,GST_15cm,GST_20cm,GST_40Cm,GST_80cm,GST_160cm,GST_320cm,PRS_Sea,CLO_Cov,"
			+ "CLO_Cov_Low,CLO_Height_LoM,CLO_Fome_Low,LGST,LGST_Max,LGST_Max_OTime,LGST_Min,LGST_Min_OTime,VIS,VIS_Min,VIS_Min_OTime,Q_EVP_Big";
	//表结构要素
	private String elementsTable = "station_id,observe_time,WindDirect,WindVelocity,WindDirect10,WindVelocity10,MaxWindD,"
			+ "MaxWindV,TimeMaxWind,InstantWindD,InstantWindV,ExMaxWindD,ExMaxWindV,TimeExMaxWind,Precipitation,Precipitation3,"
			+ "Precipitation6,Precipitation12,Precipitation24,DryBulTemp,MaxTemp,TimeMaxTemp,MinTemp,TimeMinTemp,RelHumidity,"
			+ "MinRelHumidity,TimeMinRelH,VapourPress,DewTemp,StationPress,MaxPSta,TimeMaxPSta,MinPSta,TimeMinPSta,SurfaceTemp,"
			+ "SurfaceMaxTemp,TimeSurMaxTemp,SurfaceMinTemp,TimeSurMinTemp,Temp5cm,Temp10cm,Temp15cm,Temp20cm,Temp40cm,Temp80cm,"
			+ "Temp160cm,Temp320cm,SeaLevelPress,CloudAmount,LowCloudAmount,CloudHeight,CloudShape,GrassSurTemp,GrassSurMaxTemp,"
			+ "TimeGrassSurMaxTemp,GrassSurMinTemp,TimeGrassSurMinTemp,Visibility,MinVisibility,TimeMinVisibility,EvagaugeAmount";
	/**
	 * Quality-control fields for the status table, paired with statusElementsTable as their target
	 * columns when passed to addData.
	 */
	private String statusElements = "Q_WIN_D_Avg_2mi,Q_WIN_S_Avg_2mi,Q_WIN_D_Avg_10mi,Q_WIN_S_Avg_10mi,Q_WIN_D_S_Max,Q_WIN_S_Max,"
			+ "Q_WIN_S_Max_OTime,Q_WIN_D_INST,Q_WIN_S_INST,Q_WIN_D_INST_Max,Q_WIN_S_Inst_Max,Q_WIN_S_INST_Max_OTime,Q_PRE_1h,"
			+ "Q_TEM,Q_TEM_Max,Q_TEM_Max_OTime,Q_TEM_Min,Q_TEM_Min_OTime,Q_RHU_Min,Q_RHU_Min_OTIME,Q_VAP,Q_DPT,Q_VIS,Q_VIS_Min,"
			+ "Q_VIS_Min_OTime,Q_WEP_Now";
	private String statusElementsTable = "WindDirect,WindVelocity,WindDirect10,WindVelocity10,MaxWindD,MaxWindV,"
			+ "TimeMaxWind,InstantWindD,InstantWindV,ExMaxWindD,ExMaxWindV,TimeExMaxWind,Precipitation,DryBulTemp,"
			+ "MaxTemp,TimeMaxTemp,MinTemp,TimeMinTemp,MinRelHumidity,TimeMinRelH,VapourPress,DewTemp,Visibility,"
			+ "MinVisibility,TimeMinVisibility,SYNOP";
	//入库表
	private String tblName = "[raws_observe_data] ";
	/**
	 * Status table name, written with brackets and a trailing space like tblName.
	 */
	private String statusTblName = "[raws_observe_data_status] ";
	//站点编号sql
	private static String sql_query_stations_code = "SELECT  [station_code] as stationCode,station_id  FROM station where station_type ='01'";
	/**
	 * Connection settings for the web service; only the first row returned is read.
	 */
	private static String sql_cimiss_call_cimissData = "select * from tbl_base_cimiss";
	/**
	 * Station code to station_id map, null until getStationCodes runs and replaced by a new map on
	 * each call.
	 */
	private static Map<String, Object> station_id_code_rel = null;
	//数据入库的时间值
	private String datetime = "";
	
	/**
	 * 获取数据库中所有站点编号
	 */
	public static Set<String> getStationCodes(){
		// Each row adds its trimmed code to the set and a code-to-id entry to the static map, so a
		// duplicate code keeps the id of its last row; a null column throws at toString.
		Set<String> rtnSet = new HashSet<String>();
		List<Map<String,Object>> maps = db.select(sql_query_stations_code);
		station_id_code_rel = new HashMap<String, Object>();
		for(Map<String, Object> m : maps){
			rtnSet.add(m.get("stationCode").toString().trim());
			station_id_code_rel.put(m.get("stationCode").toString().trim(), m.get("station_id").toString().trim());
		}
		return rtnSet;
	}
	
	/**
	 * 获取数据库中所有站点id
	 */
	public static Set<String> getStationIds(){
		// Runs the same query as getStationCodes but collects only ids and leaves the static map
		// untouched.
		Set<String> rtnSet = new HashSet<String>();
		List<Map<String,Object>> maps = db.select(sql_query_stations_code);
		for(Map<String, Object> m : maps){
			rtnSet.add(m.get("station_id").toString().trim());
		}
		return rtnSet;
	}
	
	/**
	 * 计算查询时间范围(世界时,前8小时到前7小时)
	 */
	private String[] getMaxRecordTime(){
		// The window runs from 8 to 7 hours before now in whole hours: at 14:35 local it becomes
		// hour 06 to hour 07, each with "0000" for minutes and seconds; the 8-hour offset carries
		// the world-time conversion named in the method comment.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH");
		timeParam[0] = sdf.format(DateUtils.getDate(DateUtils.getDateHourAdd(new Date(), -8), "yyyy-MM-dd HH:mm:ss")) + "0000";
		timeParam[1] = sdf.format(DateUtils.getDate(DateUtils.getDateHourAdd(new Date(), -7), "yyyy-MM-dd HH:mm:ss")) + "0000";
		return timeParam;
	}
	
	@Override
	public void parse(List<String> list) {
		log.info("开始采集国家站过去24小时缺漏数据");
		long start = System.currentTimeMillis();
		// This lookup also fills station_id_code_rel, which addData receives below.
		if(null == stationSet){
			stationSet = getStationCodes();
		}
		if(null == stationSet || stationSet.size() == 0) return;
		// t = -24 covers the hour 24 hours back and t = -1 the previous hour; the current hour is
		// not checked.
		for(int t = -24; t < 0; t++){
			//t小时前的整点时次
			String nodatatime = DateUtils.getDateHourAdd(new Date(), t).substring(0, 13) + ":00:00";
			// Selects stations with no row at nodatatime, the formatted hour being placed straight
			// into the SQL text.
			String nodataSql = "select station_id, station_code from station where station_type = '01' and station_id not in(SELECT  [station_id] as pk_id  FROM [dbo].[raws_observe_data] where observe_time = '" + nodatatime + "')";
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH");
			// Same 8-hour shift as getMaxRecordTime, moved t hours further back: at 14:35 with t =
			// -3, nodatatime is 11:00:00 and the range is [03,04) on the service clock, and a
			// returned 03:00 plus 8 gives 11:00 again.
			timeParam[0] = sdf.format(DateUtils.getDate(DateUtils.getDateHourAdd(new Date(), -8 + t), "yyyy-MM-dd HH:mm:ss")) + "0000";
			timeParam[1] = sdf.format(DateUtils.getDate(DateUtils.getDateHourAdd(new Date(), -7 + t), "yyyy-MM-dd HH:mm:ss")) + "0000";
			List<Map<String, Object>> nodatasta = db.select(nodataSql);
			log.info("国家站" + nodatatime + "时次执行有" + nodatasta.size() + "个站点需要补漏");
			
			String stationStr = "";
			// Joins codes as "a,b,c,"; the next line cuts the trailing comma when anything was
			// appended.
			for(int i = 0; i < nodatasta.size(); i++){
				stationStr += nodatasta.get(i).get("station_code") + ",";
			}
			if(stationStr.length() > 1) stationStr = stationStr.substring(0, stationStr.length() - 1);
			/**
			 * 查询cimiss链接信息
			 */
			log.info("查询cimiss链接信息");
			List<Map<String, Object>> cimiss = db.select(sql_cimiss_call_cimissData);
			List<Map<String, Object>> cimissData = new ArrayList<Map<String,Object>>();
			// The request is skipped when there is no connection row or when no station is missing
			// for this hour, since stationStr is then still the empty literal.
			if(null != cimiss && cimiss.size() != 0 && stationStr != ""){
				try{
					String params = "userId=" + cimiss.get(0).get("userId") + "&pwd=" + cimiss.get(0).get("userPwd") + "&interfaceId=getSurfEleByTimeRangeAndStaID" +
							"&elements=" + all + "&dataCode=SURF_CHN_MUL_HOR" +
					"&staIds=" + stationStr + "&timeRange=[" + timeParam[0] + "," + timeParam[1] + ")" + "&dataFormat=json";
					// Prints the parameters with the password masked.
					System.out.println("params===%%%%%%%%%%%%%%===" + params.replace("&pwd=" + cimiss.get(0).get("userPwd"), "&pwd=******"));
					// WebsUtil settings are static, so they are reset from the connection row
					// before every call.
					WebsUtil.wsdl = cimiss.get(0).get("wsdl") + "";
					WebsUtil.targetNamespace = cimiss.get(0).get("targetNamespace") + "";
					// A missing or non-numeric timeout throws here, and the catch below drops this
					// hour.
					WebsUtil.timeoutInMilliSeconds = Long.parseLong(cimiss.get(0).get("timeoutInMilliSeconds").toString());
				
					WebsUtil websUtil = new WebsUtil();
					String rstData = websUtil.getWsString("callAPI_to_serializedStr", params);
					// The brackets let JSONArray parse the single response object; each element's
					// returnCode is then checked against ReturnCode.SUCCESS.
					rstData = "[" + rstData + "]";
					System.out.println("rstData===%%%%cimiss数据%%%%%%%%%%===" + rstData);
					JSONArray jsonArr = JSONArray.fromObject(rstData);
					List<Map<String, Object>> ls = new ArrayList<Map<String, Object>>();
					Iterator<JSONObject> it = jsonArr.iterator();
					boolean status = true;
					while (it.hasNext()) {
						JSONObject json2 = it.next();
						Map<String, Object> map = parseJSON2Map(json2.toString());
						String returnCode = map.get("returnCode") + "";
						String returnMessage = map.get("returnMessage") + "";
						if(!returnCode.equals(ReturnCode.SUCCESS)){
							log.error("获取cimiss数据异常(returnCode:" + returnCode + ")：" + returnMessage);
							// Any failing element blocks use of the data, although every element
							// is still collected in ls.
							status = false;
						}
						ls.add(map);
					}
					if(status){
						// Records are taken from the DS array of the first element only.
						jsonArr = JSONArray.fromObject(ls.get(0).get("DS"));
						it = jsonArr.iterator();
						while (it.hasNext()) {
							JSONObject json2 = it.next();
							Map<String, Object> map = parseJSON2Map(json2.toString());
							// Service times are 8 hours behind observe_time, so each Datetime is
							// moved forward 8 hours; datetime ends up holding the value of the
							// last record.
							datetime = DateUtils.getDateHourAdd(DateUtils.getDate(map.get("Datetime") + "", "yyyy-MM-dd HH:mm:ss"), 8);
							map.put("Datetime", DateUtils.getDateHourAdd(DateUtils.getDate(map.get("Datetime") + "", "yyyy-MM-dd HH:mm:ss"), 8));
							cimissData.add(map);
						}
					}
					ls.clear(); it = null; jsonArr.clear();
				}catch (Exception e) {
					e.printStackTrace();
					System.out.println("获取cimiss数据异常");
					log.error("获取cimiss数据异常");
				}
			}
			cimiss.clear();
			/**
			 * 数据插入到库中
			 */
			if(cimissData.size() != 0){
				log.info("数据开始执行入库");
				try {
					// Storage failures are only logged, and the next hour is still processed.
					addData(cimissData, elements, elementsTable, tblName, statusElements, statusElementsTable, statusTblName, log, station_id_code_rel, 1);
				} catch (Exception e) {
					e.printStackTrace();
					log.error("国家站过去24小时地面资料数据入库失败");
				}
			}
			cimissData.clear();
			// Logged after every hour, so the time shown is cumulative since parse began, not per
			// hour.
			long end = System.currentTimeMillis();
			log.info("国家站过去24小时数据任务执行完成,总共耗时:" + (end - start) + "毫秒");
		}
	}
	
}
