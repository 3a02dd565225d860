/*
 * Collects one hour of atmospheric composition observations from the CIMISS web service and
 * records their arrival in the database. parse works out a query hour. For each of three groups of
 * arrival report types (aerosol mass concentration, visibility, scattering) it finds the matching
 * stations, asks CIMISS for their data and marks the stations that returned records as arrived.
 * For the mass concentration group only, it also stores each station's first record. Stations of
 * every other arrival report type are then marked as arrived without a CIMISS query. One Calendar
 * is shared across these steps and shifted by hours in place, so the call order and the restoring
 * shifts matter.
 */
package com.velrovel.cimiss.pasom.atco;

import com.hifly.db.Db;
import com.velrovel.AbstractParser;
import com.velrovel.cimiss.WebsUtil;
import com.velrovel.cimiss.pasom.ReturnCode;
import com.velrovel.cimiss.pasom.StationType;
import com.velrovel.cimiss.pasom.pojo.Cimiss;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 大气成分数据采集
 */
public class RealTimeHourAtcoData extends AbstractParser {

    Log log = LogFactory.getLog(RealTimeHourAtcoData.class);
    /**
     * sdf formats the observe_time written to and matched in the database tables, and the
     * update_time; o_sdf formats the compact hour string sent in the CIMISS times parameter.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat o_sdf = new SimpleDateFormat(
            "yyyyMMddHHmmss");

    /**
     * Arrival report types of the aerosol mass concentration group. Besides selecting stations,
     * this array is compared by content in getCimissDataByArrivalReportType to decide whether
     * records go into oms_atco_observe_pmmul.
     */
    private static final String[] PMMUL = new String[]{"A0104", "B0104", "C0102"};
  
    /**
     * VIS and NEP, like PMMUL, are queried from CIMISS and are therefore skipped in the final loop
     * of parse.
     */
    private static final String[] VIS= new String[]{"A0105", "C0104"};
    private static final String[] NEP= new String[]{"B0101", "C0103"};
    /**
     * Every name after Station_Id_C is read back by exact key in insertPMMUL, including
     * RHU_PM1_Senosr. Changing a name here but not there makes getDouble fail because the key is
     * missing.
     */
    private static final String ELEMENTS =  "Station_Id_C,Year,PM10_Densty_Fore,PM2p5_Densty,PM1_Densty,PM10_MID,PM25_MID,PM1_MID,Flow_PM10_Sensor,TEM_PM10_Sensor,PRS_PM10_Sensor,RHU_PM10_Sensor,Flow_PM2p5_Sensor,TEM_PM2p5_Sensor,PRS_PM2p5_Sensor,RHU_PM2p5_Sensor,Flow_PM1_Sensor,TEM_PM1_Sensor,PRS_PM1_Sensor,RHU_PM1_Senosr";
    private static final String ELEMENTS_VIS =  "Station_Id_C,V04016,V02321,VIS_HOR_1MI,VIS_HOR_10MI,V20311";
    private static final String ELEMENTS_NEP =  "Station_Id_C,V_DATA_CODE,V04016,PSC,TEM,RHU,PRS,TEM_Chamber";


