/*
 * Copies forecast rows from a remote SQL Server database into the local ocean-area table, but only
 * when the remote modification time is later than the newest forecast time already stored locally.
 * parse compares the two timestamps and reads all remote rows through a pooled c3p0 connection. It
 * renames each source column to its local field, stamps every row with the remote time and the run
 * time, and hands the generated INSERT statements to the inherited db helper. The remote pool is
 * created once and kept in a static map, so every instance shares it.
 */
package com.velrovel.database.tianjin;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.velrovel.AbstractParser;
import com.velrovel.util.Config;
import com.velrovel.util.date.DateUtils;

import java.beans.PropertyVetoException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SynOceanAreaTable extends AbstractParser {

    private Log log = LogFactory.getLog(SynOceanAreaTable.class);
    /**
     * Static cache of data sources keyed by name; only the "newSysTableDs" entry is used, so the
     * remote pool is built on first use and shared by every instance of the class.
     */
    private static Map<String, Object> pool = new HashMap<String, Object>();


    /**
     * Reads the remote last-modified timestamp from the first row of the result and returns null
     * when there are no rows or the value is empty, which parse treats as nothing to sync; because
     * select turns SQL NULL into an empty string, the empty check also covers a NULL column.
     */
    private Date getRemoteMaxTime(){

        List<Map<String,Object>> maps =  select(sql_query_tabTimedata);
        if (maps.size()>0){
            String date = (String)maps.get(0).get("LastModifyTime");
            if(!"".equals(date) && date != null){
                return DateUtils.getDate(date,"yyyy-MM-dd HH:mm:ss");
            }
        }
        return null;
    }
    /**
     * Reads the newest fforTime already stored locally through the inherited db helper rather than
     * the remote pool; parse writes the remote timestamp into fforTime, so this tracks the remote
     * time of the last sync, and null means the local table is empty or the value is blank.
     */
    private Date getNativeMaxTime(){

        List<Map<String,Object>> maps =  db.select(sql_native_tabTimedata);
        if (maps.size()>0){
            String time = (String)maps.get(0).get("fforTime");
            if(!"".equals(time) && time != null){
                return DateUtils.getDate(time,"yyyy-MM-dd HH:mm:ss");
            }
        }
        return null;
    }


    /**
     * Runs a query on the remote pool and returns one map per row, keyed by column name, with
     * every value read as a string and SQL NULL replaced by an empty string. Errors are logged,
     * not thrown, and the caller gets the rows read before the failure, possibly none, so an empty
     * list can mean no data or a failed query.
     */
    private List<Map<String,Object>> select(String strSql){
        Connection con = null;
        Statement stmt = null;
        Vector<Map<String,Object>> vec = new Vector<Map<String, Object>>();
        ResultSet resultSet = null;
        String temp = "";
        try{
            con = this.getConnection();
            stmt = con.createStatement();
            // 查询并获取返回结果
            resultSet = stmt.executeQuery(strSql);
            // 获取返回结果列集
            ResultSetMetaData meta = resultSet.getMetaData();
            while(resultSet.next()){
                Map<String,Object> hash = new HashMap<String,Object>();
                //迭代读取数据库字段值
                for(int i=1; i<=meta.getColumnCount(); i++){
                    temp = resultSet.getString(meta.getColumnName(i));
                    temp = temp==null?"":temp;
                    hash.put(meta.getColumnName(i), temp);
                }
                vec.add(hash);
            }
        } catch (SQLException e) {
            log.error(e);
        } catch (Exception e) {
            log.error(e);
        } finally {
            // Resources are closed in reverse order of opening; each close is skipped when that
            // resource was never obtained, for example when getConnection returned null and
            // createStatement failed.
            try {
                if(resultSet != null) 		resultSet.close();
                if(stmt != null) 		stmt.close();
                if(con != null && !con.isClosed())  con.close();
            } catch(Exception ex) {
                log.error(ex);
            }
        }

        return vec;
    }



    /**
     * Returns null instead of throwing when the pool is missing or cannot hand out a connection;
     * select then fails on the null connection and logs it through its general catch.
     */
    private Connection getConnection() {
        Connection conn = null;
        DataSource ds = this.getDataSource();
        if(ds != null) {
            try{
                conn = ds.getConnection();
            } catch(SQLException e) {
                log.error(e);
            }
        }
        return conn;
    }
    /**
     * Builds the c3p0 pool on the first call from Config values, using the given defaults when a
     * key is absent, and stores it under "newSysTableDs" so later calls reuse the same pool; a
     * vetoed driver class is only logged and the pool is still cached.
     */
    private DataSource getDataSource() {
        ComboPooledDataSource dataSource = null;
        if(pool.containsKey("newSysTableDs")) {
            dataSource = (ComboPooledDataSource) pool.get("newSysTableDs");
        }else {
            dataSource = new ComboPooledDataSource();
            try {
                dataSource.setDriverClass(Config.get("zyservers.driverClass", "net.sourceforge.jtds.jdbc.Driver"));
                dataSource.setJdbcUrl(Config.get("zyservers.url", "jdbc:jtds:sqlserver://172.18.20.11:1433;DatabaseName=zyservers"));
                dataSource.setUser(Config.get("zyservers.user", "<db_user>"));
                dataSource.setPassword(Config.get("zyservers.password", "<db_password>"));
            } catch (PropertyVetoException e) {
                log.error(e);
            }
            pool.put("newSysTableDs", dataSource);
        }
        return dataSource;
    }


    /**
     * Builds one INSERT statement per map, with elements serving both as the SQL column list and
     * as the map keys, read in the same order. Every value is written as a quoted string with
     * single quotes doubled, and a missing key becomes the text null through String.valueOf. For
     * example, elements "a,b" with the map {a=x'y, b=1} gives INSERT INTO T (a,b) VALUES ('x''y',
     * '1'). Any exception is logged and yields an empty array.
     */
    public String[] createSql(List<Map<String, Object>> cimissData, String elements, String tabName, Log log) {

        try {
            List<String> ls = new ArrayList<String>();
            String[] data = elements.split(",");
            String strSql = "";
            int i = 0;
            for(Map<String, Object> map : cimissData) {
                strSql = "INSERT INTO " + tabName + " (" + elements + ") VALUES ";
                strSql += "(";
                strSql += "'";
                for(i = 0; i < data.length; i++) {
                    // 单引号转义，防止拼接SQL出错
                    String value = String.valueOf(map.get(data[i])).replace("'", "''");
                    // The first value follows the opening quote written above; each later value
                    // closes the previous quote and opens the next.
                    if(i == 0) {
                        strSql += value;
                    } else {
                        strSql += "', '" + value;
                    }
                }
                strSql += "')";
                ls.add(strSql);
            }
            String[] strSqls = new String[ls.size()];
            for(i = 0; i < ls.size(); i++) {
                strSqls[i] = ls.get(i);
            }
            return strSqls;
        } catch(Exception e) {
            log.error("遍历生成执行sql异常");
            return new String[]{};
        }
    }

    private static String sql_query_tabTimedata = " SELECT   LastModifyTime  FROM [zyservers].[dbo].[预报内容修改时间]   ";
    private static String sql_native_tabTimedata = " SELECT  MAX(fforTime) fforTime  FROM [tj_source].[dbo].[tbl_data_ocean_area]   ";

    private  static String sql_query_data = "SELECT   [站点名称],[预报种类ID],[预报种类],[时段],[天气] ,[风向],[风力],[最高气温],[最低气温],[气压],[能见度],[浪高],[浪方向],[周期],[湿球温度],[降水概率],[相对湿度],[平均气温],[天气提示],[ID],[排序],[早间称呼],[午间称呼],[晚间称呼]  FROM [zyservers].[dbo].[预报内容]" ;

    @Override
    public void parse(List<String> list) {
        long start = System.currentTimeMillis();
        Date date = new Date();
        Date  remoteDate = getRemoteMaxTime();
        Date nativeDate = getNativeMaxTime();
        // Syncs only when the remote time exists and the local table is empty or the remote time
        // is strictly later; equal times skip the copy, so repeated runs without a remote change
        // insert nothing.
        if(remoteDate != null && (nativeDate == null || remoteDate.getTime() > nativeDate.getTime())){
            List<Map<String,Object>> rows = this.select(sql_query_data);
            List<Map<String, Object>> retlist = new ArrayList<Map<String, Object>>();
            String str = "fstationName,ftypeID,ftype,ftimeSige,fweather,fwindd,fwinds,fmaxTemp,fminTemp,fpress,fvisible,fwaveH,fwaveHDir,fperiod,fdryTemp,fprobabilityPre,fhumidity,fvagTemp,ftempHint,fsort,fmorning,fnooning,feveing,fforTime,finsertTime,fsign";
            if(rows != null) {
                for(int i = 0; i < rows.size(); i++) {
                    Map<String,Object> map = rows.get(i);
                    Map<String,Object> retmap = new HashMap<String, Object>();
                    retmap.put("fstationName", map.get("站点名称"));
                    retmap.put("ftypeID", map.get("预报种类ID"));
                    retmap.put("ftype", map.get("预报种类"));
                    retmap.put("ftimeSige", map.get("时段"));
                    retmap.put("fweather", map.get("天气"));
                    retmap.put("fwindd", map.get("风向"));
                    retmap.put("fwinds", map.get("风力"));
                    retmap.put("fmaxTemp", map.get("最高气温"));
                    retmap.put("fminTemp", map.get("最低气温"));
                    retmap.put("fpress", map.get("气压"));
                    retmap.put("fvisible", map.get("能见度"));
                    retmap.put("fwaveH", map.get("浪高"));
                    retmap.put("fwaveHDir", map.get("浪方向"));
                    retmap.put("fperiod", map.get("周期"));
                    retmap.put("fdryTemp", map.get("湿球温度"));
                    retmap.put("fprobabilityPre", map.get("降水概率"));
                    retmap.put("fhumidity", map.get("相对湿度"));
                    retmap.put("fvagTemp", map.get("平均气温"));
                    retmap.put("ftempHint", map.get("天气提示"));
                    retmap.put("fsort", map.get("排序"));
                    retmap.put("fmorning", map.get("早间称呼"));
                    retmap.put("fnooning", map.get("午间称呼"));
                    retmap.put("feveing", map.get("晚间称呼"));
                    // Every row carries the remote modification time rather than the read time, so
                    // the next getNativeMaxTime can be compared with the remote timestamp
                    // directly.
                    retmap.put("fforTime", DateUtils.format(remoteDate, "yyyy-MM-dd HH:mm:ss"));
                    // finsertTime uses the time taken at the start of parse, so all rows of one
                    // run share it.
                    retmap.put("finsertTime",  DateUtils.format( date ,"yyyy-MM-dd HH:mm:ss"));
                    // fsign is the text after the first 第 up to the next 海 in the station name;
                    // for a name shaped like A第B海C it is B.
                    retmap.put("fsign", map.get("站点名称").toString().split("第")[1].split("海")[0]);
                    retlist.add(retmap);
                }
                // All mapped rows go to the local table in one update call, with columns in the
                // order of str; the statements are inserts, so earlier batches stay in the table.
                db.update(createSql(retlist, str, "[tj_source].[dbo].[tbl_data_ocean_area]", log));
            }
        }
        // Logs the elapsed milliseconds for the whole run, including runs that skip the copy.
        log.info("同步海区数据耗时："+(System.currentTimeMillis()-start));
    }

}
