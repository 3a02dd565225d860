/*
 * Seeds placeholder hourly arrival rows for each soil station, so that later data processing has a
 * row to update. parse builds a window from midnight yesterday to midnight tomorrow and reads the
 * station list. For each station, initializeArrival finds the latest hourly row already stored and
 * inserts one missing-data row per hour from there up to the end of the window. Inserts go out in
 * batches of 24 statements, and any remainder is sent after the loop.
 */
package com.velrovel.cimiss.pasom.asm;

import com.velrovel.AbstractParser;
import com.velrovel.cimiss.pasom.ArrivalReportType;
import com.velrovel.cimiss.pasom.ArrivalStatus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @ClassName: RealTimeDataReportAsm
 * @Description: 土壤站到报记录预初始化
 */
public class RealTimeDataReportAsm extends AbstractParser {

  private static final Log log = LogFactory.getLog(RealTimeDataReportAsm.class);

  private static final String ASM_STATION =
      "select station_id,station_code,station_type from station where station_type = '04'   order by station_code asc";

  private static final SimpleDateFormat CONVERT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

  @Override
  public void parse(List<String> list) {
    log.info("土壤站初始化");
    // Both bounds come from today's midnight. endTime is cloned before beginTime is moved back a
    // day, so a run at 15:20 gets a window from yesterday 00:00 up to, but not including, tomorrow
    // 00:00: 48 hourly slots.
    Calendar beginTime = Calendar.getInstance();
    beginTime.set(Calendar.HOUR_OF_DAY, 0);
    beginTime.set(Calendar.MINUTE, 0);
    beginTime.set(Calendar.SECOND, 0);
    beginTime.set(Calendar.MILLISECOND, 0);
    Calendar endTime = (Calendar) beginTime.clone();
    endTime.add(Calendar.DATE, 1); // 结束时间为第二天的0点
    beginTime.add(Calendar.DATE, -1);// 开始时间为前一天的0点

    List<Map<String, Object>> stationList = db.select(ASM_STATION);
    for (Map<String, Object> station : stationList) {
      // A stored timestamp that fails to parse for one station is logged, and the loop goes on to
      // the next station.
      try {
        initializeArrival(station, beginTime, endTime);
      } catch (ParseException e) {
        log.error(e.getMessage());
      }
    }

  }
  /**
   * 
   * initializeArrival:预初始化
   * 
   * @param station
   * @throws ParseException
   */
  private void initializeArrival(Map<String, Object> station, Calendar beginTime, Calendar endTime)
      throws ParseException {
    Long station_id = Long.valueOf((station.get("station_id")).toString());
    List<String> sql24 = new ArrayList<String>();

    int[] timeRules = {60, 0};
    int interval = 60;

    List<Map<String, Object>> maxObj = getMaxInitializedArrivalTime(station_id, beginTime, endTime);
    Calendar maxArrivalTime = Calendar.getInstance();

    // max() without GROUP BY still yields one row when the table holds nothing for the station, so
    // get(0) exists and a null maxtime means no hourly rows yet.
    String maxtime = maxObj.get(0).get("maxtime") == null ? null : maxObj.get(0).get("maxtime").toString();

    if (!StringUtils.isEmpty(maxtime)) {
      maxArrivalTime.setTime(CONVERT.parse(maxtime));// 数据库的最后记录时间
    }
    
    // With no rows yet, the first slot is yesterday 00:00 and 48 rows follow. If the latest row is
    // today 10:00, slots start at 11:00 and 13 rows cover 11:00 to 23:00. A latest row at 23:00
    // today or later inserts nothing.
    if ((StringUtils.isEmpty(maxtime)) || (maxArrivalTime.before(beginTime))) {// 没有历史记录或者最后记录时间在开始时间前
      maxArrivalTime = (Calendar) beginTime.clone();
      maxArrivalTime.add(Calendar.MINUTE, timeRules[1]);
    } else {
      maxArrivalTime.add(Calendar.MINUTE, interval);// 在记录的最后时间后再插入
    }

    StringBuffer sql = new StringBuffer();
    while (maxArrivalTime.before(endTime)) {
      sql.append(
          "insert into oms_asm_arrival_report (station_id,arrival_report_type, observe_time");
      sql.append(",insert_time,arrival_status,data_status,asm_timing_diagram)");
      sql.append("values(");
      sql.append(station_id).append(",'").append(ArrivalReportType.ASM_HOUR).append("','")
          .append(CONVERT.format(maxArrivalTime.getTime())).append("','")
          .append(CONVERT.format(new Date())).append("',").append(ArrivalStatus.NODATA).append(",")
          .append(0).append(",").append(ASM_TimingDiagram.NODATA)
          .append(")");
      sql24.add(sql.toString());
      sql.setLength(0);
      // A batch whose update returns false is kept, so the list grows past 24 and this check no
      // longer matches. All remaining statements then go out together in the final update after
      // the loop.
      if (sql24.size() == 24) {
        Boolean success = db.update(sql24.toArray(new String[24]));
        log.debug(sql24.toString());
        if (success) {// 批量插入成功后清空
          sql24.clear();
        }
      }
      maxArrivalTime.add(Calendar.MINUTE, interval);
    }
    if (sql24.size() > 0) {
      db.update(sql24.toArray(new String[sql24.size()]));
    }
  }

  private List<Map<String, Object>> getMaxInitializedArrivalTime(Long station_id,
      Calendar beginTime, Calendar endTime) {
    StringBuffer maxTime = new StringBuffer();// 表中的最大值
    maxTime.append(
        "select max(observe_time) as maxtime from oms_asm_arrival_report ");
    maxTime.append(" where arrival_report_type = '").append(ArrivalReportType.ASM_HOUR).append("'");
    maxTime.append(" and station_id =").append(station_id);
    log.debug("查看数据库中的最大记录时间:" + maxTime.toString());
    List<Map<String, Object>> maxObj = db.select(maxTime.toString());
    return maxObj;
  }

}