    @Override
    public void parse(List<String> list) {
        log.info("开始大气成分数据采集！");
        Calendar c = Calendar.getInstance();
        // The query hour is nine hours before now, truncated to the hour. A run at 14:37 queries
        // 05:00:00, while the report tables get that hour plus eight, 13:00:00.
        c.add(Calendar.HOUR_OF_DAY, -9);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        Date observe_date = c.getTime();
        String observe_time = o_sdf.format(observe_date);
        log.info("大气成分观测时次：" + observe_time);
        Cimiss cimiss = getCimissInfo();
        log.info(cimiss.toString());
        //获取气溶胶质量浓度站点
        Map<String, Long> stations = getStationsByArrivalReportType(Arrays.asList(PMMUL));
        // Keys are sta_num values and values are pk_id; an empty group joins to an empty staIds
        // string.
        Set<String> stationCodes = stations.keySet();
        //站点id转字符串逗号分割
        String stationIds = StringUtils.join(stationCodes, ",");
        log.info("气溶胶质量浓度站点——：" + stationIds);
        // c is shifted inside the call but comes back unchanged, so the visibility and scattering
        // queries below use the same hour.
        getCimissDataByArrivalReportType(c, cimiss, stations, stationCodes, stationIds, "CAWN_CHN_PMM_MIN", observe_time, ELEMENTS, PMMUL);


        //获取能见度站点
        Map<String, Long> stationsVIS = getStationsByArrivalReportType(Arrays.asList(VIS));
        Set<String> stationCodesVIS = stationsVIS.keySet();
        //站点id转字符串逗号分割
        String stationIdsVIS = StringUtils.join(stationCodesVIS, ",");
        log.info("能见度站点——：" + stationIdsVIS);
        getCimissDataByArrivalReportType(c, cimiss, stationsVIS, stationCodesVIS, stationIdsVIS, "CAWN_CHN_VIS", observe_time, ELEMENTS_VIS, VIS);

        //获取散射特性站点
        Map<String, Long> stationsNEP = getStationsByArrivalReportType(Arrays.asList(NEP));
        Set<String> stationCodesNEP = stationsNEP.keySet();
        String stationIdsNEP = StringUtils.join(stationCodesNEP, ",");
        log.info("散射特性站点——：" + stationIdsNEP);
        getCimissDataByArrivalReportType(c, cimiss, stationsNEP, stationCodesNEP, stationIdsNEP, "CAWN_CHN_NEP", observe_time, ELEMENTS_NEP, NEP);


        //更新其他大气成分
        List<AtcoStationObserveType> asots = AtcoStationObserveType.getAtcoStationObserveType(db, getStations(StationType.ATCO_STATION));
        // Adding eight gives the same report hour used inside getCimissDataByArrivalReportType; c
        // is not restored because nothing later reads it.
        c.add(Calendar.HOUR_OF_DAY, 8);
        Date observe_date_bj = c.getTime();
       for (AtcoStationObserveType asot:asots){
           String art= asot.getArrival_report_type();
           // Types in the three CIMISS groups were already marked from real data. Stations of any
           // remaining type are marked arrived for this hour without checking for data.
           if(ArrayUtils.contains(PMMUL,art)
                   ||ArrayUtils.contains(VIS,art)||
                   ArrayUtils.contains(NEP,art)){
               continue;
           }
           Map<String,String> stas =  asot.getStations();
           for(Map.Entry<String,String> s : stas.entrySet()){
               // Only the map value is used, as station_id, so it must parse as a Long; the key is
               // ignored.
               updateArrivalReport(Long.valueOf(s.getValue()),sdf.format(observe_date_bj),db,Arrays.asList(art));
           }
       }
    }

    /**
     * Queries CIMISS for one group at one hour, marks each station that has records as arrived for
     * the listed report types, and, for the PMMUL group, inserts the station's first record.
     */
    private void getCimissDataByArrivalReportType(Calendar c, Cimiss cimiss, Map<String, Long> stations, Set<String> stationCodes, String stationIds,String cimissDataCode ,String observe_time,String elements,String[] art) {
        String params = "userId=" + cimiss.getUserId() + "&pwd=" +
                cimiss.getUserPwd() + "&interfaceId=getCawnEleByTimeAndStaID"
                + "&dataCode="
                + cimissDataCode
                + "&times=" + observe_time + "&elements=" + elements
                + "&staIds="
                + stationIds
                + "&orderby=Station_Id_C&dataFormat=json";

        log.info("cimiss 查询参数：" + params);
        // These WebsUtil settings are static and are assigned before each request, so every
        // request uses this run's Cimiss configuration.
        WebsUtil.wsdl = cimiss.getWsdl();
        WebsUtil.targetNamespace = cimiss.getTargetNamespace();
        WebsUtil.timeoutInMilliSeconds = Long.valueOf(cimiss.getTimeoutInMilliSeconds());
        WebsUtil websUtil = new WebsUtil();
        String rstData = websUtil.getWsString("callAPI_to_serializedStr",
                params);
        JSONObject obj = JSONObject.fromObject(rstData);
        Object takeTime = obj.get("takeTime");
        log.info("大气成分站"+cimissDataCode+"本时次time访问耗时:" + takeTime.toString());
        Object returnCode = obj.get("returnCode");
        // Only SUCCESS leads to database writes; any return code other than the three handled here
        // is ignored without a log line.
        if (returnCode.equals(ReturnCode.SUCCESS)) {
            //DS下是所有站点所有要素的数据
            JSONArray array = JSONArray.fromObject(obj.get("DS").toString());
            Map<String, List<JSONObject>> atco = this.formatData(array, stationIds);
            for (Map.Entry<String, List<JSONObject>> entry : atco.entrySet()) {
                if (stationCodes.contains(entry.getKey())) {
                    //更新到报表
                    c.add(Calendar.HOUR_OF_DAY, 8);
                    Date observe_date_bj = c.getTime();
                    updateArrivalReport(stations.get(entry.getKey()), sdf.format(observe_date_bj), db, Arrays.asList(art));
                    c.add(Calendar.HOUR_OF_DAY, -8);
                    // Only the first record in the station's list is inserted; any further records
                    // for that station are ignored.
                    if(ArrayUtils.isEquals(art,PMMUL)) {
                        insertPMMUL(db, entry.getValue().get(0), stations.get(entry.getKey()), sdf.format(observe_date_bj));
                    }
                }
            }
        }  else if (returnCode.equals(ReturnCode.SUCCESS_NO_DATA)) {
            log.info("查询成功，没有对应数据..." + observe_time);
        } else if (returnCode.equals(ReturnCode.FAILED_CONNECT_SERVER)) {
            log.error("连接CIMISS服务器出错...");
        }
    }

