/*
 * Pulls one hour of soil moisture observations from the CIMISS web service and stores them per
 * station. parse queries all soil stations for the hour eight hours before now and groups the JSON
 * records by station code. For each station not yet stored it inserts one row of 20 depths by four
 * values, and generateSql and generateParams must emit placeholders and values in the same order.
 * The new row's key and a map from list2Map feed analyzeData, which writes statuses, diagram state
 * and remark into the hourly arrival row seeded by RealTimeDataReportAsm.
 */
package com.velrovel.cimiss.pasom.asm;

import com.hifly.db.Db;
import com.velrovel.AbstractParser;
import com.velrovel.cimiss.WebsUtil;
import com.velrovel.cimiss.pasom.ArrivalStatus;
import com.velrovel.cimiss.pasom.ReturnCode;
import com.velrovel.cimiss.pasom.StationType;
import com.velrovel.cimiss.pasom.pojo.Cimiss;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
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

public class RealTimeHourAsmData extends AbstractParser {

  Log log = LogFactory.getLog(RealTimeHourAsmData.class);

  /**
   * Index 0 is the station code used for grouping. Indexes 1 to 4 are the values stored per depth
   * in the volume, humidity, weight and valid columns, in that order. Index 5 is the depth,
   * matched against 10, 20 … 200.
   */
  private static final String[] CIMISS_ASM_ELEMENTS =
      {"Station_Id_C", "SVWC", "SRHU", "SWWC", "SVMS", "Soil_Depth_BelS"};

  private static final String ELEMENTS =
      "Station_Id_C,SVWC,SRHU,SWWC,SVMS,Soil_Depth_BelS";

  /**
   * Format for times written to and matched in the database; o_sdf below is the compact form sent
   * as the CIMISS times parameter.
   */
  private static final SimpleDateFormat sdf =
      new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

  private static final SimpleDateFormat o_sdf = new SimpleDateFormat("yyyyMMddHHmmss");


