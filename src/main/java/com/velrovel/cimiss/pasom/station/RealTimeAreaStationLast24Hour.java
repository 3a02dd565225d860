/*
 * Backfills hourly regional-station observations for the past 24 hours. On the first parse call it
 * loads the station codes. Then, for each hour from 24 hours ago to one hour ago, it finds the
 * stations with no raws_observe_data row at that hour. It requests their data from the CIMISS web
 * service in batches of 200 codes, shifts the returned times from UTC to Beijing time and passes
 * the records to addData. The timeParam array is shared state that is rewritten for each hour and
 * read when each request is built.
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
 * 区域站
 * 补采过去24小时内缺失的逐小时资料
 */
public class RealTimeAreaStationLast24Hour extends AbstractParser {
	private Log log = LogFactory.getLog(RealTimeAreaStationLast24Hour.class);
	
	/**
	 * Station codes are loaded on the first parse call and kept for later calls; the field is null
	 * until then.
	 */
	private Set<String> stationSet;
	/**
	 * Half-open UTC query window as yyyyMMddHHmmss strings, overwritten for every hour processed,
	 * so only the latest window is held.
	 */
	private String[] timeParam = new String[2];// {startTime,endTime}
	
	private String statusTblName = "[raws_observe_data_status] ";
	
	/**
	 * Element list sent to CIMISS: the observation values plus their Q_ quality codes, so one
	 * request returns both.
	 */
	private String all = "Station_Id_C,Datetime,WIN_D_Avg_2mi,WIN_S_Avg_2mi,WIN_D_Avg_10mi,WIN_S_Avg_10mi,WIN_D_S_Max,WIN_S_Max,"
								 + "WIN_S_Max_OTime,WIN_D_INST,WIN_S_INST,WIN_D_INST_Max,WIN_S_Inst_Max,WIN_S_INST_Max_OTime,"
								 + "PRE_1h,PRE_3h,PRE_6h,PRE_12h,PRE_24h,TEM,TEM_Max,TEM_Max_OTime,TEM_Min,TEM_Min_OTime,"
								 + "RHU,RHU_Min,RHU_Min_OTIME,VAP,DPT,PRS,PRS_Max,PRS_Max_OTime,PRS_Min,PRS_Min_OTime,"
								 + "GST,GST_Max,GST_Max_Otime,GST_Min,GST_Min_OTime,GST_5cm,GST_10cm,GST_15cm,GST_20cm,GST_40Cm,"
								 + "GST_80cm,GST_160cm,GST_320cm,PRS_Sea,CLO_Cov,CLO_Cov_Low,CLO_Height_LoM,CLO_Fome_Low,LGST,LGST_Max,"
								 + "LGST_Max_OTime,LGST_Min,LGST_Min_OTime,VIS,VIS_Min,VIS_Min_OTime,Q_EVP_Big,Q_WIN_D_Avg_2mi,"
								 + "Q_WIN_S_Avg_2mi,Q_WIN_D_Avg_10mi,Q_WIN_S_Avg_10mi,Q_WIN_D_S_Max,Q_WIN_S_Max,Q_WIN_S_Max_OTime,"
								 + "Q_WIN_D_INST,Q_WIN_S_INST,Q_WIN_D_INST_Max,Q_WIN_S_Inst_Max,Q_WIN_S_INST_Max_OTime,Q_PRE_1h,"
								 + "Q_TEM,Q_TEM_Max,Q_TEM_Max_OTime,Q_TEM_Min,Q_TEM_Min_OTime,Q_RHU_Min,Q_RHU_Min_OTIME,Q_VAP,Q_DPT,Q_VIS,"
								 + "Q_VIS_Min,Q_VIS_Min_OTime,Q_WEP_Now";
	/**
	 * Source element names for addData, listed in the same order as the target columns in
	 * elementsTable, e.g. Station_Id_C with station_id, Datetime with observe_time and PRE_1h with
	 * Precipitation.
	 */
	private String elements = "Station_Id_C,Datetime,WIN_D_Avg_2mi,WIN_S_Avg_2mi,WIN_D_Avg_10mi,WIN_S_Avg_10mi,WIN_D_S_Max,WIN_S_Max,"
								 + "WIN_S_Max_OTime,WIN_D_INST,WIN_S_INST,WIN_D_INST_Max,WIN_S_Inst_Max,WIN_S_INST_Max_OTime,"
								 + "PRE_1h,PRE_3h,PRE_6h,PRE_12h,PRE_24h,TEM,TEM_Max,TEM_Max_OTime,TEM_Min,TEM_Min_OTime,"
								 + "RHU,RHU_Min,RHU_Min_OTIME,VAP,DPT,PRS,PRS_Max,PRS_Max_OTime,PRS_Min,PRS_Min_OTime,"
								 + "GST,GST_Max,GST_Max_Otime,GST_Min,GST_Min_OTime,GST_5cm,GST_10cm,GST_15cm,GST_20cm,GST_40Cm,"
								 + "GST_80cm,GST_160cm,GST_320cm,PRS_Sea,CLO_Cov,CLO_Cov_Low,CLO_Height_LoM,CLO_Fome_Low,LGST,LGST_Max,"
								 + "LGST_Max_OTime,LGST_Min,LGST_Min_OTime,VIS,VIS_Min,VIS_Min_OTime,Q_EVP_Big";
	
