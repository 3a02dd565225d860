/*
 * Builds service-user records from a text dump of nested arrays and inserts them all into
 * tbl_port_serviceUser with one statement made by sqlCreate. The input path comes from config key
 * "shequ.file". Each "=> Array" line opens a record, and the following [lon], [lat], [city] and
 * [name] lines fill it. Reaching [name] also attaches the code of the nearest candidate station,
 * chosen by getStation from stations read from two tables.
 */
package com.velrovel.file.tianjin;

import com.velrovel.AbstractParser;
import com.velrovel.util.Config;
import com.velrovel.util.date.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SheQuParser extends AbstractParser {
    private static Log log = LogFactory.getLog(SheQuParser.class);


    @Override
    public void parse(List<String> list) {

        // UNION merges both station sources and drops rows whose four columns are identical.
        String strSql = "SELECT stationName,lon,lat,stationCode  FROM [tj_source].[dbo].[tbl_base_gis_stations] where  stationType = 0 " +
                "union " +
                "SELECT stationName,lon,lat,stationCode  FROM [tj_source].[dbo].[tbl_base_Forecast_Station] where isPlStation =0";
        List<Map<String, Object>> lit = db.select(strSql);

        // These names are the map keys filled below, passed to sqlCreate as the column list.
        String elements = "fname,fbelongArea,flon,flat,fstationCode,ftype";
        String content[] = FileUtils.readTxtLines(Config.get("shequ.file", "D:/test/shequ.TXT"), "gbk");
        List<Map<String, Object>> li = new ArrayList<Map<String, Object>>();
        Map<String, Object> retm = new HashMap<String, Object>();
        // The first two lines are skipped; parsing starts at index 2.
        for(int j=2;j<content.length;j++){

            String str = content[j];
            try {
                // Each new map is added to the list at once, and later field lines fill it in
                // place. Field lines before the first marker go into the initial map, which is
                // never added.
                if (str.indexOf("=> Array") >= 0) {
                    retm = new HashMap<String, Object>();
                    li.add(retm);
                } else if (str.indexOf("[lon]") >= 0) {
                    // The value is the text between the first and second '>', kept untrimmed. For
                    // example "[lon] => 117.2" gives " 117.2". A line with nothing after '>'
                    // throws.
                    retm.put("flon", str.split(">")[1]);
                } else if (str.indexOf("[lat]") >= 0) {
                    retm.put("flat", str.split(">")[1]);
                } else if (str.indexOf("[city]") >= 0) {
                    retm.put("fbelongArea", str.split(">")[1]);
                } else if (str.indexOf("[name]") >= 0) {
                    // [lon] and [lat] must come before [name] within a block. Otherwise get
                    // returns null, the exception is caught and the record keeps no station code.
                    retm.put("ftype", 1);
                    retm.put("fname", str.split(">")[1]);
                    if (!"".equals(retm.get("flon").toString().trim()) && !"".equals(retm.get("flat").toString().trim())) {
                        retm.put("fstationCode", getStation(retm.get("flon").toString(), retm.get("flat").toString(), lit));
                    }
                }
            } catch (Exception e) {
                // A failing line is printed and skipped, and the partly filled record stays in the
                // list.
                e.printStackTrace();
            }
        }
        // All records, complete or partial, go out in a single update.
        db.update(sqlCreate(li,elements,"[tj_source].[dbo].[tbl_port_serviceUser]",log));
    }

    /**
     * Scans every candidate and returns the stationCode with the smallest straight-line distance
     * in raw degrees, with no latitude scaling. Ties keep the earlier station. A null or empty
     * list returns "". For a point (117.0, 39.0), a station at (117.3, 39.4) is 0.5 away and one
     * at (116.9, 39.0) is 0.1 away, so the second wins.
     */
    public String getStation(String lonzd1,String latzd1,List<Map<String,Object>> list){
        System.out.println(lonzd1);
        String station = "";//最近的站点  最小的距离
        double lonzd = Double.parseDouble(lonzd1);
        double latzd = Double.parseDouble(latzd1);
        double lon = 0,lat = 0;
        double distance = -1,distanceMin = -1;
        if(list!=null&&list.size()>0){
            for(int i = 0; i < list.size(); i++) {
                lon = Double.parseDouble(list.get(i).get("lon").toString());
                lat = Double.parseDouble(list.get(i).get("lat").toString());
                distance  =Math.sqrt((lon-lonzd)*(lon-lonzd)+(lat-latzd)*(lat-latzd));
                // -1 marks no distance seen yet, which is possible because real distances are
                // never negative.
                if(distanceMin==-1){
                    distanceMin =distance;
                    station = list.get(i).get("stationCode").toString();
                }else{
                    if(distanceMin>distance){
                        distanceMin =distance;
                        station = list.get(i).get("stationCode").toString();
                    }
                }
            }
        }
        return station;
    }

}
