/*
 * Copies the current hour's readings for local stations of type 17 from an upstream store into
 * local tables. parse loads the station list, then runs the status sync and the observation sync
 * in that order. Each sync builds SQL text per station, reads upstream rows through select on a
 * connection from the DruidDataSource that dh.getDRUID() returns, and writes local rows through
 * db. Both syncs stamp rows with the current time cut to the hour and with the full current time.
 * After an observation row is written, the arrival-report row for that station and hour, if one
 * exists, is marked as arrived.
 */
package com.velrovel.cimiss.pasom.nq;

import com.alibaba.druid.pool.DruidDataSource;
import com.hifly.db.Db;
import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.velrovel.AbstractParser;
import com.velrovel.cimiss.pasom.DsHandler;

import java.beans.PropertyVetoException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
按小时同步农气站的状态数据与观测数据入库
 */
public class RealTimeHourNqData extends AbstractParser {

    Log log = LogFactory.getLog(RealTimeHourNqData.class);
    /**
     * These static fields are shared by all instances and are overwritten on every getDb or
     * getSdDb call, so they hold the settings of whichever call ran last.
     */
    private static String driverName;
    private static String url;
    private static String user;
    private static String password;
    private DsHandler dh;

    public RealTimeHourNqData() {
        dh = new DsHandler();
    }

    /**
     * Every call borrows a new connection from the DruidDataSource that dh.getDRUID() returns; the
     * caller must close it, as select does with try-with-resources, so that it goes back to the
     * pool.
     */
    public Connection  getConnection() throws SQLException {
        DruidDataSource druid = dh.getDRUID();
        return druid.getConnection();
    }
    /**
     * These are the labels select reads for the observation query. Each one must match an alias or
     * a column name in the SELECT built in insertNqData, or getObject throws and select returns
     * only the rows completed before that point.
     */
    private String[] columns = {
            "STATION_NUMBER","OBSERVATION_DATA_DATE","TEMP","MOST_TEMP","MOST_TEMP_DATE","LEAST_TEMP","LEAST_TEMP_DATE","WET_BALL_TEMP","RELA_HUMI","LEAST_RELA_HUMI","LEAST_RELA_HUMI_DATE","LAND_PT_TEMP","MOST_LAND_PT_TEMP","MOST_LAND_PT_TEMP_DATE","LEAST_LAND_PT_TEMP","LEAST_LAND_PT_TEMP_DATE","LAND_5CM_TEMP","LAND_10CM_TEMP","LAND_15CM_TEMP","LAND_20CM_TEMP","LAND_30CM_TEMP","LAND_40CM_TEMP","LAND_50CM_TEMP","GR_TC","GR_MI","GR_MID","PAR_TC","PAR_MI","PAR_MID","CO21","LEAST_CO21","LEAST_CO21_DATE"
    };