	private String elementsTable = "station_id,observe_time,WindDirect,WindVelocity,WindDirect10,WindVelocity10,MaxWindD,MaxWindV,"
									+ "TimeMaxWind,InstantWindD,InstantWindV,ExMaxWindD,ExMaxWindV,TimeExMaxWind,Precipitation,"
									+ "Precipitation3,Precipitation6,Precipitation12,Precipitation24,DryBulTemp,MaxTemp,TimeMaxTemp,"
									+ "MinTemp,TimeMinTemp,RelHumidity,MinRelHumidity,TimeMinRelH,VapourPress,DewTemp,StationPress,"
									+ "MaxPSta,TimeMaxPSta,MinPSta,TimeMinPSta,SurfaceTemp,SurfaceMaxTemp,TimeSurMaxTemp,SurfaceMinTemp,"
									+ "TimeSurMinTemp,Temp5cm,Temp10cm,Temp15cm,Temp20cm,Temp40cm,Temp80cm,Temp160cm,Temp320cm,"
									+ "SeaLevelPress,CloudAmount,LowCloudAmount,CloudHeight,CloudShape,GrassSurTemp,GrassSurMaxTemp,"
									+ "TimeGrassSurMaxTemp,GrassSurMinTemp,TimeGrassSurMinTemp,Visibility,MinVisibility,TimeMinVisibility,"
									+ "EvagaugeAmount";
	
	//数据对应的状态
	private String statusElements = "Q_WIN_D_Avg_2mi,"
									+ "Q_WIN_S_Avg_2mi,Q_WIN_D_Avg_10mi,Q_WIN_S_Avg_10mi,Q_WIN_D_S_Max,Q_WIN_S_Max,Q_WIN_S_Max_OTime,"
									+ "Q_WIN_D_INST,Q_WIN_S_INST,Q_WIN_D_INST_Max,Q_WIN_S_Inst_Max,Q_WIN_S_INST_Max_OTime,Q_PRE_1h,"
									+ "Q_TEM,Q_TEM_Max,Q_TEM_Max_OTime,Q_TEM_Min,Q_TEM_Min_OTime,Q_RHU_Min,Q_RHU_Min_OTIME,Q_VAP,Q_DPT,Q_VIS,"
									+ "Q_VIS_Min,Q_VIS_Min_OTime,Q_WEP_Now";
	/**
	 * Status columns in the same order as statusElements, e.g. Q_WIN_D_Avg_2mi with WindDirect and
	 * Q_WEP_Now with SYNOP.
	 */
	private String statusElementsTable = "WindDirect,WindVelocity,WindDirect10,WindVelocity10,MaxWindD,MaxWindV,"
									+ "TimeMaxWind,InstantWindD,InstantWindV,ExMaxWindD,ExMaxWindV,TimeExMaxWind,Precipitation,"
									+ "DryBulTemp,MaxTemp,TimeMaxTemp,MinTemp,TimeMinTemp,MinRelHumidity,TimeMinRelH,VapourPress,DewTemp,Visibility,"
									+ "MinVisibility,TimeMinVisibility,SYNOP";
	
	private String tblName = "[raws_observe_data] ";
	
    /** 用于存放获取区域站编码的sql*/
    private static String sql_query_stations = "SELECT  [station_code] as stationCode,station_id  FROM station where station_type ='03'";
    /**
     * Configuration table supplying userId, userPwd, wsdl, targetNamespace and
     * timeoutInMilliseconds; only its first row is read.
     */
    private static String sql_cimiss_call_cimissData = "select * from tbl_base_cimiss";
    
    private String datetime = "";
    
    /**
     * Maps each trimmed station code to its station_id; it is rebuilt by getStationCodes and
     * passed to addData.
     */
    private static Map<String, Object> station_id_code_rel = null;
    
