/*
 * Fetches one hour of hourly surface observations for national stations (station_type '01') from
 * the CIMISS web service and passes them to the inherited addData for storage. parse first loads
 * and caches the station codes, which also fills the static code-to-id map that insertion relies
 * on. It then picks only the stations that have no row in raws_observe_data for the current hour.
 * Connection settings and credentials come from the first row of tbl_base_cimiss and are copied
 * into WebsUtil's static fields before the call. The JSON reply is checked for a success code,
 * each record's Datetime is shifted forward 8 hours, and the records are written to the
 * observation and status tables.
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
 * 国家基本气象站数据对接表接口
 * @ClassName: RealTimeNationStation
 * @Description: 采集cimiss国家站实时数据并入库
 */
public class RealTimeNationStation extends AbstractParser{

	private Log log = LogFactory.getLog(RealTimeNationStation.class);
	private Set<String> stationSet;
	
	/**
	 * Filled by getMaxRecordTime with the start and end of the request window in yyyyMMddHHmmss
	 * form, then read by parse when it builds the request.
	 */
	private String[] timeParam = new String[2];
	
	/**
	 * The element list sent to the service is elements followed by the quality fields in
	 * statusElements, so one reply supplies both insert column sets.
	 */
	private String all = "Station_Id_C,Datetime,WIN_D_Avg_2mi,WIN_S_Avg_2mi,WIN_D_Avg_10mi,WIN_S_Avg_10mi,WIN_D_S_Max,WIN_S_Max,WIN_S_Max_OTime,WIN_D_INST,WIN_S_INST,WIN_D_INST_Max,WIN_S_Inst_Max,WIN_S_INST_Max_OTime,PRE_1h,PRE_3h,PRE_6h,PRE_12h,PRE_24h,TEM,TEM_Max,TEM_Max_OTime,TEM_Min,TEM_Min_OTime,RHU,RHU_Min,RHU_Min_OTIME,VAP,DPT,PRS,PRS_Max,PRS_Max_OTime,PRS_Min,PRS_Min_OTime,GST,GST_Max,GST_Max_Otime,GST_Min,GST_Min_OTime,GST_5cm,GST_10cm,GST_15cm,GST_20cm,GST_40Cm,GST_80cm,GST_160cm,GST_320cm,PRS_Sea,CLO_Cov,CLO_Cov_Low,CLO_Height_LoM,CLO_Fome_Low,LGST,LGST_Max,LGST_Max_OTime,LGST_Min,LGST_Min_OTime,VIS,VIS_Min,VIS_Min_OTime,Q_EVP_Big,Q_WIN_D_Avg_2mi,Q_WIN_S_Avg_2mi,Q_WIN_D_Avg_10mi,Q_WIN_S_Avg_10mi,Q_WIN_D_S_Max,Q_WIN_S_Max,Q_WIN_S_Max_OTime,Q_WIN_D_INST,Q_WIN_S_INST,Q_WIN_D_INST_Max,Q_WIN_S_Inst_Max,Q_WIN_S_INST_Max_OTime,Q_PRE_1h,Q_TEM,Q_TEM_Max,Q_TEM_Max_OTime,Q_TEM_Min,Q_TEM_Min_OTime,Q_RHU_Min,Q_RHU_Min_OTIME,Q_VAP,Q_DPT,Q_VIS,Q_VIS_Min,Q_VIS_Min_OTime,Q_WEP_Now";
	
	/**
	 * Fields for the main table, paired by position with elementsTable, so the two lists must be
	 * edited together.
	 */
	private String elements = "Station_Id_C,Datetime,WIN_D_Avg_2mi,WIN_S_Avg_2mi,WIN_D_Avg_10mi,WIN_S_Avg_10mi,WIN_D_S_Max,WIN_S_Max,WIN_S_Max_OTime,WIN_D_INST,WIN_S_INST,WIN_D_INST_Max,WIN_S_Inst_Max,WIN_S_INST_Max_OTime,PRE_1h,PRE_3h,PRE_6h,PRE_12h,PRE_24h,TEM,TEM_Max,TEM_Max_OTime,TEM_Min,TEM_Min_OTime,RHU,RHU_Min,RHU_Min_OTIME,VAP,DPT,PRS,PRS_Max,PRS_Max_OTime,PRS_Min,PRS_Min_OTime,GST,GST_Max,GST_Max_Otime,GST_Min,GST_Min_OTime,GST_5cm,GST_10cm,GST_15cm,GST_20cm,GST_40Cm,GST_80cm,GST_160cm,GST_320cm,PRS_Sea,CLO_Cov,CLO_Cov_Low,CLO_Height_LoM,CLO_Fome_Low,LGST,LGST_Max,LGST_Max_OTime,LGST_Min,LGST_Min_OTime,VIS,VIS_Min,VIS_Min_OTime,Q_EVP_Big";
	
