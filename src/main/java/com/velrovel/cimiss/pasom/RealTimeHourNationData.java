/*
 * Pulls one hour of surface observations for the stations in the station table from a remote web
 * service and stores them, then records which stations sent nothing. parse loads the station codes
 * once, which also fills the static code-to-id map, and computes the hour range into timeParam. It
 * then reads credentials and endpoint settings from the first row of tbl_base_cimiss, calls
 * WebsUtil and shifts each returned Datetime. It hands the rows to the inherited addData and
 * finally calls stationNotDataRecord. timeParam must be filled before stationNotDataRecord runs,
 * because its insert embeds the range text.
 */
package com.velrovel.cimiss.pasom;

import com.alibaba.druid.pool.DruidDataSource;
import com.hifly.db.Db;
import com.velrovel.AbstractParser;
import com.velrovel.cimiss.WebsUtil;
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

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 实时每小时全国资料内容获取
 */
public class RealTimeHourNationData extends AbstractParser{
	private Log log = LogFactory.getLog(RealTimeHourNationData.class);
	
	/**
	 * Station codes cached for the life of the instance; parse loads it only while null, so later
	 * changes to the station table are not seen by this instance.
	 */
	private Set<String> stationSet;
	
	/**
	 * Start and end of the queried hour as yyyyMMddHHmmss strings, written by getMaxRecordTime and
	 * read by both the request and the missing-station insert.
	 */
	private String timeParam[] = new String[2];
	
	/**
	 * Requested field list: exactly elements followed by statusElements, so one call returns both
	 * the values and their quality flags.
	 */
	private  String all = "Station_Id_C,Datetime,WIN_D_Avg_2mi,WIN_S_Avg_2mi,WIN_D_Avg_10mi,WIN_S_Avg_10mi,WIN_D_S_Max,WIN_S_Max,WIN_S_Max_OTime,WIN_D_INST,WIN_S_INST,WIN_D_INST_Max,WIN_S_Inst_Max,WIN_S_INST_Max_OTime,PRE_1h,PRE_3h,PRE_6h,PRE_12h,PRE_24h,TEM,TEM_Max,TEM_Max_OTime,TEM_Min,TEM_Min_OTime,RHU,RHU_Min,RHU_Min_OTIME,VAP,DPT,PRS,PRS_Max,PRS_Max_OTime,PRS_Min,PRS_Min_OTime,GST,GST_Max,GST_Max_Otime,GST_Min,GST_Min_OTime,GST_5cm,GST_10cm,GST_15cm,GST_20cm,GST_40Cm,GST_80cm,GST_160cm,GST_320cm,PRS_Sea,CLO_Cov,CLO_Cov_Low,CLO_Height_LoM,CLO_Fome_Low,LGST,LGST_Max,LGST_Max_OTime,LGST_Min,LGST_Min_OTime,VIS,VIS_Min,VIS_Min_OTime,Q_EVP_Big,Q_WIN_D_Avg_2mi,Q_WIN_S_Avg_2mi,Q_WIN_D_Avg_10mi,Q_WIN_S_Avg_10mi,Q_WIN_D_S_Max,Q_WIN_S_Max,Q_WIN_S_Max_OTime,Q_WIN_D_INST,Q_WIN_S_INST,Q_WIN_D_INST_Max,Q_WIN_S_Inst_Max,Q_WIN_S_INST_Max_OTime,Q_PRE_1h,Q_TEM,Q_TEM_Max,Q_TEM_Max_OTime,Q_TEM_Min,Q_TEM_Min_OTime,Q_RHU_Min,Q_RHU_Min_OTIME,Q_VAP,Q_DPT,Q_VIS,Q_VIS_Min,Q_VIS_Min_OTime,Q_WEP_Now";
	/**
	 * Service fields for the main table, in the same order as the columns in elementsTable, which
	 * addData receives alongside it.
	 */
	private String elements = "Station_Id_C,Datetime,WIN_D_Avg_2mi,WIN_S_Avg_2mi,WIN_D_Avg_10mi,WIN_S_Avg_10mi,WIN_D_S_Max,WIN_S_Max,WIN_S_Max_OTime,WIN_D_INST,WIN_S_INST,WIN_D_INST_Max,WIN_S_Inst_Max,WIN_S_INST_Max_OTime,PRE_1h,PRE_3h,PRE_6h,PRE_12h,PRE_24h,TEM,TEM_Max,TEM_Max_OTime,TEM_Min,TEM_Min_OTime,RHU,RHU_Min,RHU_Min_OTIME,VAP,DPT,PRS,PRS_Max,PRS_Max_OTime,PRS_Min,PRS_Min_OTime,GST,GST_Max,GST_Max_Otime,GST_Min,GST_Min_OTime,GST_5cm,GST_10cm,GST_15cm,GST_20cm,GST_40Cm,GST_80cm,GST_160cm,GST_320cm,PRS_Sea,CLO_Cov,CLO_Cov_Low,CLO_Height_LoM,CLO_Fome_Low,LGST,LGST_Max,LGST_Max_OTime,LGST_Min,LGST_Min_OTime,VIS,VIS_Min,VIS_Min_OTime,Q_EVP_Big";
	 