    /**
     * 获取区站编号
     * 
     * @return
     */
    public static Set<String> getStationCodes() {
    	Set<String> rtnSet = new HashSet<String>();
    	// The map is replaced rather than cleared, so it reflects only the current station table.
    	// A repeated code keeps the last row's station_id, while the set holds that code once.
    	station_id_code_rel = new HashMap<String, Object>();
    	List<Map<String, Object>> maps = db.select(sql_query_stations);
    	for (Map<String, Object> m : maps) {
    		rtnSet.add(m.get("stationCode").toString().trim());
    		station_id_code_rel.put(m.get("stationCode").toString().trim(), 
    				m.get("station_id").toString().trim());
    	}
		return rtnSet;
    	
    }
    
    /**
     * 获取一小时的查询时间区间
     * 
     * @return
     */
    @SuppressWarnings("static-access")
	private String[] getMaxRecordTime() {
		// Computes the one-hour UTC window ending seven hours before now; e.g. at local 14:30 the
		// start ends in 060000 and the end in 070000. The window is written into the shared
		// timeParam, and that same array is returned.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH");
		// 以世界时表示（北京时间减8小时），区间为[当前-8小时, 当前-7小时)
		timeParam[0] = sdf.format(DateUtils.getDate(DateUtils.getDateHourAdd(new Date(), -8), "yyyy-MM-dd HH:mm:ss")) + "0000";
		timeParam[1] = sdf.format(DateUtils.getDate(DateUtils.getDateHourAdd(new Date(), -7), "yyyy-MM-dd HH:mm:ss")) + "0000";
		return timeParam;
	}
	
