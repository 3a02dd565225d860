/*
 * Collects one hour of regional station observations from a remote web service and writes them to
 * the database. parse loads the station codes once and builds a one-hour window in timeParam. It
 * then reads service credentials from tbl_base_cimiss, calls the service and turns the JSON reply
 * into maps whose Datetime is moved forward 8 hours. The records are stored through the inherited
 * addData, and stations that sent nothing are written to tbl_collect_station_record_update.
 * getMaxRecordTime must run before either stationNotDataRecord method, because both read the
 * window from the shared timeParam array.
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
 * 区域站1小时资料数据采集
 */
public class RealTimeHourAreaData extends AbstractParser{

	private Log log = LogFactory.getLog(RealTimeHourAreaData.class);

	private Set<String> stationSet; // 需采集的站点代码
  /**
   * Holds the query window as yyyyMMddHH0000 strings. Index 0 is the start and index 1 the end,
   * one hour later. getMaxRecordTime fills it, and it is reused when recording missing stations.
   */
  private String[] timeParam = new String[2];

	private String statusTblName = "[raws_observe_data_status] ";
	/**
	 * Field list sent to the service: every name in elements, followed by the Q_ quality fields of
	 * statusElements. A new element must be added here as well as to the list it belongs to.
	 */
	private String all = "Station_Id_C,Datetime,WIN_D_Avg_2mi,WIN_S_Avg_2mi,WIN_D_Avg_10mi,WIN_S_Avg_10mi,WIN_D_S_Max,WIN_S_Max,WIN_S_Max_OTime,WIN_D_INST,WIN_S_INST,WIN_D_INST_Max,WIN_S_Inst_Max,WIN_S_INST_Max_OTime,PRE_1h,PRE_3h,PRE_6h,PRE_12h,PRE_24h,TEM,TEM_Max,TEM_Max_OTime,TEM_Min,TEM_Min_OTime,RHU,RHU_Min,RHU_Min_OTIME,VAP,DPT,PRS,PRS_Max,PRS_Max_OTime,PRS_Min,PRS_Min_OTime,GST,GST_Max,GST_Max_Otime,GST_Min,GST_Min_OTime,GST_5cm,GST_10cm,GST_15cm,GST_20cm,GST_40Cm,GST_80cm,GST_160cm,GST_320cm,PRS_Sea,CLO_Cov,CLO_Cov_Low,CLO_Height_LoM,CLO_Fome_Low,LGST,LGST_Max,LGST_Max_OTime,LGST_Min,LGST_Min_OTime,VIS,VIS_Min,VIS_Min_OTime,Q_EVP_Big,Q_WIN_D_Avg_2mi,Q_WIN_S_Avg_2mi,Q_WIN_D_Avg_10mi,Q_WIN_S_Avg_10mi,Q_WIN_D_S_Max,Q_WIN_S_Max,Q_WIN_S_Max_OTime,Q_WIN_D_INST,Q_WIN_S_INST,Q_WIN_D_INST_Max,Q_WIN_S_Inst_Max,Q_WIN_S_INST_Max_OTime,Q_PRE_1h,Q_TEM,Q_TEM_Max,Q_TEM_Max_OTime,Q_TEM_Min,Q_TEM_Min_OTime,Q_RHU_Min,Q_RHU_Min_OTIME,Q_VAP,Q_DPT,Q_VIS,Q_VIS_Min,Q_VIS_Min_OTime,Q_WEP_Now";
	private String elements = "Station_Id_C,Datetime,WIN_D_Avg_2mi,WIN_S_Avg_2mi,WIN_D_Avg_10mi,WIN_S_Avg_10mi,WIN_D_S_Max,WIN_S_Max,WIN_S_Max_OTime,WIN_D_INST,WIN_S_INST,WIN_D_INST_Max,WIN_S_Inst_Max,WIN_S_INST_Max_OTime,PRE_1h,PRE_3h,PRE_6h,PRE_12h,PRE_24h,TEM,TEM_Max,TEM_Max_OTime,TEM_Min,TEM_Min_OTime,RHU,RHU_Min,RHU_Min_OTIME,VAP,DPT,PRS,PRS_Max,PRS_Max_OTime,PRS_Min,PRS_Min_OTime,GST,GST_Max,GST_Max_Otime,GST_Min,GST_Min_OTime,GST_5cm,GST_10cm,GST_15cm,GST_20cm,GST_40Cm,GST_80cm,GST_160cm,GST_320cm,PRS_Sea,CLO_Cov,CLO_Cov_Low,CLO_Height_LoM,CLO_Fome_Low,LGST,LGST_Max,LGST_Max_OTime,LGST_Min,LGST_Min_OTime,VIS,VIS_Min,VIS_Min_OTime,Q_EVP_Big";
	/**
	 * Column names for the values named in elements, in the same order, ending with Q_EVP_Big
	 * against EvagaugeAmount. Add or remove names in both lists together.
	 */
	private String elementsTable = "station_id,observe_time,WindDirect,WindVelocity,WindDirect10,WindVelocity10,MaxWindD,MaxWindV,TimeMaxWind,InstantWindD,InstantWindV,ExMaxWindD,ExMaxWindV,TimeExMaxWind,Precipitation,Precipitation3,Precipitation6,Precipitation12,Precipitation24,DryBulTemp,MaxTemp,TimeMaxTemp,MinTemp,TimeMinTemp,RelHumidity,MinRelHumidity,TimeMinRelH,VapourPress,DewTemp,StationPress,MaxPSta,TimeMaxPSta,MinPSta,TimeMinPSta,SurfaceTemp,SurfaceMaxTemp,TimeSurMaxTemp,SurfaceMinTemp,TimeSurMinTemp,Temp5cm,Temp10cm,Temp15cm,Temp20cm,Temp40cm,Temp80cm,Temp160cm,Temp320cm,SeaLevelPress,CloudAmount,LowCloudAmount,CloudHeight,CloudShape,GrassSurTemp,GrassSurMaxTemp,TimeGrassSurMaxTemp,GrassSurMinTemp,TimeGrassSurMinTemp,Visibility,MinVisibility,TimeMinVisibility,EvagaugeAmount";
	private String statusElements = "Q_WIN_D_Avg_2mi,Q_WIN_S_Avg_2mi,Q_WIN_D_Avg_10mi,Q_WIN_S_Avg_10mi,Q_WIN_D_S_Max,Q_WIN_S_Max,Q_WIN_S_Max_OTime,Q_WIN_D_INST,Q_WIN_S_INST,Q_WIN_D_INST_Max,Q_WIN_S_Inst_Max,Q_WIN_S_INST_Max_OTime,Q_PRE_1h,Q_TEM,Q_TEM_Max,Q_TEM_Max_OTime,Q_TEM_Min,Q_TEM_Min_OTime,Q_RHU_Min,Q_RHU_Min_OTIME,Q_VAP,Q_DPT,Q_VIS,Q_VIS_Min,Q_VIS_Min_OTime,Q_WEP_Now";
	/**
	 * Status columns matched one for one, in order, with the 26 quality fields in statusElements,
	 * e.g. Q_WEP_Now against SYNOP.
	 */
	private String statusElementsTable = "WindDirect,WindVelocity,WindDirect10,WindVelocity10,MaxWindD,MaxWindV,TimeMaxWind,InstantWindD,InstantWindV,ExMaxWindD,ExMaxWindV,TimeExMaxWind,Precipitation,DryBulTemp,MaxTemp,TimeMaxTemp,MinTemp,TimeMinTemp,MinRelHumidity,TimeMinRelH,VapourPress,DewTemp,Visibility,MinVisibility,TimeMinVisibility,SYNOP";