    /**
     * 按站点数据分成1个站一条数据
     *
     * @param array      所有要素数组
     * @param stationIds 要分解的站点数据
     * @return Map<站号, List<JSONObject>>
     */
    private Map<String, List<JSONObject>> formatData(JSONArray array, String stationIds) {
        // Scans the whole array once per id, so the cost grows with stations times records. Ids
        // with no matching record are left out of the map. An empty stationIds splits into one
        // empty id that matches nothing, giving an empty map.
        String[] stationId = stationIds.split(",");
        Map<String, List<JSONObject>> data = new HashMap<String, List<JSONObject>>();
        for (String id : stationId) {
            List<JSONObject> atco = new ArrayList<JSONObject>();
            for (int i = 0; i < array.size(); i++) {
                JSONObject s = array.getJSONObject(i);
                // String equals, so a Station_Id_C value that is not a String equal to the id is
                // not matched.
                if (id.equals(s.get("Station_Id_C"))) {
                    atco.add(s);
                }
            }
            if (!atco.isEmpty()) {
                data.put(id, atco);
            }
        }
        return data;
    }

    /**
     * The existence check matches any report type for the station and hour, but the update only
     * touches rows of the given types. When no row exists, nothing is inserted and the arrival
     * goes unrecorded.
     */
    private void updateArrivalReport(Long station_id, String observe_time, Db db, List<String> arrivalReportTypes) {
        StringBuilder sql0 = new StringBuilder("SELECT 1 " +
                " FROM oms_atco_arrival_report where station_id =")
                .append(station_id)
                .append(" AND observe_time='")
                .append(observe_time).append("'");
        log.info("查询是否存在当前时次的到报" + sql0);
        List<Map<String, Object>> data = db.select(sql0.toString());
        if (!data.isEmpty()) {
            StringBuilder update = new StringBuilder();
            update.append("UPDATE oms_atco_arrival_report set ");
            update.append("update_time='").append(sdf.format(new Date())).append("'");
            // atco_timing_diagram=1 together with the fixed remark marks the hour as arrived
            // normally.
            update.append(",atco_timing_diagram=1");
            update.append(",remark='到报状态正常，本时次正常!'");
            update.append(" where station_id =").append(station_id)
                    .append(" AND observe_time='")
                    .append(observe_time).append("'");
            update.append(" AND arrival_report_type IN (");
            for (int i = 0; i < arrivalReportTypes.size(); i++) {
                update.append("'");
                update.append(arrivalReportTypes.get(i));
                update.append("'");
                if (i != arrivalReportTypes.size() - 1) {
                    update.append(",");
                }
            }
            update.append(")");

            log.info("更新大气成分到报表语句" + update.toString());
            db.update(update.toString());
        }
    }

    /**
     * Returns sta_num mapped to pk_id for stations with sta_eqm_type_code '11' that observe any of
     * the given types. DISTINCT removes repeated pairs from several matching items; if one sta_num
     * maps to several pk_id values, the last row read wins.
     */
    private Map<String, Long> getStationsByArrivalReportType(List<String> arrivalReportTypes) {
        StringBuilder sql = new StringBuilder();
        sql.append("select DISTINCT sta_basic_info.sta_num,sta_basic_info.pk_id from sta_basic_info INNER JOIN oms_atco_observe_item ON sta_basic_info.pk_id = oms_atco_observe_item.station_id");
        sql.append(" INNER JOIN oms_atco_observe_item_def ON oms_atco_observe_item.atco_observe_item_def_id = oms_atco_observe_item_def.atco_observe_item_def_id");
        sql.append(" AND sta_basic_info.sta_eqm_type_code=")
                .append("'").append("11").append("'")
                .append(" AND oms_atco_observe_item_def.arrival_report_type in (");

        for (int i = 0; i < arrivalReportTypes.size(); i++) {
            sql.append("'");
            sql.append(arrivalReportTypes.get(i));
            sql.append("'");
            if (i != arrivalReportTypes.size() - 1) {
                sql.append(",");
            }
        }
        sql.append(")");
        log.info(sql.toString());
        List<Map<String, Object>> data = db.select(sql.toString());
        Map<String, Long> nk = new HashMap<String, Long>();
        for (Map<String, Object> d : data) {
            // A null pk_id becomes the text null through String.valueOf and makes Long.valueOf
            // throw NumberFormatException.
            nk.put(String.valueOf(d.get("sta_num")), Long.valueOf(String.valueOf(d.get("pk_id"))));
        }
        return nk;
    }