    /**
     * Runs a query that has no bind parameters and turns each result row into a map keyed by the
     * given labels. A SQL NULL is stored as the string "null". When that value is later
     * concatenated into SQL text, an unquoted position becomes the NULL keyword and a quoted one
     * becomes the text 'null'. Any SQLException is printed and the rows gathered so far are
     * returned, so a failed query looks like an empty or short result.
     */
    public List<Map<String, Object>> select(String sql,String[] columns) {
        List<Map<String, Object>> temp = new ArrayList<Map<String, Object>>();
        try (Connection conn = getConnection();
             PreparedStatement ps = conn.prepareStatement(sql);
             ResultSet rs = ps.executeQuery()) {
            while(rs.next()){
                Map<String,Object> row = new HashMap<String, Object>();
                for (String col : columns) {
                    row.put(col,rs.getObject(col) == null? "null" : rs.getObject(col));
                }
                temp.add(row);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return temp;
    }

    /**
     * The list argument is not read; the stations come from getStations. An exception in the
     * status step stops the observation step, but the end message is still logged.
     */
    @Override
    public void parse(List<String> list) {
        log.info("开始NQ农气站数据采集！");
        try {
            List<Map<String, Object>> stations = getStations();
            //状态数据
            insertNqStatusData(stations);
            //观测数据
            insertNqData(stations);
        } catch (Exception e) {
            e.printStackTrace();
        }
        log.info("NQ农气站数据采集结束！");
    }
    //查询当前时次的到报记录，存在时生成更新语句
    private String updateArrivalReport(String insert_time,String station_id,String observe_time,Db db){
        // Returns an UPDATE only when a report row already exists for this station and hour.
        // Otherwise it returns the empty string, which the caller tests with StringUtils.isEmpty
        // to skip the update. No report row is ever created here. station_id is placed unquoted,
        // so it must be numeric text.
        String update="";
        String sql = "SELECT 1  FROM oms_nq_arrival_report where station_id ="+station_id+" AND observe_time='"+observe_time+"'";
        log.info("查询是否存在当前时次的到报"+sql);
        List<Map<String, Object>> data = db.select(sql);
        if (!data.isEmpty()) {
            update = "UPDATE oms_nq_arrival_report set " + "station_id=" + station_id + " ,observe_time='" + observe_time + " ' ,update_time='" + insert_time + " ' ,arrival_status=1" +" ,file_format_status=1"+" ,nq_timing_diagram=1"+" ,remark='数据到报'"+ " where station_id ="+station_id+" AND observe_time='"+observe_time+"'";
            log.info("更新NQ到报表语句"+update);
        }

        return update;
    }

    //从nq的上级数据库中取出数据插入本地库,并更新到报信息
    private void insertNqData(List<Map<String, Object>> listMaps) throws PropertyVetoException {
        // For each station, the loop skips the station when local oms_nq_observe_data already has
        // a row for that station and hour. This keeps reruns within the same hour from adding
        // duplicate rows.
        log.info("同步农业小气候站的观测数据开始start----");
        // The hour key comes from the pattern's literal zeros: a run at 14:37:05 gives a value
        // ending 14:00:00, which matches upstream OBSERVATION_DATA_DATE values set on the hour.
        // nowDate keeps the seconds and is used for insert_time.
        String date = format(new Date(), "yyyy-MM-dd HH:00:00");
        String nowDate = format(new Date(), "yyyy-MM-dd HH:mm:ss");
        String sql="";
        for (Map<String, Object> map : listMaps) {
            // station_code is cast, so it must be a String. String.valueOf turns a numeric id into
            // text and a missing id into "null".
            String stationCode = (String) map.get("station_code");
            System.out.println(stationCode);
            String stationId = String.valueOf(map.get("station_id"));
            log.info("查询外省观测数据----");
            String existSql = "SELECT station_id from oms_nq_observe_data where station_id ="+stationId+" AND observe_time ='"+date+"'";
            log.info("查重复sql"+existSql);
            List<Map<String, Object>> existing = db.select(existSql);
            log.info("重复+"+existing.toString());
            if(existing.size()>0)
            {continue;}
            else{

             // round(x, 2) inside CONVERT(FLOAT) keeps two decimals. Style 108 turns the
             // extreme-time columns into hh:mi:ss text, which the insert then quotes. Only
             // stations with a row in all three tables for this hour come back.
             sql = "SELECT a.STATION_NUMBER, a.OBSERVATION_DATA_DATE, CONVERT (FLOAT, round(TEMP, 2)) AS TEMP, CONVERT (FLOAT, round(MOST_TEMP, 2)) AS MOST_TEMP, CONVERT ( VARCHAR (12), MOST_TEMP_DATE, 108 ) AS MOST_TEMP_DATE, CONVERT (FLOAT, round(LEAST_TEMP, 2)) AS LEAST_TEMP, CONVERT ( VARCHAR (12), LEAST_TEMP_DATE, 108 ) AS LEAST_TEMP_DATE, CONVERT ( FLOAT, round(WET_BALL_TEMP, 2)) AS WET_BALL_TEMP, RELA_HUMI, LEAST_RELA_HUMI, CONVERT ( VARCHAR (12), LEAST_RELA_HUMI_DATE, 108 ) AS LEAST_RELA_HUMI_DATE, CONVERT ( FLOAT, round(LAND_PT_TEMP, 2)) AS LAND_PT_TEMP, CONVERT ( FLOAT, round(MOST_LAND_PT_TEMP, 2)) MOST_LAND_PT_TEMP, CONVERT ( VARCHAR (12), MOST_LAND_PT_TEMP_DATE, 108 ) AS MOST_LAND_PT_TEMP_DATE, CONVERT ( FLOAT, round(LEAST_LAND_PT_TEMP, 2)) LEAST_LAND_PT_TEMP, CONVERT ( VARCHAR (12), LEAST_LAND_PT_TEMP_DATE, 108 ) AS LEAST_LAND_PT_TEMP_DATE, CONVERT ( FLOAT, round(LAND_5CM_TEMP, 2)) LAND_5CM_TEMP, CONVERT ( FLOAT, round(LAND_10CM_TEMP, 2)) LAND_10CM_TEMP, CONVERT ( FLOAT, round(LAND_15CM_TEMP, 2)) LAND_15CM_TEMP, CONVERT ( FLOAT, round(LAND_20CM_TEMP, 2)) LAND_20CM_TEMP, CONVERT ( FLOAT, round(LAND_30CM_TEMP, 2)) LAND_30CM_TEMP, CONVERT ( FLOAT, round(LAND_40CM_TEMP, 2)) LAND_40CM_TEMP, CONVERT ( FLOAT, round(LAND_50CM_TEMP, 2)) LAND_50CM_TEMP, CONVERT (FLOAT, round(GR_TC, 2)) AS GR_TC, GR_MI, CONVERT (VARCHAR(12), GR_MID, 108) AS GR_MID, CONVERT (FLOAT, round(PAR_TC, 2)) PAR_TC, PAR_MI, CONVERT (VARCHAR(12), PAR_MID, 108) AS PAR_MID, CO21, LEAST_CO21, CONVERT ( VARCHAR (12), LEAST_CO21_DATE, 108 ) AS LEAST_CO21_DATE from DATA_DMGD a ,DATA_DM4D b ,DATA_DMRD c  where a.STATION_NUMBER = '"+stationCode+"'"+
                        "and a.OBSERVATION_DATA_DATE  =  '"+date+"'"+"AND a.STATION_NUMBER=b.STATION_NUMBER AND a.OBSERVATION_DATA_DATE=b.OBSERVATION_DATA_DATE "+"AND a.STATION_NUMBER=c.STATION_NUMBER AND a.OBSERVATION_DATA_DATE=c.OBSERVATION_DATA_DATE";
        List<Map<String, Object>> listMaps2 = select(sql,columns);
            log.info("阿里2"+listMaps2.toString());
            for (Map<String, Object> map2 : listMaps2) {
                // equals compares objects, so a STATION_NUMBER that the driver returns as a
                // non-String never matches and that row is skipped.
                if(map2.get("STATION_NUMBER").equals(stationCode))
               {
                   log.info("插入本地----");
                   // Numeric fields go in unquoted and time-of-day fields go in quoted; locat is
                   // always '1'.
                   String insert = "INSERT INTO oms_nq_observe_data(station_id,observe_time,locat,insert_time,TEMP,MOST_TEMP,MOST_TEMP_DATE,LEAST_TEMP,LEAST_TEMP_DATE,WET_BALL_TEMP,RELA_HUMI,LEAST_RELA_HUMI,LEAST_RELA_HUMI_DATE,LAND_PT_TEMP,MOST_LAND_PT_TEMP,MOST_LAND_PT_TEMP_DATE,LEAST_LAND_PT_TEMP,LEAST_LAND_PT_TEMP_DATE,LAND_5CM_TEMP,LAND_10CM_TEMP,LAND_15CM_TEMP,LAND_20CM_TEMP,LAND_30CM_TEMP,LAND_40CM_TEMP,LAND_50CM_TEMP,GR_TC,GR_MI,GR_MID,PAR_TC,PAR_MI,PAR_MID,CO21,LEAST_CO21,LEAST_CO21_DATE" +
                           ")values( '" +
                           stationId + "', '" + date + "','1','" + nowDate +"',"+map2.get("TEMP")+","+map2.get("MOST_TEMP")+",'"+map2.get("MOST_TEMP_DATE")+"',"+map2.get("LEAST_TEMP")+",'"+map2.get("LEAST_TEMP_DATE")+"',"+map2.get("WET_BALL_TEMP")+","+map2.get("RELA_HUMI")+","+map2.get("LEAST_RELA_HUMI")+",'"+map2.get("LEAST_RELA_HUMI_DATE")+"',"+map2.get("LAND_PT_TEMP")+","+map2.get("MOST_LAND_PT_TEMP")+",'"+map2.get("MOST_LAND_PT_TEMP_DATE")+"',"+map2.get("LEAST_LAND_PT_TEMP")+",'"+map2.get("LEAST_LAND_PT_TEMP_DATE")+"',"+map2.get("LAND_5CM_TEMP")+","+map2.get("LAND_10CM_TEMP")+","+map2.get("LAND_15CM_TEMP")+","+map2.get("LAND_20CM_TEMP")+","+map2.get("LAND_30CM_TEMP")+","+map2.get("LAND_40CM_TEMP")+","+map2.get("LAND_50CM_TEMP")+","+map2.get("GR_TC")+","+map2.get("GR_MI")+",'"+map2.get("GR_MID")+"',"+map2.get("PAR_TC")+","+map2.get("PAR_MI")+",'"+map2.get("PAR_MID")+"',"+map2.get("CO21")+","+map2.get("LEAST_CO21")+",'"+map2.get("LEAST_CO21_DATE")+"')";

                    log.info(stationCode+"的观测数据插入语句+"+insert);

                    Long id = db.insert(insert);
                    // The arrival report is changed only after the insert returns a positive id,
                    // so a failed insert leaves the report as it was.
                    if (id>0) {
                        log.info("观测插入成功！");
                       String updateSql =  updateArrivalReport(nowDate,stationId,date,db);
                       if(!StringUtils.isEmpty(updateSql)){
                           log.info("到报："+updateSql);
                           boolean updated = db.update(updateSql);
                           if(updated){log.info("到报更新成功！");}
                       }
                    }

                }
            }
        }
            }
    }

    //从nq的上级数据库中取出数据插入本地库
    private void insertNqStatusData(List<Map<String, Object>> listMaps) throws PropertyVetoException {
        log.info("同步农业小气候站的状态数据开始start----");
        String status = "";
        String date = format(new Date(), "yyyy-MM-dd HH:00:00");
        String nowDate = format(new Date(), "yyyy-MM-dd HH:mm:ss");
       // The inserts are collected and run only after every station has been queried, so all
       // upstream reads finish before any local write. Unlike insertNqData, this method makes no
       // existing-row check, so each run adds status rows for the hour.
       List<String> sqls = new ArrayList<String>();
        for (Map<String, Object> map : listMaps) {
            String stationCode = (String) map.get("station_code");
            System.out.println(stationCode);
            String stationId = String.valueOf(map.get("station_id"));
            log.info("查询外省----");
            // AWS_TEMP and MB_VOLTAGE are converted to text of at most six characters so that all
            // four status fields can be compared with the string "0".
            String sql = "select STATION_NUMBER,OBSERVATION_DATA_DATE,SENSOR_STATUS,CONVERT (VARCHAR(6),AWS_TEMP) as AWS_TEMP,CONVERT (VARCHAR(6),MB_VOLTAGE) as MB_VOLTAGE,SS_STATUS  from DATA_STAB  where STATION_NUMBER = '" + stationCode + "'" +
                    "and OBSERVATION_DATA_DATE  =  '" + date + "'";
            List<Map<String, Object>> listMaps2 = select(sql,new String[]{"STATION_NUMBER","OBSERVATION_DATA_DATE","SENSOR_STATUS","AWS_TEMP","MB_VOLTAGE","SS_STATUS"});
            log.info("阿里链接"+listMaps.toString());
            for (Map<String, Object> map2 : listMaps2) {
                log.info("获取的每条记录"+map2.toString());
                if(map2.get("STATION_NUMBER").equals(stationCode))
                {
                    // Any field equal to "0" gives status 2, otherwise status 1. For example,
                    // SENSOR_STATUS 1 with MB_VOLTAGE 0 gives 2. A NULL arrives as "null", which
                    // is not "0", so it counts toward status 1. A SENSOR_STATUS or SS_STATUS
                    // returned as a non-text object never equals "0".
                    if (map2.get("SENSOR_STATUS").equals("0") || map2.get("AWS_TEMP").equals("0") || map2.get("MB_VOLTAGE").equals("0")|| map2.get("SS_STATUS").equals("0")) {
                        status = "2";
                    } else {
                        status = "1";
                    }
                    log.info("插入本地----");
                    String insert = "INSERT INTO oms_nq_observe_data_status(station_id,status,observe_time,STATION_NUMBER,CREATE_DATE,SENSOR_STATUS,AWS_TEMP,MB_VOLTAGE,SS_STATUS" +
                            ") values( '" +
                            stationId + "','" + status + "','" + date + "','" + stationCode + "','" + nowDate + "','" + map2.get("SENSOR_STATUS") + "','" + map2.get("AWS_TEMP") + "','" + map2.get("MB_VOLTAGE") + "','" + map2.get("SS_STATUS") + "')";
                    sqls.add(insert);
                }
            }

        }
        for(String s: sqls) {
            log.info("状态数据：" + s);
            // Only a positive returned id is logged; any other result passes without a message.
            Long id = db.insert(s);
            if (id>0) {
                log.info("状态插入成功！");
            }
        }
    }

    //按db.properties中的url、user、password创建数据库连接池
    public ComboPooledDataSource getDb() throws PropertyVetoException {
        // Builds a new c3p0 pool from the driverClass, url, user and password keys of
        // db.properties on the classpath. If loading fails, the IOException is printed and the
        // pool is still built from whatever the empty Properties returns for those keys.
        final InputStream in = RealTimeHourNqData.class.getClassLoader().getResourceAsStream("db.properties");

        Properties properties = new Properties();
        try {
            properties.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        driverName = properties.getProperty("driverClass");
        url = properties.getProperty("url");
        user = properties.getProperty("user");
        password = properties.getProperty("password");
        ComboPooledDataSource dataSource = new ComboPooledDataSource();
        dataSource.setDriverClass(driverName);
        dataSource.setJdbcUrl(url);
        dataSource.setUser(user);
        dataSource.setPassword(password);
        return  dataSource;
    }
    //按db.properties中的SDurl、SDuser、SDpassword创建数据库连接池
    public ComboPooledDataSource getSdDb() throws PropertyVetoException {
        // Works the same way as getDb but takes the URL and credentials from the SD-prefixed keys,
        // while sharing driverClass.
        final InputStream in = RealTimeHourNqData.class.getClassLoader().getResourceAsStream("db.properties");

        Properties properties = new Properties();
        try {
            properties.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        driverName = properties.getProperty("driverClass");
        url = properties.getProperty("SDurl");
        user = properties.getProperty("SDuser");
        password = properties.getProperty("SDpassword");
        ComboPooledDataSource dataSource = new ComboPooledDataSource();
        dataSource.setDriverClass(driverName);
        dataSource.setJdbcUrl(url);
        dataSource.setUser(user);
        dataSource.setPassword(password);
        return  dataSource;
    }

    /**
     * A new SimpleDateFormat is created on each call, so concurrent callers share no formatter
     * state.
     */
    public static String format(Date date, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }
    //获取本地类型为17的站点信息
    public List<Map<String, Object>> getStations() {
        // Each returned map must carry station_code as a String, plus station_id; both sync
        // methods read these two keys. An empty list makes both syncs write nothing.
        String sql = "SELECT s.station_code,s.station_id from station s  where s.station_type='17'  ";
        List<Map<String, Object>> listMaps = db.select(sql);
        log.info("站点数量："+listMaps.size());
        return listMaps;
    }

}