	private String tblName = "[raws_observe_data] ";
	
	private static String sql_query_stations = "SELECT  [station_code] as stationCode,station_id  FROM station where station_type ='03'";
	private static String sql_cimiss_call_cimissData = "select * from tbl_base_cimiss";

  /**
   * Hour of the data being handled, already moved forward 8 hours. It is set from each returned
   * record in parse, and recomputed from timeParam[0] when every station is recorded as missing.
   */
  private String datetime = "";
	
	/**
	 * Maps each trimmed station code to its station_id. Each getStationCodes call rebuilds it, and
	 * it is read when station ids are needed for the arrival report update.
	 */
	private static Map<String,Object> station_id_code_rel=null;
	
	/**
	 * 查询所有的区域站站号
	 * @return
	 */
	public static Set<String> getStationCodes() {
		// The returned set and the static map are filled from the same rows of station type '03'.
		// If a code appears twice, the set keeps one copy and the map keeps the id from the later
		// row.
		Set<String> rtnSet = new HashSet<>();
		station_id_code_rel = new HashMap<>();
		List<Map<String, Object>> maps = db.select(sql_query_stations);
		for (Map<String, Object> m : maps) {
			rtnSet.add(m.get("stationCode").toString().trim());
			station_id_code_rel.put(m.get("stationCode").toString().trim(), m.get("station_id").toString().trim());
		}
		return rtnSet;
	}