	private String elementsTable = "station_id,observe_time,WindDirect,WindVelocity,WindDirect10,WindVelocity10,MaxWindD,MaxWindV,TimeMaxWind,InstantWindD,InstantWindV,ExMaxWindD,ExMaxWindV,TimeExMaxWind,Precipitation,Precipitation3,Precipitation6,Precipitation12,Precipitation24,DryBulTemp,MaxTemp,TimeMaxTemp,MinTemp,TimeMinTemp,RelHumidity,MinRelHumidity,TimeMinRelH,VapourPress,DewTemp,StationPress,MaxPSta,TimeMaxPSta,MinPSta,TimeMinPSta,SurfaceTemp,SurfaceMaxTemp,TimeSurMaxTemp,SurfaceMinTemp,TimeSurMinTemp,Temp5cm,Temp10cm,Temp15cm,Temp20cm,Temp40cm,Temp80cm,Temp160cm,Temp320cm,SeaLevelPress,CloudAmount,LowCloudAmount,CloudHeight,CloudShape,GrassSurTemp,GrassSurMaxTemp,TimeGrassSurMaxTemp,GrassSurMinTemp,TimeGrassSurMinTemp,Visibility,MinVisibility,TimeMinVisibility,EvagaugeAmount";
	
	/**
	 * Quality fields, paired by position with statusElementsTable; the last one, Q_WEP_Now, lines
	 * up with the SYNOP column.
	 */
	private String statusElements = "Q_WIN_D_Avg_2mi,Q_WIN_S_Avg_2mi,Q_WIN_D_Avg_10mi,Q_WIN_S_Avg_10mi,Q_WIN_D_S_Max,Q_WIN_S_Max,Q_WIN_S_Max_OTime,Q_WIN_D_INST,Q_WIN_S_INST,Q_WIN_D_INST_Max,Q_WIN_S_Inst_Max,Q_WIN_S_INST_Max_OTime,Q_PRE_1h,Q_TEM,Q_TEM_Max,Q_TEM_Max_OTime,Q_TEM_Min,Q_TEM_Min_OTime,Q_RHU_Min,Q_RHU_Min_OTIME,Q_VAP,Q_DPT,Q_VIS,Q_VIS_Min,Q_VIS_Min_OTime,Q_WEP_Now";
	
	private String statusElementsTable = "WindDirect,WindVelocity,WindDirect10,WindVelocity10,MaxWindD,MaxWindV,TimeMaxWind,InstantWindD,InstantWindV,ExMaxWindD,ExMaxWindV,TimeExMaxWind,Precipitation,DryBulTemp,MaxTemp,TimeMaxTemp,MinTemp,TimeMinTemp,MinRelHumidity,TimeMinRelH,VapourPress,DewTemp,Visibility,MinVisibility,TimeMinVisibility,SYNOP";
	
	/**
	 * Table names keep their brackets and a trailing space as they are handed to addData.
	 */
	private String tblName = "[raws_observe_data] ";
	private String statusTblName = "[raws_observe_data_status] ";
	