  @Override
  public void parse(List<String> list) {

    // cimiss获取数据
    log.info("开始土壤水分站数据采集！");
    // 取当前时间8小时前的整点时次
    Calendar c = Calendar.getInstance();
    // If the job runs at 14:37, the query hour is 06:00, so the times value ends in 060000. The 8
    // hours are added back later, so rows are stored under the 14:00 slot. Milliseconds are left
    // as they are, but neither format shows them.
    c.add(Calendar.HOUR_OF_DAY, -8);
    c.set(Calendar.MINUTE, 0);
    c.set(Calendar.SECOND, 0);
    Date observe_date = c.getTime();
    String observe_time = o_sdf.format(observe_date);

    log.debug("土壤水分站观测时次：" + observe_time);

    // cimiss访问参数封装
    Cimiss cimiss = getCimissInfo();
    log.debug(cimiss.toString());
    // Maps station codes to database ids. Its keys are joined into the staIds list, and it is
    // later used to look up the id for each returned group.
    Map<String, Long> stations = getStations(StationType.ASM_STATION);
    Set<String> stationCodes = stations.keySet();
    String stationIds = StringUtils.join(stationCodes, ",");

    String params = new StringBuilder("").append("userId=").append(cimiss.getUserId())
        .append("&pwd=").append(cimiss.getUserPwd()).append("&interfaceId=")
        .append("getAgmeEleByTimeAndStaID").append("&dataCode=").append("AGME_CHN_SOIL_HOR")
        .append("&elements=").append(ELEMENTS).append("&times=").append(observe_time)
        .append("&staIds=").append(stationIds).append("&orderby=Station_Id_C")
        .append("&dataFormat=json").toString();
    // The password is masked before logging, since params carries it in clear text.
    log.debug("cimiss 查询参数：" + StringUtils.replace(params, cimiss.getUserPwd(), "******"));

    // WebsUtil takes its endpoint, namespace and timeout from static fields, so they are assigned
    // on the class before the instance makes the call.
    WebsUtil.wsdl = cimiss.getWsdl();
    WebsUtil.targetNamespace = cimiss.getTargetNamespace();
    WebsUtil.timeoutInMilliSeconds = Long.valueOf(cimiss.getTimeoutInMilliSeconds());
    WebsUtil websUtil = new WebsUtil();
    String rstData = websUtil.getWsString("callAPI_to_serializedStr", params);
    JSONObject obj = JSONObject.fromObject(rstData);
    Object takeTime = obj.get("takeTime");
    log.info("自动土壤水分站本时次time访问耗时:" + takeTime.toString());
    Object returnCode = obj.get("returnCode");
    // Only SUCCESS leads to storing data. Return codes other than the two logged below pass with
    // no action and no log line.
    if (returnCode.equals(ReturnCode.SUCCESS)) {
      JSONArray array = JSONArray.fromObject(obj.get("DS").toString());
      Map<String, List<JSONObject>> soil = formatData(array, stationIds);
      // c still holds the query hour. Adding the 8 hours back gives the hour under which business
      // rows are stored and arrival rows are matched.
      c.add(Calendar.HOUR_OF_DAY, 8);
      Date observe_date_bj = c.getTime();
      for (Map.Entry<String, List<JSONObject>> entry : soil.entrySet()) {
        Long station_id = stations.get(entry.getKey());
        // A station that already has a business row for this hour is skipped, so rerunning the
        // same hour inserts no second row for it.
        if (isRepeat(db, sdf.format(observe_date_bj), station_id)) {
          continue;
        }
        String sql = generateSql(entry.getValue(), CIMISS_ASM_ELEMENTS, sdf.format(observe_date_bj),
            sdf.format(new Date()), station_id);
        // Stations with no records in the response get an empty list from formatData and therefore
        // an empty statement. Nothing is inserted or analysed for them.
        if (!StringUtils.isEmpty(sql)) {
          log.debug("土壤站观测数据插入语句：" + sql);
          Connection conn = db.getConnection();
          try {
            // RETURN_GENERATED_KEYS lets the new row's id be read back and passed to analysis as
            // asm_business_data_id. The id stays null if no key comes back.
            PreparedStatement stmt = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            List<Object> values = generateParams(entry.getValue(), CIMISS_ASM_ELEMENTS);
            for (int i = 0; i < values.size(); i++) {
              stmt.setObject(i + 1, values.get(i));
            }
            stmt.executeUpdate();
            ResultSet rs = stmt.getGeneratedKeys();
            Long asm_business_data_id = null;
            if (rs.next()) {
              asm_business_data_id = rs.getLong(1);
            }
            Map<String, Object> row = list2Map(entry.getValue());// 格式化数据
            row.put("asm_business_data_id", asm_business_data_id);
            log.debug("土壤站观测数据格式化后数据：" + row.toString());
            analyzeData(row, db, observe_date_bj, new Date(), station_id);// 数据质控
          } catch (SQLException e) {
            log.error("插入数据异常" + e.getMessage());
            log.error("异常语句:" + sql);
          } finally {
            try {
              conn.close();
            } catch (SQLException e) {
              log.error("土壤站采集关闭数据库连接失败。。。");
            }
          }
        }
      }
    } else if (returnCode.equals(ReturnCode.SUCCESS_NO_DATA)) {
      log.info("查询成功，没有对应数据...");
    } else if (returnCode.equals(ReturnCode.FAILED_CONNECT_SERVER)) {
      log.error("连接CIMISS服务器出错...");
    }
  }