	@Override
	public void parse(List<String> list) {
		log.info("开始采集区域站数据");
		long start = System.currentTimeMillis();
		// 如果区站编号为空，获取所有区站编号
		if(stationSet==null){
			stationSet = getStationCodes();
		}
		// 如果仍然为空，return
		if(stationSet==null || stationSet.size()==0){
			return;
		}
		
		// t runs from -24 to -1, so 24 hours are checked, oldest first; the current hour is not
		// included.
		for (int t = -24; t < 0; t++) {
			// Truncates local time now+t to the whole hour, the form compared against observe_time
			// when looking for missing rows.
			String nodatatime = DateUtils.getDateHourAdd(new Date(), t).substring(0, 13) + ":00:00";
			String nodataSql = "select station_id, station_code from station where station_type = '03' "
					+ "and station_id not in(SELECT  [station_id] as pk_id  FROM [dbo].[raws_observe_data] where observe_time = '"
					+ nodatatime + "')";
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH");
			// UTC window for the same hour, eight hours earlier than local time and one hour long;
			// e.g. t = -3 at local 14:30 targets local 11:00, so the window runs from 03 to 04
			// UTC.
			timeParam[0] = sdf.format(DateUtils.getDate(DateUtils.getDateHourAdd(
					new Date(), -8 + t),
					"yyyy-MM-dd HH:mm:ss"))
					+ "0000";
			timeParam[1] = sdf.format(DateUtils.getDate(DateUtils.getDateHourAdd(
					new Date(), -7 + t),
					"yyyy-MM-dd HH:mm:ss"))
					+ "0000";

			List<Map<String, Object>> nodatasta = null;
			try {
				// A failed query leaves nodatasta null, and the hour is skipped after logging.
				nodatasta = db.select(nodataSql);
			} catch (Exception e) {
				e.printStackTrace();
				log.info("查询区域站点出错");
			}
			log.info("区域站本次执行有" + timeParam[0] + timeParam[1] + (nodatasta == null ? 0 : nodatasta.size()) + "个站点需要入库");
			if (nodatasta != null && nodatasta.size() > 0) {
				// The batch count is the ceiling of count/200; e.g. 450 stations give 2 + 1 = 3
				// batches, covering indexes 0–199, 200–399 and 400–449.
				int size = nodatasta.size() / 200;
				if (nodatasta.size() % 200 > 0) {
					size = size + 1;
				}
				String[] stasize = new String[size];
				for (int k = 0; k < stasize.length; k++) {
					String stationStr = "";
					if (k == 0) {
						// This branch walks the same range the general branch would cover with k =
						// 0.
						for (int y = 0; y < 200 && y < nodatasta.size(); y++) {
							stationStr = stationStr
									+ nodatasta.get(y).get("station_code")
									+ ",";
						}
					} else {
						for (int y = k * 200; y < k * 200 + 200 && y < nodatasta.size(); y++) {
							stationStr = stationStr
									+ nodatasta.get(y).get("station_code")
									+ ",";
						}
					}
					// Drops the trailing comma so staIds is a plain comma-separated list.
					if (stationStr.length() > 1) {
						stationStr = stationStr.substring(0, stationStr.length() - 1);
					}
					log.info("查询cimiss的数据");

					List<Map<String, Object>> ls;
					// Credentials and endpoint settings are re-read for every batch.
					List<Map<String, Object>> cimiss = db.select(sql_cimiss_call_cimissData);

					List<Map<String, Object>> cimissData = new ArrayList<Map<String, Object>>();
					// With no configuration row the service call is skipped, cimissData stays
					// empty and nothing is stored for this batch.
					if (cimiss != null && cimiss.size() != 0
							&& stationStr != "") {
						try {
							// 获取cimiss数据
							String params = "userId="
									+ cimiss.get(0).get("userId") + "&pwd="
									+ cimiss.get(0).get("userPwd")
									+ "&interfaceId=getSurfEleByTimeRangeAndStaID"
									+ "&elements=" + all + "&dataCode=SURF_CHN_MUL_HOR"
									+ "&staIds=" + stationStr  + "&timeRange=["
									+ timeParam[0] + "," + timeParam[1] + ")"
									+ "&dataFormat=json";

							// The password is masked before the request parameters are logged.
							log.info("params===%%%%%%%%%%%%%%===" + params.replace("&pwd=" + cimiss.get(0).get("userPwd"), "&pwd=******"));

							// The WebsUtil settings are static fields, so they are set before the
							// instance is created and apply to every WebsUtil user.
							WebsUtil.wsdl = cimiss.get(0).get("wsdl") + "";
							WebsUtil.targetNamespace = cimiss.get(0)
									.get("targetNamespace") + "";
							WebsUtil.timeoutInMilliSeconds = Long.parseLong(cimiss
									.get(0).get("timeoutInMilliSeconds").toString());
							WebsUtil websUtil = new WebsUtil();
							String rstData = websUtil.getWsString(
									"callAPI_to_serializedStr", params);

							// Wrapping the response in brackets lets a single JSON object be
							// parsed as a one-element array.
							rstData = "[" + rstData + "]";
							log.info("rstData===%%%%cimiss数据%%%%%%%%%%===" + rstData);
							JSONArray jsonArr = JSONArray.fromObject(rstData);
							Iterator<JSONObject> it = jsonArr.iterator();
							JSONObject json2;
							Map<String, Object> map;
							String returnCode,returnMessage;
							ls = new ArrayList<Map<String, Object>>();
							// Any element with a non-success returnCode sets status to false, and
							// the whole batch is dropped. Every element is still collected and its
							// failure logged.
							boolean status = true;
							while (it.hasNext()) {
								json2 = it.next();
								map = parseJSON2Map(json2.toString());
								returnCode = map.get("returnCode") + "";
								returnMessage = map.get("returnMessage") + "";
								if (!returnCode.equals(ReturnCode.SUCCESS)) {
									log.info("获取cimiss数据异常(returnCode:" + returnCode + ")：" + returnMessage);
									status = false;
								} 
								ls.add(map);
							}
							
							// 拼接数据
							if (status) {
								// Only the DS records of the first response element are used.
								jsonArr = JSONArray.fromObject(ls.get(0).get("DS"));
								it = jsonArr.iterator();
								while (it.hasNext()) {
									json2 = it.next();
									map = parseJSON2Map(json2.toString());
									// CIMISS times are UTC; adding eight hours stores them in
									// Beijing time to match observe_time, e.g. hour 03 becomes
									// hour 11.
									datetime = DateUtils.getDateHourAdd(DateUtils.getDate(map.get("Datetime") + "", "yyyy-MM-dd HH:mm:ss"), 8);
									map.put("Datetime", DateUtils.getDateHourAdd(DateUtils.getDate(map.get("Datetime") + "", "yyyy-MM-dd HH:mm:ss"), 8));
									cimissData.add(map);
								}
							}
							ls.clear();
							it = null;
							jsonArr.clear();
						} catch (Exception e) {
							e.printStackTrace();
							log.error("获取cimiss数据为空");
							
						}
				
					}
					cimiss.clear();
					log.info("cimissData===%%%%%%%%%%%%%%===" + cimissData.size());
					// cimiss数据返回有数据，循环拼接SQL，有数据但拼接异常，遇异常不执行数据入库
					if (cimissData.size() != 0) {
						log.info("数据执行入库");
						// The value and status mappings and mode 2 are passed through to addData.
						// A failure is logged, and the loop continues with the next batch.
						try {
							// 入库
							addData(cimissData, elements, elementsTable, tblName, statusElements , statusElementsTable, statusTblName, log,
									station_id_code_rel, 2);
						} catch (Exception e) {
							e.printStackTrace();
							log.error("一小时地面资料数据入库失败");
							
						}
					}
						
					cimissData.clear();
					long end = System.currentTimeMillis();
					// Elapsed time is counted from the start of parse, so each batch logs the
					// cumulative duration.
					log.info("任务执行完成,总共耗时:" + (end - start) + "毫秒");
				}
			}
		}
	}

}