	//查询国家站站点编码
	private static String sql_query_stations_code = "SELECT  [station_code] as stationCode,station_id  FROM station where station_type ='01'";
	private static String sql_cimiss_call_cimissData = "select * from tbl_base_cimiss";
	/**
	 * Maps station code to station id. It is static, rebuilt only by getStationCodes and passed to
	 * addData, so it stays null until that method has run.
	 */
	private static Map<String,Object> station_id_code_rel = null;
	/**
	 * 查询数据库中的国家级站点编码，并记录站点编码与站点id的对应关系
	 */
	public static Set<String> getStationCodes(){
		Set<String> rtnSet = new HashSet<String>();
		List<Map<String, Object>> maps = db.select(sql_query_stations_code);
		// A fresh map replaces the shared one on each call, and a code that appears twice keeps
		// the station_id of its last row.
		station_id_code_rel = new HashMap<String,Object>();
		for(Map<String,Object> m : maps){
			// Codes are trimmed before they become set elements and map keys, so padded values
			// from the station table still match.
			rtnSet.add(m.get("stationCode").toString().trim());
			station_id_code_rel.put(m.get("stationCode").toString().trim(),m.get("station_id").toString().trim());
		}
		return rtnSet;
	}
	
	/**
	 * 查询数据库中的国家级站点id
	 */
	public static Set<String> getStationIds(){
		Set<String> rtnSet = new HashSet<String>();
		// Runs the same query as getStationCodes but collects only ids and leaves
		// station_id_code_rel untouched.
		List<Map<String, Object>> maps = db.select(sql_query_stations_code);
		for(Map<String,Object> m : maps){
			rtnSet.add(m.get("station_id").toString().trim());
		}
		return rtnSet;
	}
	private String datetime = "";
	/**
	 * 计算时间并赋值
	 * @Description 取当前时间减8小时到减7小时的整点时间范围
	 */
	private String[] getMaxRecordTime()	{
		// Both bounds are cut to the hour and padded with 0000 for minutes and seconds. At 14:35
		// the window runs from hour 06 to hour 07, and because the request writes it as
		// [start,end), only the hour-06 record is asked for.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH");
		timeParam[0] = sdf.format(DateUtils.getDate(DateUtils.getDateHourAdd(new Date(), -8), "yyyy-MM-dd HH:mm:ss"))+"0000";
		timeParam[1] = sdf.format(DateUtils.getDate(DateUtils.getDateHourAdd(new Date(), -7), "yyyy-MM-dd HH:mm:ss"))+"0000";
		return timeParam;
	}
	