  /**
   * sql语句
   */
  private String generateSql(List<JSONObject> list, String[] CIMISS_ASM_ELEMENTS,
      String observe_time, String insert_time, Long station_id) {
    // Three fixed columns plus 20 depths (10 to 200 in steps of 10) times four values give 80
    // placeholders. Station id and both times go into the text directly. An empty list returns an
    // empty string.
    StringBuffer sql = new StringBuffer();
    if (!list.isEmpty()) {
      sql.append("insert into oms_asm_business_data");
      sql.append("(station_id,observe_time,insert_time");
      for (int i = 10; i <= 200; i += 10) {
        sql.append(",avg_").append(i)
            .append("cm_volume,avg_").append(i).append("cm_humidity,avg_")
            .append(i).append("cm_weight,avg_").append(i).append("cm_valid");
      }
      sql.append(") values(");
      sql.append(station_id + "," + "'" + observe_time + "'," + "'" + insert_time + "',");
      // Four placeholders for each depth, in ascending depth order, one group per depth whatever
      // the records.
      for (int j = 10; j <= 200; j += 10) {
        sql.append("?");
        sql.append(",");
        sql.append("?");
        sql.append(",");
        sql.append("?");
        sql.append(",");
        sql.append("?");
        sql.append(",");
      }
      // Removes the comma left after the last placeholder group before the value list is closed.
      sql.delete(sql.length() - 1, sql.length());
      sql.append(")");
    }
    return sql.toString();
  }

  /**
   * sql语句参数值，与generateSql中的占位符顺序一致
   */
  private List<Object> generateParams(List<JSONObject> list, String[] CIMISS_ASM_ELEMENTS) {
    List<Object> values = new ArrayList<Object>();
    // Must walk depths in the same order as generateSql so the i-th value binds to the i-th
    // placeholder. Of two records at one depth the later one counts, as in list2Map.
    for (int j = 10; j <= 200; j += 10) {
      // r ends up as the last record whose depth equals j, or null if none matches.
      JSONObject r = null;
      for (JSONObject o : list) {
        if (o.getInt(CIMISS_ASM_ELEMENTS[5]) == j) {
          r = o;
        }
      }
      for (int k = 1; k <= 4; k++) {
        // A depth without a record is missing ("///").
        String value = r == null ? "///" : convert99999(r.getString(CIMISS_ASM_ELEMENTS[k]), false);
        // Take a record at 20 cm with SVWC "999999" and SRHU "23.5". SVWC becomes "///" and is
        // bound as a String, while SRHU is bound as the Double 23.5. A depth with no record binds
        // four "///" strings.
        values.add(value.contains("/") ? value
            : Double.valueOf(r.getDouble(CIMISS_ASM_ELEMENTS[k])));
      }
    }
    return values;
  }

  /**
   * 格式化cimiss数据
   */
  private Map<String, List<JSONObject>> formatData(JSONArray array, String stationIds) {
    // Each station code gets a key, even when nothing matches, so the map size equals the number
    // of stations. Each code scans the whole array. equals against a String code matches only
    // values that are themselves strings.
    String[] stationId = stationIds.split(",");
    Map<String, List<JSONObject>> data = new HashMap<String, List<JSONObject>>();
    for (String id : stationId) {
      List<JSONObject> soil = new ArrayList<JSONObject>();
      for (int i = 0; i < array.size(); i++) {
        JSONObject s = array.getJSONObject(i);
        if (id.equals(s.get(CIMISS_ASM_ELEMENTS[0]))) {
          soil.add(s);
        }
      }
      data.put(id, soil);
    }

    return data;
  }

  /**
   * 转化999999为///
   * 
   * @param isAdd 插入数据添加强制类型'',解析数据不添加
   */
  private String convert99999(String str, boolean isAdd) {
    // Any value containing 999999 as a substring is replaced. With isAdd true, the marker is
    // quoted for inlining into SQL text; with false, it is the bare marker. Every call shown
    // passes false.
    if (isAdd) {
      if (str.contains("999999")) {
        str = "'///'";
      }
    } else {
      if (str.contains("999999")) {
        str = "///";
      }
    }
    return str;
  }

