/*
 * Collects one hour of hourly surface observations for regional stations (type '03') from the
 * CIMISS web service and passes them to addData for storage. parse loads station codes once per
 * instance and computes a one-hour request window shifted eight hours back. It then asks the
 * database which stations still lack a row for the current hour, and queries those in batches of
 * up to 200 codes. Service credentials and endpoint are reread from tbl_base_cimiss for each
 * batch. Returned records get their Datetime moved forward eight hours and are handed to addData
 * with the static code-to-id map filled by getStationCodes.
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

public class RealTimeAreaStation extends AbstractParser {

    // 日志
    private Log log = LogFactory.getLog(RealTimeAreaStation.class);

    /**
     * Filled on the first parse call and reused afterwards; an empty set makes parse do nothing.
     */
    private Set<String> stationSet;

    // 时间参数
    private String[] timeParam = new String[2];

    /**
     * Quality-flag table that receives the statusElements values, while tblName receives the main
     * elements.
     */
    private String statusTblName = "[raws_observe_data_status] ";

    // 查询所需要素
    private String all = "Station_Id_C,Datetime,WIN_D_Avg_2mi,WIN_S_Avg_2mi,WIN_D_Avg_10mi,WIN_S_Avg_10mi,WIN_D_S_Max,WIN_S_Max,WIN_S_Max_OTime,WIN_D_INST,WIN_S_INST,WIN_D_INST_Max,WIN_S_Inst_Max,WIN_S_INST_Max_OTime,PRE_1h,PRE_3h,PRE_6h,PRE_12h,PRE_24h,TEM,TEM_Max,TEM_Max_OTime,TEM_Min,TEM_Min_OTime,RHU,RHU_Min,RHU_Min_OTIME,VAP,DPT,PRS,PRS_Max,PRS_Max_OTime,PRS_Min,PRS_Min_OTime,GST,GST_Max,GST_Max_Otime,GST_Min,GST_Min_OTime,GST_5cm,GST_10cm,GST_15cm,GST_20cm,GST_40Cm,GST_80cm,GST_160cm,GST_320cm,PRS_Sea,CLO_Cov,CLO_Cov_Low,CLO_Height_LoM,CLO_Fome_Low,LGST,LGST_Max,LGST_Max_OTime,LGST_Min,LGST_Min_OTime,VIS,VIS_Min,VIS_Min_OTime,Q_EVP_Big,Q_WIN_D_Avg_2mi,Q_WIN_S_Avg_2mi,Q_WIN_D_Avg_10mi,Q_WIN_S_Avg_10mi,Q_WIN_D_S_Max,Q_WIN_S_Max,Q_WIN_S_Max_OTime,Q_WIN_D_INST,Q_WIN_S_INST,Q_WIN_D_INST_Max,Q_WIN_S_Inst_Max,Q_WIN_S_INST_Max_OTime,Q_PRE_1h,Q_TEM,Q_TEM_Max,Q_TEM_Max_OTime,Q_TEM_Min,Q_TEM_Min_OTime,Q_RHU_Min,Q_RHU_Min_OTIME,Q_VAP,Q_DPT,Q_VIS,Q_VIS_Min,Q_VIS_Min_OTime,Q_WEP_Now";

    // 入库要素（请求用all）
    private String elements = "Station_Id_C,Datetime,WIN_D_Avg_2mi,WIN_S_Avg_2mi,WIN_D_Avg_10mi,WIN_S_Avg_10mi,WIN_D_S_Max,WIN_S_Max,WIN_S_Max_OTime,WIN_D_INST,WIN_S_INST,WIN_D_INST_Max,WIN_S_Inst_Max,WIN_S_INST_Max_OTime,PRE_1h,PRE_3h,PRE_6h,PRE_12h,PRE_24h,TEM,TEM_Max,TEM_Max_OTime,TEM_Min,TEM_Min_OTime,RHU,RHU_Min,RHU_Min_OTIME,VAP,DPT,PRS,PRS_Max,PRS_Max_OTime,PRS_Min,PRS_Min_OTime,GST,GST_Max,GST_Max_Otime,GST_Min,GST_Min_OTime,GST_5cm,GST_10cm,GST_15cm,GST_20cm,GST_40Cm,GST_80cm,GST_160cm,GST_320cm,PRS_Sea,CLO_Cov,CLO_Cov_Low,CLO_Height_LoM,CLO_Fome_Low,LGST,LGST_Max,LGST_Max_OTime,LGST_Min,LGST_Min_OTime,VIS,VIS_Min,VIS_Min_OTime,Q_EVP_Big";
    /**
     * Target columns written in the same order as elements, so Station_Id_C sits beside
     * station_id, Datetime beside observe_time, and so on.
     */
    private String elementsTable = "station_id,observe_time,WindDirect,WindVelocity,WindDirect10,WindVelocity10,MaxWindD,MaxWindV,TimeMaxWind,InstantWindD,InstantWindV,ExMaxWindD,ExMaxWindV,TimeExMaxWind,Precipitation,Precipitation3,Precipitation6,Precipitation12,Precipitation24,DryBulTemp,MaxTemp,TimeMaxTemp,MinTemp,TimeMinTemp,RelHumidity,MinRelHumidity,TimeMinRelH,VapourPress,DewTemp,StationPress,MaxPSta,TimeMaxPSta,MinPSta,TimeMinPSta,SurfaceTemp,SurfaceMaxTemp,TimeSurMaxTemp,SurfaceMinTemp,TimeSurMinTemp,Temp5cm,Temp10cm,Temp15cm,Temp20cm,Temp40cm,Temp80cm,Temp160cm,Temp320cm,SeaLevelPress,CloudAmount,LowCloudAmount,CloudHeight,CloudShape,GrassSurTemp,GrassSurMaxTemp,TimeGrassSurMaxTemp,GrassSurMinTemp,TimeGrassSurMinTemp,Visibility,MinVisibility,TimeMinVisibility,EvagaugeAmount";
    /**
     * The quality-flag fields of all, which is elements followed by these; Q_EVP_Big is the
     * exception, kept in elements and lined up with EvagaugeAmount.
     */
    private String statusElements = "Q_WIN_D_Avg_2mi,Q_WIN_S_Avg_2mi,Q_WIN_D_Avg_10mi,Q_WIN_S_Avg_10mi,Q_WIN_D_S_Max,Q_WIN_S_Max,Q_WIN_S_Max_OTime,Q_WIN_D_INST,Q_WIN_S_INST,Q_WIN_D_INST_Max,Q_WIN_S_Inst_Max,Q_WIN_S_INST_Max_OTime,Q_PRE_1h,Q_TEM,Q_TEM_Max,Q_TEM_Max_OTime,Q_TEM_Min,Q_TEM_Min_OTime,Q_RHU_Min,Q_RHU_Min_OTIME,Q_VAP,Q_DPT,Q_VIS,Q_VIS_Min,Q_VIS_Min_OTime,Q_WEP_Now";
    /**
     * Parallel to statusElements, 26 names each, with Q_WEP_Now lined up with SYNOP.
     */
    private String statusElementsTable = "WindDirect,WindVelocity,WindDirect10,WindVelocity10,MaxWindD,MaxWindV,TimeMaxWind,InstantWindD,InstantWindV,ExMaxWindD,ExMaxWindV,TimeExMaxWind,Precipitation,DryBulTemp,MaxTemp,TimeMaxTemp,MinTemp,TimeMinTemp,MinRelHumidity,TimeMinRelH,VapourPress,DewTemp,Visibility,MinVisibility,TimeMinVisibility,SYNOP";
    private String tblName = "[raws_observe_data] ";

    // 获取区域站站号集合
    private static String sql_query_stations = "SELECT  [station_code] as stationCode,station_id  FROM station where station_type ='03'";
    /**
     * Service settings; only the first row is used, for userId, userPwd, wsdl, targetNamespace and
     * timeoutInMilliSeconds.
     */
    private static String sql_cimiss_call_cimissData = "select * from tbl_base_cimiss";

    /**
     * Overwritten with each record's shifted time, so it ends holding the last record's value;
     * nothing else here reads it.
     */
    private String datetime = "";

    /**
     * Static code-to-id map, replaced on every getStationCodes call and handed to addData.
     */
    private static Map<String, Object> station_id_code_rel = null;

    /**
     * Rebuilds the static code-to-id map as a side effect, with codes and ids trimmed; a repeated
     * code appears once in the set and keeps the id from its last row.
     */
    public static Set<String> getStationCodes() {
        Set<String> rtnSet = new HashSet<String>();
        station_id_code_rel = new HashMap<String, Object>();
        List<Map<String, Object>> maps = db.select(sql_query_stations);
        for (Map<String, Object> m : maps) {
            rtnSet.add(m.get("stationCode").toString().trim());
            station_id_code_rel.put(m.get("stationCode").toString().trim(), m.get("station_id").toString().trim());
        }
        return rtnSet;
    }


    /**
     * Builds a window one hour wide, from eight to seven hours before now, truncated to the hour:
     * at local 15:20 the start is hour 07 and the end hour 08, each with 0000 appended for minutes
     * and seconds. It fills and returns the shared timeParam array, which parse reads directly.
     */
    private String[] getMaxRecordTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH");
        timeParam[0] = sdf.format(DateUtils.getDate(DateUtils.getDateHourAdd(new Date(), -8), "yyyy-MM-dd HH:mm:ss"))
                + "0000";
        timeParam[1] = sdf.format(DateUtils.getDate(DateUtils.getDateHourAdd(new Date(), -7), "yyyy-MM-dd HH:mm:ss"))
                + "0000";

        return timeParam;
    }

    /**
     * The list argument is not read.
     */
    @Override
    public void parse(List<String> list) {
        log.info("开始采集区域站数据");
        // 获取开始时间
        long start = System.currentTimeMillis();
        // Loaded only once per instance, so stations added later are not seen by this instance;
        // the code-to-id map is filled at the same time.
        if (stationSet == null) {
            stationSet = getStationCodes();
        }
        if (stationSet != null && stationSet.size() != 0) {
        	
        	// Return value unused; the call fills timeParam for the request below.
        	getMaxRecordTime();

        	// 判断该时次是否有数据,没有再进行补漏
        	String nodatatime = DateUtils.getCurrentDate("yyyy-MM-dd HH")+":00:00";
        	// Finds stations with no row at the current local hour, e.g. 15:00:00 when running at
        	// 15:20, which is the hour the shifted records will carry. This way stored stations
        	// are skipped and a rerun only fills gaps.
        	String nodataSql = "select station_id,station_code from station where station_type = '03'"
        			+ " and station_id not in(SELECT  [station_id] as pk_id  FROM [dbo].[raws_observe_data] where observe_time = '"+nodatatime+"')";
        	List<Map<String, Object>> nodatasta = null;
        	// A failed query leaves nodatasta null, which is logged as zero stations and ends the
        	// run.
        	try {
				nodatasta = db.select(nodataSql);
			} catch (Exception e) {
				e.printStackTrace();
				log.info("查询区域站点出错");
			}
        	log.info("区域站本次执行有"+(nodatasta == null ? 0 : nodatasta.size())+"个站点需要入库");
        	if (nodatasta != null && nodatasta.size() > 0) {
        		//批量查询
            	int size = nodatasta.size()/200;
            	if(nodatasta.size()%200>0)
				{
					size = size+1;
				} 
            	String[] stasize = new String[size];
            	for (int k = 0; k < stasize.length; k++) {
            		String stationStr = "";
            		// The first batch has its own branch but takes the same slice as the general
            		// one, positions 0 up to min(200, n).
            		if(k == 0)
            		{
            			if(nodatasta.size()<200)
            			{
            				for (int y = 0; y < nodatasta.size(); y++) {
            					stationStr += nodatasta.get(y).get("station_code")+",";
            				}
            			}else
            			{
            				for (int y = 0; y < 200; y++) {
            					stationStr += nodatasta.get(y).get("station_code")+",";
            				}
            			}            			
            			
            		}else
            		{
            			// Batch k covers positions k*200 up to but not including the smaller of
            			// k*200+200 and n; for n=450 and k=2 that is 400 to 449.
            			for (int y = k*200; y < Math.min(k*200+200, nodatasta.size()); y++) {
            				stationStr += nodatasta.get(y).get("station_code")+",";
            			}
            			
            		}
            		// Drops the trailing comma left by the loop.
            		if (stationStr.length() > 1) {
                		stationStr = stationStr.substring(0, stationStr.length() - 1);
                	}
            		
            		log.info("查询cimiss的数据");
                	// Configuration is reread for every batch, and this call sits outside any try,
                	// so an exception here leaves parse.
                	List<Map<String, Object>> cimiss = db.select(sql_cimiss_call_cimissData);
        			List<Map<String, Object>> cimissData = new ArrayList<Map<String, Object>>();
        			if (cimiss != null && cimiss.size() != 0 && stationStr!="") {
        				try {
        					// The time range is half-open, [start,end), so only the hour starting
        					// at timeParam[0] is requested.
        					String params = "userId=" + cimiss.get(0).get("userId") + "&pwd=" + cimiss.get(0).get("userPwd")
        							+ "&interfaceId=getSurfEleByTimeRangeAndStaID" + "&elements=" + all
        							+ "&dataCode=SURF_CHN_MUL_HOR" + "&staIds=" + stationStr + "&timeRange=[" + timeParam[0] + ","
        							+ timeParam[1] + ")" + "&dataFormat=json";
        					// Masks the password before printing.
        					System.out.println("params===%%%%%%%%%%%%%%===" + params.replace(
        							"&pwd=" + cimiss.get(0).get("userPwd"), "&pwd=******"));
        	
        					// These are static fields on WebsUtil, so they must be set before
        					// getWsString is called and are shared with any other user of the
        					// class.
        					WebsUtil.wsdl = cimiss.get(0).get("wsdl") + "";
        					WebsUtil.targetNamespace = cimiss.get(0).get("targetNamespace") + "";
        					WebsUtil.timeoutInMilliSeconds = Long
        							.parseLong(cimiss.get(0).get("timeoutInMilliSeconds").toString());
        					WebsUtil websUtil = new WebsUtil();
        					String rstData = websUtil.getWsString("callAPI_to_serializedStr", params);
        	
        					// The service returns one JSON object; wrapping it in brackets lets
        					// JSONArray parse it.
        					rstData = "[" + rstData + "]";
        	
        					System.out.println("rstData===%%%%cimiss数据%%%%%%%%%%===" + rstData);
        	
        					JSONArray jsonArr = JSONArray.fromObject(rstData);
        	
        					List<Map<String, Object>> ls = new ArrayList<Map<String, Object>>();
        	
        					boolean status = true;
        	
        					for (Iterator<JSONObject> it = jsonArr.iterator(); it.hasNext();) {
        						JSONObject json2 = it.next();
        						Map<String, Object> map = parseJSON2Map(json2.toString());
        						String returnCode = map.get("returnCode") + "";
        						String returnMessage = map.get("returnMessage") + "";
        						// Any non-success code clears status, so no records are taken from
        						// this batch, though the response is still added to ls.
        						if (!returnCode.equals(ReturnCode.SUCCESS)) {
        							log.error("获取cimiss数据异常(returnCode:" + returnCode + ")：" + returnMessage);
        							status = false;
        						}
        						ls.add(map);
        					}
        	
        					if(status){
        						// Only the first response object's DS array is read for records.
        						jsonArr = JSONArray.fromObject(ls.get(0).get("DS"));
                    	
        						for (Iterator<JSONObject> it = jsonArr.iterator(); it.hasNext();) {
        							JSONObject json2 = it.next();
        							Map<String, Object> map = parseJSON2Map(json2.toString());
                    		// 系统值=cimiss返回值+8h
        							datetime = DateUtils.getDateHourAdd(
        									DateUtils.getDate(map.get("Datetime") + "", "yyyy-MM-dd HH:mm:ss"), 8);
                    	
        							// Moves the record time forward eight hours to local time,
        							// matching the eight hours taken off the request window.
        							map.put("Datetime", DateUtils.getDateHourAdd(
        									DateUtils.getDate(map.get("Datetime") + "", "yyyy-MM-dd HH:mm:ss"), 8));
        							cimissData.add(map);
        						}
        					}
        					ls.clear();
        					ls = null;
        					jsonArr.clear();
        				} catch (Exception e) {
        					e.printStackTrace();
        					log.error("获取cimiss数据为空");
        				}
        			}
        			// Runs after the request whether it succeeded or not.
        			cimiss.clear();
        			cimiss = null;
        			if (cimissData.size() != 0) {
        				log.info("数据执行入库");
        				try {
        					// Passes the field lists and their matching column lists in pairs,
        					// plus the code-to-id map built by getStationCodes.
        					addData(cimissData, elements, elementsTable, tblName, statusElements, statusElementsTable,
        							statusTblName, log, station_id_code_rel,2);
        				} catch (Exception e) {
        					e.printStackTrace();
        					log.error("一小时地面资料数据入库失败");
        				}
        			}
        			cimissData.clear();
        			cimissData = null;
        			long end = System.currentTimeMillis();
        			// Inside the batch loop, so it logs once per batch with the time elapsed since
        			// parse began.
        			log.info("任务执行完成,总共耗时:" + (end - start) + "毫秒");
				}
			}
        	
        } else {
            return;
        }
    }


    /**
     * Prints 0 and does nothing else.
     */
    public static void main(String[] args) {
        System.out.println(0);
    }
}
