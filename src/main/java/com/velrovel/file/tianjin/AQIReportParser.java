/*
 * Parses hourly air-quality text files into the local tbl_parse_aqi table, keeping only stations
 * listed in the local station table. parse loads the station codes once per instance, turns each
 * incoming path into a SourceFile carrying its file name, and passes the list to
 * analyticalSourceData. For each file the hour is taken from the file name and existing rows for
 * that hour are deleted. The matching lines are then inserted through the inherited sqlCreate and
 * db helpers.
 */
package com.velrovel.file.tianjin;

import com.velrovel.AbstractParser;
import com.velrovel.util.date.DateUtils;
import com.velrovel.util.date.FileUtils;
import com.velrovel.util.date.SourceFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AQIReportParser extends AbstractParser {

    private static Log log = LogFactory.getLog(AQIReportParser.class);

    /**
     * Station codes loaded on the first parse call and kept for the life of the instance, so later
     * changes to the station table are not seen by this instance.
     */
    private Set<String> stationSet;


    static String sql_query_stations = "SELECT  [fid],[stationCode],[stationName],[lat],[lon] FROM [tj_source].[dbo].[tbl_base_aqi_station]";

    @Override
    public void parse(List<String> list) {

        // An empty station table ends parse before any file is read, so nothing is deleted or
        // inserted.
        if(stationSet == null) stationSet = getStationCodes();
        if( stationSet == null || stationSet.size() == 0) return;

        List<SourceFile> sourceFiles = new ArrayList<>();
        for(int i =0 ;i <list.size();i++){
            SourceFile sourceFile = new SourceFile();
            // Paths are normalised to the platform separator so the name can be cut after the last
            // separator.
            String filepath = list.get(i).replace("/", File.separator);
            sourceFile.setFilePath(filepath);
            sourceFile.setName(filepath.substring(filepath.lastIndexOf(File.separator) + 1, filepath.length()));
            sourceFiles.add(sourceFile);
        }
        analyticalSourceData(sourceFiles);

    }



    /**
     * Each file is handled in its own try block, so a failure is logged and the loop moves on to
     * the next file.
     */
    private void analyticalSourceData(List<SourceFile> files){

        String elements = "stationCode,lat,lon,aqi,aqiLevel,pm2,pm10,co,no2,o3,file1,so2,updateTime,insertTime";

        // 非空校验
        if(files != null && files.size() >0) {
            // 处理每一个文件
            for(int i = 0; i < files.size(); i++) {
                try {
                    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                    SourceFile sorcefile = files.get(i);
                    String [] content = FileUtils.readTxtLines(sorcefile.getFilePath(),"gbk");
                    //　文件名截取时间
                    String filename =  sorcefile.getName();
                    // The time is the text between the last underscore and the last dot of the
                    // name, read as yyyyMMddHH; a name ending _YYYYMMDDHH.txt gives updateTime
                    // YYYY-MM-DD HH:00:00. A shorter time part throws before the delete runs, and
                    // the file is skipped.
                    String temptime = filename.substring((filename.lastIndexOf("_")+1),(filename.lastIndexOf(".")));
                    String updatetime = temptime.substring(0,4)+"-"+temptime.substring(4,6)+"-"+temptime.substring(6,8)+" "+temptime.substring(8,10)+":00:00";
                    // Deleting the hour's rows first lets a reprocessed file replace its earlier
                    // rows instead of duplicating them.
                    String deletedata="DELETE FROM [tj_source].[dbo].[tbl_parse_aqi]    where updateTime = '"+updatetime.replace("'", "''")+"'  ";
                    db.update(deletedata);
                    String inserttime = DateUtils.getCurrentSFMDate();
                    // 空气质量数据解析
                    if(content!=null&&content.length>3){
                        String str="";
                        String[] strz;
                        Map<String,Object> map;
                        for(int j=1;j<content.length;j++){
                            str=content[j].trim();
                            strz = str.split("\\s+");
                            // A line needs at least 12 whitespace-separated fields and a station
                            // code found in stationSet; other lines are dropped without logging.
                            if(strz.length>11&&stationSet.contains(strz[0].trim())){
                                map = new HashMap<String,Object>();
                                map.put("stationCode",strz[0]);
                                map.put("lat", strz[1]);
                                map.put("lon", strz[2]);
                                map.put("aqi", strz[3]);
                                map.put("aqiLevel", strz[4]);
                                map.put("pm2", strz[5]);
                                map.put("pm10", strz[6]);
                                map.put("co", strz[7]);
                                map.put("no2", strz[8]);
                                map.put("o3", strz[9]);
                                map.put("file1", strz[10]);
                                map.put("so2", strz[11]);
                                map.put("updateTime",updatetime);
                                map.put("insertTime",inserttime);
                                list.add(map);
                            }
                        }
                    }
                    db.update(sqlCreate(list, elements, "[tj_source].[dbo].[tbl_parse_aqi]", log));
                    log.info("【采集模块】空气质量" + sorcefile.getName() + "文件,解析成功,入库成功！");
                } catch(Exception e) {
                    log.error("error:" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Reads every station row through the db helper and collects its trimmed stationCode, which
     * matches the trimmed first field compared in analyticalSourceData.
     */
    public static Set<String> getStationCodes(){
        Set<String> rtnSet = new HashSet<>();
        List<Map<String,Object>> maps  = db.select(sql_query_stations);
        for(Map<String,Object> m:maps) {
            rtnSet.add(m.get("stationCode").toString().trim());
        }
        return rtnSet;
    }


}