  /**
   * list to map
   */
  private Map<String, Object> list2Map(List<JSONObject> soil) {
    // Keys follow the insert's column names, such as avg_30cm_humidity. Values here stay strings,
    // unlike the Doubles bound in the insert.
    Map<String, Object> data = new HashMap<String, Object>();
    // A depth without a record is missing ("///") in all four columns, as generateParams binds it.
    for (int i = 10; i <= 200; i += 10) {
      for (String kind : new String[] {"volume", "humidity", "weight", "valid"}) {
        data.put("avg_" + i + "cm_" + kind, "///");
      }
    }
    // A later record at the same depth overwrites an earlier one. Records at depths outside 10 to
    // 200, or between the steps, change nothing.
    for (JSONObject o : soil) {
      for (int i = 10; i <= 200; i += 10) {
        if (o.getInt(CIMISS_ASM_ELEMENTS[5]) == i) {
          data.put(new StringBuilder("avg_").append(i).append("cm_volume").toString(),
              convert99999(o.get(CIMISS_ASM_ELEMENTS[1]).toString(), false));
          data.put(new StringBuilder("avg_").append(i).append("cm_humidity").toString(),
              convert99999(o.get(CIMISS_ASM_ELEMENTS[2]).toString(), false));
          data.put(new StringBuilder("avg_").append(i).append("cm_weight").toString(),
              convert99999(o.get(CIMISS_ASM_ELEMENTS[3]).toString(), false));
          data.put(new StringBuilder("avg_").append(i).append("cm_valid").toString(),
              convert99999(o.get(CIMISS_ASM_ELEMENTS[4]).toString(), false));
        }
      }
    }

    return data;
  }