	private String elementsTable = "station_id,observe_time,WindDirect,WindVelocity,WindDirect10,WindVelocity10,"
			+ "MaxWindD,MaxWindV,TimeMaxWind,InstantWindD,InstantWindV,"
			+ "ExMaxWindD,ExMaxWindV,TimeExMaxWind,Precipitation,Precipitation3,"
			+ "Precipitation6,Precipitation12,Precipitation24,DryBulTemp,MaxTemp,"
			+ "TimeMaxTemp,MinTemp,TimeMinTemp,RelHumidity,MinRelHumidity,"
			+ "TimeMinRelH,VapourPress,DewTemp,StationPress,MaxPSta,"
			+ "TimeMaxPSta,MinPSta,TimeMinPSta,SurfaceTemp,SurfaceMaxTemp,"
			+ "TimeSurMaxTemp,SurfaceMinTemp,TimeSurMinTemp,Temp5cm,Temp10cm,"
			+ "Temp15cm,Temp20cm,Temp40cm,Temp80cm,Temp160cm,Temp320cm,"
			+ "SeaLevelPress,CloudAmount,LowCloudAmount,CloudHeight,CloudShape,"
			+ "GrassSurTemp,GrassSurMaxTemp,TimeGrassSurMaxTemp,GrassSurMinTemp,TimeGrassSurMinTemp,"
			+ "Visibility,MinVisibility,TimeMinVisibility,EvagaugeAmount";
	 
	/**
	 * Quality-flag fields, 26 of them, paired in order with the 26 columns of statusElementsTable
	 * (Q_WEP_Now goes to SYNOP).
	 */
	private String statusElements = "Q_WIN_D_Avg_2mi,Q_WIN_S_Avg_2mi,Q_WIN_D_Avg_10mi,Q_WIN_S_Avg_10mi,Q_WIN_D_S_Max,Q_WIN_S_Max,Q_WIN_S_Max_OTime,Q_WIN_D_INST,Q_WIN_S_INST,Q_WIN_D_INST_Max,Q_WIN_S_Inst_Max,Q_WIN_S_INST_Max_OTime,Q_PRE_1h,Q_TEM,Q_TEM_Max,Q_TEM_Max_OTime,Q_TEM_Min,Q_TEM_Min_OTime,Q_RHU_Min,Q_RHU_Min_OTIME,Q_VAP,Q_DPT,Q_VIS,Q_VIS_Min,Q_VIS_Min_OTime,Q_WEP_Now";
	private String statusElementsTable = "WindDirect,WindVelocity,WindDirect10,WindVelocity10,MaxWindD,MaxWindV,TimeMaxWind,InstantWindD,InstantWindV,ExMaxWindD,ExMaxWindV,TimeExMaxWind,Precipitation,DryBulTemp,MaxTemp,TimeMaxTemp,MinTemp,TimeMinTemp,MinRelHumidity," +
			"TimeMinRelH,VapourPress,DewTemp,Visibility,MinVisibility,TimeMinVisibility,SYNOP";
	 
	
	private String tblName = "[raws_observe_data] ";
	private String statusTblName = "[raws_observe_data_status] ";
	
	private static String sql_query_stations_code = "SELECT  [station_code] as stationCode,station_id  FROM station where station_type ='01'";
	private static String sql_cimiss_call_cimissData = "select * from tbl_base_cimiss";
	/**
	 * Station code to station_id lookup passed to addData; getStationCodes replaces it with a new
	 * map on each call.
	 */
	private static Map<String,Object> station_id_code_rel = null;
	
	private String datetime = "";
	/**
	 * 获取站点Code
	 * @return
	 */
	public static Set<String> getStationCodes(){
		Set<String> rtnSet = new HashSet<String>();
		// Codes are trimmed, so duplicate codes collapse in the set, and the map keeps the
		// station_id of the last such row.
		List<Map<String,Object>> maps =db.select(sql_query_stations_code);
		station_id_code_rel = new HashMap<String,Object>();
		for (Map<String, Object> m : maps) {
			rtnSet.add(m.get("stationCode").toString().trim());
			station_id_code_rel.put(m.get("stationCode").toString().trim(), m.get("station_id").toString().trim());
		}
		return rtnSet;
	}
	/**
	 * 获取站点ID
	 * @return
	 */
	public static Set<String> getStationIds(){
		Set<String> rtnSet = new HashSet<String>();
		// Runs the same query as getStationCodes but returns the trimmed station_id values and
		// leaves station_id_code_rel untouched.
		List<Map<String,Object>> maps =db.select(sql_query_stations_code);
		for (Map<String, Object> m : maps) {
			rtnSet.add(m.get("station_id").toString().trim());
		}
		return rtnSet;
	}
	