    //插入气溶胶体质量浓度表
    private Long insertPMMUL(Db db, JSONObject j, Long station_id, String observe_time) {
        StringBuffer sqlc = new StringBuffer();
        sqlc.append("select 1 as repeat from  oms_atco_observe_pmmul where station_id =")
                .append(station_id).append(" and observe_time ='").append(observe_time).append("'");
        List<Map<String, Object>> data = db.select(sqlc.toString());
        boolean flag = false;
        if (data.size() > 0) {
            Map<String, Object> key = data.get(0);
            // The duplicate flag is set only when the first row's repeat column is non-empty and
            // parses to 1; otherwise the insert proceeds.
            if (key.containsKey("repeat") && !StringUtils.isEmpty(key.get("repeat").toString())
                    && 1 == Integer.valueOf(key.get("repeat").toString()).intValue()) {
                flag = true;
            }
        }
        if (!flag) {
            StringBuffer sql = new StringBuffer();
            // Values are appended in the same order as the column list. That order is: station_id,
            // database getdate() twice around observe_time, data_status 0, minute_observe_time
            // equal to observe_time, the fixed code 2225 for both item code columns, and the
            // station code in both code columns. The JSON fields follow in ELEMENTS order. Text
            // fields pass through sqlText; numbers come from getInt/getDouble, which fail on
            // missing or non-numeric values.
            sql.append("insert into oms_atco_observe_pmmul(station_id,local_insert_time,observe_time,insert_time,data_status,minute_observe_time,item_code,station_code,pmmul_station_code,pmmul_item_code,pmmul_year,pmmul_pm10_density,pmmul_pm25_density,pmmul_pm1_density,pmmul_pm10_udid,pmmul_pm25_udid,pmmul_pm1_udid,pmmul_pm10_rain,pmmul_pm10_temp,pmmul_pm10_pressure,pmmul_pm10_humidity,pmmul_pm25_rain,pmmul_pm25_temp,pmmul_pm25_pressure,pmmul_pm25_humidity,pmmul_pm1_rain,pmmul_pm1_temp,pmmul_pm1_pressure,pmmul_pm1_humidity)")
                  .append("values(").append(station_id).append(",").append("getdate()").append(",'").append(observe_time)
                    .append("',getdate(),").append(0).append(",'")
                    .append(observe_time).append("',").append("2225").append(",'")
                    .append(sqlText(j.getString("Station_Id_C"))).append("','").append(sqlText(j.getString("Station_Id_C"))).append("',")
                    .append("2225").append(",").append(j.getInt("Year")).append(",")
                    .append(j.getDouble("PM10_Densty_Fore")).append(",").append(j.getDouble("PM2p5_Densty")).append(",")
                    .append(j.getDouble("PM1_Densty")).append(",'").append(sqlText(j.getString("PM10_MID"))).append("','")
                    .append(sqlText(j.getString("PM25_MID"))).append("','").append(sqlText(j.getString("PM1_MID"))).append("',")
                    .append(j.getDouble("Flow_PM10_Sensor")).append(",").append(j.getDouble("TEM_PM10_Sensor")).append(",")
                    .append(j.getDouble("PRS_PM10_Sensor")).append(",").append(j.getDouble("RHU_PM10_Sensor")).append(",")
                    .append(j.getDouble("Flow_PM2p5_Sensor")).append(",").append(j.getDouble("TEM_PM2p5_Sensor")).append(",")
                    .append(j.getDouble("PRS_PM2p5_Sensor")).append(",").append(j.getDouble("RHU_PM2p5_Sensor")).append(",")
                    .append(j.getDouble("Flow_PM1_Sensor")).append(",").append(j.getDouble("TEM_PM1_Sensor")).append(",")
                    .append(j.getDouble("PRS_PM1_Sensor")).append(",").append(j.getDouble("RHU_PM1_Senosr"))
                    .append(") ").append(";");
            db.insert(sql.toString());
        }
        return 1L;
    }

    private static String sqlText(String value) {
        // Doubles single quotes so the value can sit inside a quoted SQL literal; for example, a'b
        // becomes a''b. A null is returned as null, which StringBuffer.append writes as the text
        // null between the quotes.
        return value == null ? null : value.replace("'", "''");
    }

}