	/**
	 * 拼接成需要查询CIMISS平台的时间参数
	 * @return String[]
	 */
	private String[]  getMaxRecordTime(){
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH");
    // The window starts 8 hours behind the current time, cut to the whole hour. At 14:25 the start
    // is hour 06 with 0000 appended, and the next line's end is hour 07, giving one full hour.
    timeParam[0] = sdf.format(DateUtils.getDate(DateUtils.getDateHourAdd(new Date(), -8), "yyyy-MM-dd HH:mm:ss"))+"0000";
    timeParam[1] = sdf.format(DateUtils.getDate(DateUtils.getDateHourAdd(new Date(), -7), "yyyy-MM-dd HH:mm:ss"))+"0000";
    return timeParam;
	}
		
	@Override
	public void parse(List<String> list) {
		log.info("开始采集区域站数据");
    long start = System.currentTimeMillis();
		// The station list is loaded only on the first call and kept for the life of this object.
		// Stations added later are not seen until a new instance is made.
		if(stationSet == null){
			stationSet = getStationCodes();
		}
		// An empty station table ends the run before any remote call or database write.
		if(stationSet == null || stationSet.size() == 0){
			return ;
		}
		getMaxRecordTime();
		System.out.println("时间参数："+timeParam[0]+"==="+timeParam[1]);
    log.info("查询本次站点的数据");
		List<Map<String, Object>> cimiss = db.select(sql_cimiss_call_cimissData);
		List<Map<String, Object>> cimissData = new ArrayList<>();
		if(!(cimiss == null || cimiss.size() == 0)){
			try
	         {
				 // The range is written as [start,end), so a record stamped exactly at the end
				 // hour falls into the next run's window. Only the first row of tbl_base_cimiss
				 // supplies the user, password and connection settings.
				 String params = "userId=" + cimiss.get(0).get("userId")
				           + "&pwd=" + cimiss.get(0).get("userPwd")
				           +"&interfaceId=getSurfEleInRegionByTimeRange"
				           +"&elements="+all
				           +"&dataCode=SURF_CHN_MUL_HOR"
				           +"&adminCodes=340000"
				           +"&staLevels=014"
				           +"&timeRange=["+timeParam[0]+","+ timeParam[1] +")"
				           +"&dataFormat=json";
				 
				 
				 // 输出时不含账号和密码
				 System.out.println("params===%%%%%%%%%%%%%%==="+params.substring(params.indexOf("&interfaceId=")));
				 // 设置调用参数
				 WebsUtil.wsdl = cimiss.get(0).get("wsdl")+"";
				 // These settings are static on WebsUtil, so they apply to every WebsUtil used
				 // afterwards until they are set again.
				 WebsUtil.targetNamespace = cimiss.get(0).get("targetNamespace")+"";
			     WebsUtil.timeoutInMilliSeconds = Long.parseLong(cimiss.get(0).get("timeoutInMilliSeconds").toString());
				 //调用
				 WebsUtil websUtil = new WebsUtil();
				 String rstData = websUtil.getWsString("callAPI_to_serializedStr",params);
				 // Wrapping the reply in brackets lets a single JSON object be read as a
				 // one-element array by the loop below.
				 rstData = "["+rstData+"]";
				 System.out.println("rstData===%%%%cimiss数据%%%%%%%%%%===" + rstData);
				 JSONArray jsonArr = JSONArray.fromObject(rstData);
				 List<Map<String, Object>> ls = new ArrayList<Map<String, Object>>();
				 // A single reply element whose returnCode differs from ReturnCode.SUCCESS is
				 // enough to skip storing: the error is logged and the data set DS is never read.
				 boolean status = true;
				 for(Iterator<JSONObject> it=jsonArr.iterator();it.hasNext();){
					 JSONObject json2=it.next();
					 Map<String, Object> map = parseJSON2Map(json2.toString());
					 String returnCode = map.get("returnCode")+"";
					 String returnMessage = map.get("returnMessage")+"";
					 if(!returnCode.equals(ReturnCode.SUCCESS)){
						 // 调取cimiss接口异常，不进行数据入库
						 log.error("获取cimiss数据异常(returnCode:"+returnCode+")："+returnMessage);
						 status = false;
					 }
					 ls.add(map);
				 }
				 if(status){
				 // Only the first reply element's DS array is read, and each record in it becomes
				 // one map for addData.
				 jsonArr = JSONArray.fromObject(ls.get(0).get("DS"));
				 for(Iterator<JSONObject> it=jsonArr.iterator();it.hasNext();){
					JSONObject json2=it.next();
					Map<String, Object> map = parseJSON2Map(json2.toString());
  	                // The record time gets back the 8 hours that getMaxRecordTime took off, so
  	                // stored times match the clock used for the window. After the loop, datetime
  	                // holds the last record's time.
  	                datetime = DateUtils.getDateHourAdd(DateUtils.getDate(map.get("Datetime")+"","yyyy-MM-dd HH:mm:ss"), 8);
  	                map.put("Datetime", DateUtils.getDateHourAdd(DateUtils.getDate(map.get("Datetime")+"","yyyy-MM-dd HH:mm:ss"), 8));
  		            cimissData.add(map);
  				 } 
				 }
				 ls.clear();
				 ls = null;
				 jsonArr.clear();
				 jsonArr = null;
	         }catch(Exception e){
	        	 e.printStackTrace(); 	
	        	 System.out.println("获取cimiss数据异常");
           log.error("获取cimiss数据异常");
	        }  
		}
		cimiss.clear();
		cimiss = null;
		System.out.println("cimissData===%%%%%%%%%%%%%%===" + cimissData.size());
		// A non-empty list is stored. After a successful store only the stations absent from the
		// reply are recorded, while a failed store records every cached station as missing.
		if(cimissData.size() != 0){
			log.info("数据执行入库");
			try {
				// The final argument 2 goes to addData together with the two pairs of column
				// lists, both table names and the station id map.
				addData(cimissData, elements, elementsTable, tblName, statusElements, statusElementsTable, statusTblName, log, station_id_code_rel,2);
        stationNotDataRecord(cimissData);
			} catch (Exception e) {
				e.printStackTrace();
				// 数据库补漏入库
        stationNotDataRecord(stationSet);
        log.error("一小时地面资料数据入库失败");
			}
		}else{
			// 数据库补漏入库
      stationNotDataRecord(stationSet);
			// With no data, the whole cached station set is recorded as missing and its arrival
			// status is updated.
			log.info("入库数据为空,不执行入库");
		}
    cimissData.clear();
    cimissData = null;

    long end = System.currentTimeMillis();
    log.info("任务执行完成,总共耗时:"+(end - start)+"毫秒");
	}
	