  /**
   * 分析数据
   */
  private void analyzeData(Map<String, Object> row, Db db, Date observe_time, Date insert_time,
      long station_id) {
    log.debug("数据分析过程开始");
    // The arrival status comes from the observation and insert times, and the data status from the
    // formatted row. Both, plus the insert time, go to updateArrivalReport in the params map.
    RealTimeAnalysisAsmData analyse = new RealTimeAnalysisAsmData();
    log.debug("站点" + station_id + "在" + sdf.format(observe_time) + "数据分析");
    // 分析到报状态
    long arrival_status = analyse.arrivalStatusAnalyse(observe_time, insert_time, db);
    // 获取质控数据状态
    long data_status = analyse.dataStatusAnaly(row, db, station_id, sdf.format(observe_time));
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("arrival_status", arrival_status);
    params.put("data_status", data_status);
    params.put("insert_time", sdf.format(insert_time));
    updateArrivalReport(params, station_id, sdf.format(observe_time), db);

  }
  /**
   * 
   * updateArrivalReport:更新报表
   */
  private void updateArrivalReport(Map<String, Object> params, Long station_id,
      String observe_time, Db db) {
    // Results are written only when an arrival row already exists for this station and hour, as
    // seeded by RealTimeDataReportAsm. Without that row, the arrival table is left unchanged.
    String sql =
        "SELECT 1  FROM oms_asm_arrival_report where station_id =" + station_id
            + " AND observe_time='" + observe_time + "'";
    log.debug("查询是否存在当前时次的到报" + sql);
    List<Map<String, Object>> data = db.select(sql);
    if (!data.isEmpty()) {
      // The statuses are read back as longs so that timeStatusAnalyse can derive the diagram value
      // and remark that the update writes.
      long arrival_status = Long.valueOf((params.get("arrival_status")).toString());
      long data_status = Long.valueOf((params.get("data_status")).toString());
      Map<String, Object> diagramAndremark = timeStatusAnalyse(arrival_status, data_status);
      String update =
          "UPDATE oms_asm_arrival_report set station_id=" + station_id + " ,observe_time='"
              + observe_time + " ' ,insert_time='" + params.get("insert_time")
              + " ' ,arrival_status=" + arrival_status + " ,data_status=" + data_status
              + " ,asm_timing_diagram=" + diagramAndremark.get("asm_timing_diagram") + " ,remark='"
              + diagramAndremark.get("remark") + "'" + " where station_id =" + station_id
              + " AND observe_time='" + observe_time + "'";
      log.debug("更新土壤到报表语句" + update);
      db.update(update);
    }

  }
  /**
   * 
   * timeStatusAnalyse:流水图分析
   */
  public Map<String, Object> timeStatusAnalyse(long arrival_status, long data_status) {
    StringBuffer remarkstr = new StringBuffer();
    Map<String, Object> data = new HashMap<String, Object>();
    // If isTimely reports false, the diagram is NODATA. Otherwise the remark starts with the
    // arrival kind: data_status 1 or 4 gives NORMAL, 2 gives ERROR with a missing remark, and 3
    // gives ERROR with an out-of-range remark. Example: TIMELY with data_status 3 gives ERROR (3).
    // Any other data_status puts no asm_timing_diagram entry in the map.
    if (!ArrivalStatus.isTimely(arrival_status)) {
      remarkstr.append("到报状态为未到,本时次无数据");
      data.put("asm_timing_diagram", ASM_TimingDiagram.NODATA);
      // 当前时次未到的
    } else {

      if (ArrivalStatus.TIMELY == arrival_status) {
        remarkstr.append("到报状态为及时报,");
      }
      if (ArrivalStatus.DELAYED == arrival_status) {
        remarkstr.append("到报状态为逾限报,");
      }
      if (ArrivalStatus.LACK == arrival_status) {
        remarkstr.append("到报状态为缺报,");
      }
      remarkstr.append("文件格式正常,");
      log.debug("质控数据状态3：" + data_status);
      if (data_status == 1L) {
        remarkstr.append("数据状态正常,本时次正常");
        data.put("asm_timing_diagram", ASM_TimingDiagram.NORMAL);
      }
      if (data_status == 4L) {
        remarkstr.append("数据状态正常,本时次正常");
        data.put("asm_timing_diagram", ASM_TimingDiagram.NORMAL);
      }
      if (data_status == 2L
          || data_status == 3L) {
        if (2L == data_status) {
          remarkstr.append("数据状态缺测,本时次错误");
        } else {
          remarkstr.append("数据状态超限,本时次错误");
        }
        data.put("asm_timing_diagram", ASM_TimingDiagram.ERROR);
      }
    }
    data.put("remark", remarkstr.toString());
    return data;
  }

  /**
   * 
   * isRepeat:重复判断
   */
  private boolean isRepeat(Db db, String observe_time, Long station_id) {
    // The query aliases its constant as repeat. Only a first row whose repeat value parses to 1
    // counts as already stored; an empty result gives false.
    String sql =
        "select 1 AS repeat from  oms_asm_business_data where observe_time ='" + observe_time
            + "' and station_id =" + station_id;
    List<Map<String, Object>> data = db.select(sql);
    boolean flag = false;
    if (data.size() > 0) {
      Map<String, Object> key = data.get(0);
      if ((key.containsKey("repeat")) && (!StringUtils.isEmpty(key.get("repeat").toString()))
          && (1 == Integer.valueOf(key.get("repeat").toString()))) {
        flag = true;
      }
    }
    return flag;
  }

  /**
   * 检测缺报站
   */
  @Deprecated
  private Set<String> checkMissing(Set<String> cimissCodes, Set<String> stationCodes) {
    // Collects codes in stationCodes that are absent from cimissCodes. When none are absent, the
    // whole stationCodes set is returned instead of an empty one.
    Set<String> temp = new HashSet<String>();
    for (String code : stationCodes) {
      if (!cimissCodes.contains(code)) {
        temp.add(code);
      }
    }
    if (0 == temp.size()) {
      temp.addAll(stationCodes);
    }
    return temp;
  }

}