	/**
	 * 获取最新数据的时间
	 * @return
	 */
	private String[] getMaxRecordTime(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH");
		// The range starts 8 hours back and ends 7 hours back, truncated to the hour, with "0000"
		// appended for minutes and seconds. For example, at 15:20 it runs from 07:00:00 to
		// 08:00:00 of the same day.
		timeParam[0] = sdf.format(DateUtils.getDate(DateUtils.getDateHourAdd(new Date(), -8),"yyyy-MM-dd HH:mm:ss"))+"0000";
		timeParam[1] = sdf.format(DateUtils.getDate(DateUtils.getDateHourAdd(new Date(), -7),"yyyy-MM-dd HH:mm:ss"))+"0000";
		return timeParam;
	}
	
	@Override
	public void parse(List<String> list) {
		log.info("开始采集日数据");
		long start = System.currentTimeMillis();
		// The first call queries the stations; an empty result makes the method return before any
		// service call or missing-station record.
		if(stationSet == null){
			stationSet = getStationCodes();
		}
		if(stationSet==null || stationSet.size()==0){
			return;
		}
		getMaxRecordTime();
		log.info("查询本次站点的数据");
		// Only the first row of this settings table is used, for user, password, endpoint,
		// namespace and timeout.
		List<Map<String,Object>> cimiss = db.select(sql_cimiss_call_cimissData);
		List<Map<String,Object>> cimissData = new ArrayList<Map<String,Object>>();
		if(cimiss!=null && cimiss.size()!=0){
			try {
				// A regional query for admin code 340000 and station levels 012 and 013 over the
				// half-open hour range, asking for JSON output.
				String params = "userId="+cimiss.get(0).get("userId")+"&pwd="+cimiss.get(0).get("userPwd")+"&interfaceId=getSurfEleInRegionByTimeRange" +
						"&elements="+all+
						"&dataCode=SURF_CHN_MUL_HOR"+
						"&adminCodes=340000"+
						"&staLevels=012,013"+
						"&timeRange=["+timeParam[0]+"," + timeParam[1]+")"+
						"&dataFormat=json";
				
				// the password is masked before printing
				System.out.println("params===%%%%%%%%%%%%%%==="+params.replace("&pwd="+cimiss.get(0).get("userPwd"), "&pwd=******"));
				// These are static fields on WebsUtil, so they must be set before the call and
				// they affect every later WebsUtil user.
				WebsUtil.wsdl = cimiss.get(0).get("wsdl") + "";
				WebsUtil.targetNamespace = cimiss.get(0).get("targetNamespace") + "";
				WebsUtil.timeoutInMilliSeconds = Long.parseLong(cimiss.get(0).get("timeoutInMilliSeconds")+"");
				WebsUtil websUtil = new WebsUtil();
				String rstData = websUtil.getWsString("callAPI_to_serializedStr", params);
				// Wrapping the reply in brackets lets a single JSON object be parsed as a
				// one-element array.
				rstData = "["+rstData+"]";
				System.out.println("rstData===%%%%cimiss数据%%%%%%%%%%==="+rstData);
				
				JSONArray jsonArr = JSONArray.fromObject(rstData);
				List<Map<String,Object>> ls = new ArrayList<Map<String,Object>>(); 
				Iterator<JSONObject> it = jsonArr.iterator();
				boolean status = true;
				while(it.hasNext()){
					JSONObject json2 = it.next();
					Map<String,Object> map = parseJSON2Map(json2.toString());
					String returnCode = map.get("returnCode")+"";
					String returnMessage = map.get("returnMessage")+"";
					// Any code other than "0" marks the whole reply as failed, including "-1"
					// (success with no data), so no rows are kept.
					if(!returnCode.equals(ReturnCode.SUCCESS)){
						log.error("获取cimiss数据异常(returnCode:"+returnCode+")："+returnMessage);
						status = false;
					}
					ls.add(map);
				}
				
				if(status){
					// Rows are read only from the DS array of the first reply object.
					jsonArr = JSONArray.fromObject(ls.get(0).get("DS"));
					it = jsonArr.iterator();
					while(it.hasNext()){
						JSONObject json2 = it.next();
						Map<String,Object> map = parseJSON2Map(json2.toString());
						datetime = DateUtils.getDateHourAdd(DateUtils.getDate(map.get("Datetime")+"", "yyyy-MM-dd HH:mm:ss"),8);
						// Each Datetime is moved forward 8 hours, undoing the shift applied to the
						// query range, so stored times are in the same clock as the local hour.
						map.put("Datetime", DateUtils.getDateHourAdd(DateUtils.getDate(map.get("Datetime")+"", "yyyy-MM-dd HH:mm:ss"),8));
						cimissData.add(map);
					}
				}
				ls.clear();
				ls = null;
				jsonArr.clear();
				jsonArr = null;
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("获取cimiss数据异常");
				log.error("获取cimiss数据异常");
			}
		}
		cimiss.clear();
		cimiss = null;
		// With no rows, whether from an empty reply, a failed code or an exception, every cached
		// station is recorded as missing for this hour.
		if(cimissData.size()!=0){
			
			log.info("数据执行入库");
			try {
				addData(cimissData, elements, elementsTable, tblName, statusElements, statusElementsTable, statusTblName, log, station_id_code_rel, 1);
				stationNotDataRecord(cimissData);
			} catch (Exception e) {
				e.printStackTrace();
				log.error("一小时地面资料数据入库失败");
				// If the insert throws, every station is recorded as missing rather than only the
				// silent ones.
				stationNotDataRecord(stationSet);
			}
		}else {
			stationNotDataRecord(stationSet);
			log.info("入库数据为空,不执行入库");
		}
		cimissData.clear();
		cimissData =null;
		long end = System.currentTimeMillis();
		log.info("任务执行完成,总共耗时:"+(end-start)+"毫秒");
	}
	/**
	 * 站点补漏数据入库
	 * @param cimissData
	 */
	private void stationNotDataRecord(List<Map<String,Object>> cimissData){
		String stationStr = "";
		// A copy, so the cached stationSet keeps every station for the next run.
		Set<String> stationSet = new HashSet<String>(this.stationSet);
		for (int i = 0; i < cimissData.size(); i++) {
			// Removes reporting stations from the copy, so afterwards it holds only the silent ones.
			if(stationSet.contains(cimissData.get(i).get("Station_Id_C").toString().trim())){
				stationSet.remove(cimissData.get(i).get("Station_Id_C").toString().trim());
			}
		}
		for(String str : stationSet){
			if(stationStr.equals("")){
				stationStr += str;
			}else {
				stationStr+=","+str;
			}
		}
		log.info("漏报站点入库");
		if (StringUtils.isNotEmpty(stationStr)){
			// 补漏数据入库
			String stationStrSql = "insert into tbl_collect_station_record_update([fstationStr],[fstationTime],[ftype],[insertTime],flag) " +
					"values('"+ stationStr +"','[" + timeParam[0]+","+timeParam[1]+")','1','"+DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss")+"','0')";
			try {
				System.out.println("漏报站点入库"+stationStrSql);
				db.update(stationStrSql);
			} catch (Exception e) {
				e.printStackTrace();
				log.error("数据库补漏站点入库失败");
			} 
			stationStrSql = "";
		}
	}
	/**
	 * Records every given station as missing, using the same insert as the list version but
	 * without the flag column.
	 */
	private void stationNotDataRecord(Set<String> stationSets){
		String stationStr = "";
		for(String str : stationSets){
			if(stationStr.equals("")){
				stationStr += str;
			}else {
				stationStr+=","+str;
			}
		}
		log.info("漏报站点入库");
		if (StringUtils.isNotEmpty(stationStr)){
			// 补漏数据入库
			String stationStrSql = "insert into tbl_collect_station_record_update([fstationStr],[fstationTime],[ftype],[insertTime]) " +
					"values('"+ stationStr +"','[" + timeParam[0]+","+timeParam[1]+")','1','"+DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss")+"')";
			try {
				db.update(stationStrSql);
			} catch (Exception e) {
				e.printStackTrace();
				log.error("数据库补漏站点入库失败");
			} 
		}
	}
	
	
	/**
	 * Builds a pooled SQL Server data source, registers it with Db and runs one collection; parse
	 * ignores its list argument, so null is passed.
	 */
	public static void main(String[] args) {
		String url = "jdbc:sqlserver://192.168.1.201:1433;DatabaseName=DB_PASOM_DEV";
		String user = "sa";
		String password = "YOUR_PASSWORD";
		DruidDataSource ds = new DruidDataSource();
		ds.setDriverClassName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
		ds.setUrl(url);
		ds.setUsername(user);
		ds.setPassword(password);
		Db.loadSystemDs(ds);
		Db db = new Db();
		RealTimeHourNationData rtnd = new RealTimeHourNationData();
		rtnd.setDb(db);
		rtnd.parse(null);
	}
}