	// 记录本次没有返回数据的站点
	private void stationNotDataRecord(List<Map<String, Object>> cimissData){
		String stationStr = "";
		// 副本上去掉已报站点，缓存的 stationSet 留给下次采集
		Set<String> stationSet = new HashSet<String>(this.stationSet);
  	    // Removes from the copy every station that appears in the reply under Station_Id_C,
  	    // leaving the stations that sent no record for this window.
  	    for(int i=0; i<cimissData.size(); i++){
  	    	if(stationSet.contains(cimissData.get(i).get("Station_Id_C").toString().trim())){
  	    		stationSet.remove(cimissData.get(i).get("Station_Id_C").toString().trim());
  	    	}
  	    }
  	    
  	  // Joins the remaining codes with commas, e.g. codes A and B become "A,B". HashSet order is
  	  // not fixed, so the order in the string can vary.
  	  for (String str : stationSet) {
  		  if(stationStr.equals("")){
  			  stationStr += str;
  		  }else{
  			  stationStr +=","+str;
  		  }
  	  }
  	    
  	  log.info("漏报站点入库");
  	  if(StringUtils.isNotEmpty(stationStr)){
  	    // The row holds the station list, the query window in the same [start,end) form used in
  	    // the request, type '2' and the current time. Nothing is written when every station
  	    // reported.
  	    String stationStrSql = "insert into tbl_collect_station_record_update([fstationStr],[fstationTime],[ftype],[insertTime]) values('"
	    		                   +stationStr+"','["+ timeParam[0] +","+ timeParam[1] +")','2','"+ DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss") +"')";
  	    try {
  	    	db.update(stationStrSql);
  	    } catch (Exception e) {
  	    	e.printStackTrace();
  	    	log.error("数据库补漏站点入库失败");
  	    }
  	    stationStrSql = "";
  	  }
	}
	