	@Override
	public void parse(List<String> list) {
		log.info("开始采集日数据");
		long start = System.currentTimeMillis();
		// Codes are loaded once per instance, and this load also fills station_id_code_rel, which
		// addData needs later.
		if(stationSet==null){
			stationSet = getStationCodes();
		}
		// With no national stations there is nothing to request, so the run ends before the timing
		// log.
		if (stationSet==null || stationSet.size()==0) {
			return;
		}
		getMaxRecordTime();//计算本次获取的数据时间
		String nodatatime = DateUtils.getCurrentDate("yyyy-MM-dd HH")+":00:00";//待采集的时间
		//通过sql查询出待执行的站点 返回站点查询的id和国家站点code
		String nodataSql = "select station_id,station_code from station where station_type = '01' and station_id not in(SELECT  [station_id] as pk_id  FROM [dbo].[raws_observe_data] where observe_time = '"+nodatatime+"')";
		List<Map<String, Object>> nodatasta = db.select(nodataSql);
		log.info("国家站本次执行有"+nodatasta.size()+"个站点需要入库");
		String stationStr = "";
		// Codes are joined with commas and the trailing comma is then cut, so two stations give
		// "A,B"; an empty result leaves stationStr empty and the service call is skipped.
		for(int i=0;i<nodatasta.size();i++){
			stationStr+=nodatasta.get(i).get("station_code")+",";
		}
		if(stationStr.length()>1){
			stationStr =  stationStr.substring(0,stationStr.length()-1);
		}
		log.info("查询cimiss信息数据");
		// Only the first row of tbl_base_cimiss is used, for credentials, wsdl, namespace and
		// timeout.
		List<Map<String,Object>> cimiss = db.select(sql_cimiss_call_cimissData);
		List<Map<String,Object>> cimissData =new ArrayList<Map<String,Object>>();
		//执行cimiss的接口读取国家站数据
		if(!(cimiss==null || cimiss.size()==0) && !(stationStr =="")){
			try {
				String params = "userId="+cimiss.get(0).get("userId")+"&pwd="+cimiss.get(0).get("userPwd")+"&interfaceId=getSurfEleByTimeRangeAndStaID&elements="+all+"&dataCode=SURF_CHN_MUL_HOR&staIds="+stationStr+"&timeRange=["+timeParam[0]+","+timeParam[1]+")&dataFormat=json";
				//输出时隐藏密码
				String maskedParams = "userId="+cimiss.get(0).get("userId")+"&pwd=******&interfaceId=getSurfEleByTimeRangeAndStaID&elements="+all+"&dataCode=SURF_CHN_MUL_HOR&staIds="+stationStr+"&timeRange=["+timeParam[0]+","+timeParam[1]+")&dataFormat=json";
				// The masked copy is printed in place of params so the password does not reach
				// standard output.
				System.out.println("params===%%%%%%%%%%%%%%==="+maskedParams);
				// WebsUtil's settings are static fields, so they must be assigned before
				// getWsString is called.
				WebsUtil.wsdl = cimiss.get(0).get("wsdl")+"";
				WebsUtil.targetNamespace = cimiss.get(0).get("targetNamespace")+"";
				// A missing or non-numeric timeout throws here, and the catch below logs it and
				// leaves cimissData empty.
				WebsUtil.timeoutInMilliSeconds = Long.parseLong(cimiss.get(0).get("timeoutInMilliSeconds").toString());
				
				WebsUtil websUtil = new WebsUtil();
				String rstData = websUtil.getWsString("callAPI_to_serializedStr",params);
				// The reply is wrapped in brackets so a single JSON object parses as a one-element
				// array.
				rstData = "["+rstData+"]" ;
				System.out.println("rstData===%%%%cimiss数据%%%%%%%%%%==="+rstData);
				JSONArray jsonArr = JSONArray.fromObject(rstData); 
				List<Map<String,Object>> ls =new ArrayList<Map<String,Object>>();
				Iterator<JSONObject> it = jsonArr.iterator();
				boolean status = true;
				while(it.hasNext()){
					JSONObject json2 = it.next();
					Map<String,Object> map = parseJSON2Map(json2.toString());
					String returnCode = map.get("returnCode")+"";
					String returnMessage = map.get("returnMessage")+"";
					// Any element with a non-success code clears status, and then no records are
					// parsed at all.
					if(!returnCode.equals(ReturnCode.SUCCESS)){
						log.error("获取cimiss数据异常(returnCode:"+returnCode+")："+returnMessage);
						status = false;
					}
					ls.add(map);
				}
				//解析数据
				if(status){
					// Only the DS array of the first element is read.
					jsonArr = JSONArray.fromObject(ls.get(0).get("DS"));
					it = jsonArr.iterator();
					while(it.hasNext()){
						JSONObject json2 = it.next();
						Map<String,Object> map = parseJSON2Map(json2.toString());
						//处理时间，要把日期加8小时
						datetime = DateUtils.getDateHourAdd(DateUtils.getDate((map.get("Datetime")+""), "yyyy-MM-dd HH:mm:ss"),8);
						map.put("Datetime",DateUtils.getDateHourAdd(DateUtils.getDate((map.get("Datetime")+""), "yyyy-MM-dd HH:mm:ss"),8));
						cimissData.add(map);
					}
				}
				ls.clear();ls = null;
				jsonArr.clear();jsonArr = null;
			} catch (Exception e) {
				e.printStackTrace();
				log.error("获取cimiss数据异常");
			}
		}
		cimiss.clear();cimiss = null;
		//数据入库
		if(!(cimissData.size()==0)){
			log.info("数据执行入库");
			try {
				this.addData(cimissData, elements, elementsTable, tblName, statusElements, statusElementsTable, statusTblName,
						log, station_id_code_rel, 1);
			} catch (Exception e) {
				e.printStackTrace();
				log.error("一小时地面资料数据入库失败");
			}
		}
		cimissData.clear();
		cimissData = null;
		
		long end = System.currentTimeMillis();
		
		log.info("任务执行完成,总共耗时:" + (end - start) + "毫秒");
	}
}