  // 记录给定的全部站点为漏报站点，并更新到报状态
  private void stationNotDataRecord(Set<String> stationSets){
    String stationStr = "";
    String idStr = "";
    // Builds two parallel comma lists: the station codes for the record row and, through
    // station_id_code_rel, their station_id values for the IN clause below.
    for (String str : stationSets) {
      if(stationStr.equals("")){
        stationStr += str;
        idStr += station_id_code_rel.get(str);
      }else{
        stationStr +=","+str;
        idStr +=","+station_id_code_rel.get(str);
      }
    }    
    // 本次采集的整点（北京时）
    datetime = DateUtils.getDateHourAdd(DateUtils.getDate(timeParam[0], "yyyyMMddHHmmss"), 8);
     
    log.info("漏报站点入库");
    // datetime is recomputed from timeParam[0] plus 8 hours, because no returned record supplied
    // it here. The arrival update below matches observe_time against it.
    if(StringUtils.isNotEmpty(stationStr)){
      String stationStrSql = "insert into tbl_collect_station_record_update([fstationStr],[fstationTime],[ftype],[insertTime],flag) values('"
             +stationStr+"','["+ timeParam[0] +","+ timeParam[1] +")','2','"+ DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss") +"','0')";
      try {
          db.update(stationStrSql);
          // Sets raws_timing_diagram to 5 in the arrival report of every listed station for this
          // hour. It runs only if the insert above succeeded, since both sit in one try block.
          stationStrSql ="update raws_arrival_report set raws_timing_diagram = 5 where station_id "
              +" in ("+idStr+") and observe_time = '"+datetime+"'";
          db.update(stationStrSql);

      } catch (Exception e) {
          e.printStackTrace();
          log.error("数据库补漏站点入库失败");
      }
      stationStrSql = "";
    }
  }


  /**
   * Runs one collection by hand. It builds a Druid pool for a SQL Server database, registers it
   * with Db.loadSystemDs and calls parse, which ignores its list argument, so null is passed.
   */
  public static void main(String[] args) {
      String url = "jdbc:sqlserver://192.168.1.201:1433;DatabaseName=DB_PASOM_DEV";
      String user = "sa";
      String password = "<password>";

		DruidDataSource ds = new DruidDataSource();
		ds.setDriverClassName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
		ds.setUrl(url);
		ds.setUsername(user);
		ds.setPassword(password);
		Db.loadSystemDs(ds);
		Db db = new Db();
		RealTimeHourAreaData rhad = new RealTimeHourAreaData();
		rhad.setDb(db);
		rhad.parse(null);
	}
  
}
