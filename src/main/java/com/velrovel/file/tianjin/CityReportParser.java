/*
 * Picks report files out of a list of paths and loads each one into tbl_parse_CityReportJxh. A
 * file is kept only if its name contains both "RFFC-SNWFD" and "16812". For each kept file, rows
 * already stored under that file name are deleted. Then values from the file name and the first
 * five text lines are read, and every body line up to "NNNN" is handled. A body line with six or
 * fewer columns sets the current station. A longer line is a data row, saved only when the current
 * station is in the set loaded from tbl_base_Forecast_Station. Header and station values are held
 * in locals reused across lines and files.
 */
package com.velrovel.file.tianjin;

import com.velrovel.AbstractParser;
import com.velrovel.file.model.JxhEntity;
import com.velrovel.util.date.DateTime;
import com.velrovel.util.date.DateUtils;
import com.velrovel.util.date.FileUtils;
import com.velrovel.util.date.SourceFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CityReportParser extends AbstractParser {
    private static Log log = LogFactory.getLog(NationReportParser.class);

    @Override
    public void parse(List<String> list) {
        List<SourceFile> sourceFiles = new ArrayList();
        for (int i = 0; i < list.size(); i++) {

            SourceFile sourceFile = new SourceFile();

            //将文件按类型分类
            String filepath = list.get(i);
            sourceFile.setFilePath(filepath);
            System.out.println("目录：-----" + filepath);
            // lastIndexOf returns -1 when the path has no separator, so idx + 1 is 0 and the whole
            // path becomes the name.
            int idx = filepath.lastIndexOf(File.separator);
            sourceFile.setName(filepath.substring(idx + 1, filepath.length()));

            // Paths that lack either substring are dropped silently and are never parsed.
            if (sourceFile.getName().contains("RFFC-SNWFD") && sourceFile.getName().contains("16812")) {
                System.out.println(sourceFile.getName());
                sourceFiles.add(sourceFile);
            }
        }
        // All matching files are parsed in one call, in the order of the input list.
        analyticalSourceData(sourceFiles);
    }

    /**
     * Reads every selected file and saves one row per wanted data line. Each row gets the
     * file-name fields, the title fields, the current station fields and the line's own columns.
     */
    private void analyticalSourceData(List<SourceFile> sourceFiles) {

        // These literals are only initial values. Most are overwritten per file before any save.
        // The station fields are overwritten only by station lines, so a data line before any
        // station line is checked against stationCode "58015", or against the last station of the
        // previous file.
        String zFlag = "Z", sender = "SEVP", cFlag = "C", ccccCode = "CCCC", timeStamp = "YYYYMMDDhhmmss", pFlag = "P", rffcCode = "RFFC", typeCode = "TYPE", issueTime = "YYYYMMDDhhmm", ffCode = "-FFF", ffSuffix = "xx",
                header = "ZCZC", product = "FSCI50", cccc = "CCCC", yyggggTag = "YYGGgg", productName = "2013092112时公共服务产品", snwfdCode = "SNWFD", forecastTime = "2013092112", reportNumber = "122",
                stationCode = "58015", lon = "113.59", lat = "34.79", altitude = "111.3", stationField5 = "14", stationField6 = "21", stationName;
        // stationName is never reassigned afterwards, so every saved row stores an empty station
        // name.
        stationName = "";
        String content[] = null;


        // One insert timestamp is shared by every row saved in this call.
        String insertDate = DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss");
        // Codes are trimmed before insertion, and membership is exact string equality with the
        // untrimmed col[0] of a station line.
        Set<String> rtnSet = new HashSet<String>();//需要保存的台站编码


        //查询出需要保存的台站
        String strSql = "SELECT [Id],[stationCode],[stationName] ,[isPlStation],[isTJStation],[lon],[lat] FROM tbl_base_Forecast_Station where isTJStation = 1";
        List<Map<String, Object>> maps = db.select(strSql);
        for (Map<String, Object> m : maps)
            rtnSet.add(m.get("stationCode").toString().trim());


        for (int i = 0; i < sourceFiles.size(); i++) {  //循环file
            SourceFile s = sourceFiles.get(i);
            String fileName = s.getName();//文件名称
            log.info("【采集模块】开始解析城镇报" + fileName + "文件");

            //先删除原数据
            String str = "DELETE FROM [tbl_parse_CityReportJxh] where FfileName=?";
            // Deleting by file name first means re-parsing the same file replaces its rows instead
            // of duplicating them.
            update(log, str, fileName);

            // The name is split on "-" into at least four pieces, and the first piece on "_" into
            // at least seven. For example "A_B_C_D_E_F_RFFC-SNWFD-X-12345.TXT" gives rffcCode
            // "RFFC", typeCode "SNWFD" and issueTime "X". A name with fewer pieces throws and ends
            // processing of the remaining files.
            String temp1[] = s.getName().split("-");  //分割文件信息

            String temp2[] = temp1[0].split("_");

            /**文件信息开始**/
            zFlag = temp2[0];
            sender = temp2[1];
            cFlag = temp2[2];
            ccccCode = temp2[3];
            timeStamp = temp2[4];
            pFlag = temp2[5];
            rffcCode = temp2[6];
            typeCode = temp1[1];
            issueTime = temp1[2];
            // The fourth piece must have at least five characters. For "12345.TXT", ffCode is
            // "123" and ffSuffix is "45".
            ffCode = temp1[3].substring(0, 3);
            ffSuffix = temp1[3].substring(3, 5);
            /**文件信息结束 **/

            /**标题信息开始**/
            content = FileUtils.readTxtLines(s.getFilePath(), "gbk");
            header = content[0]; //第一行
            // Title lines are split on runs of spaces, so content[1] needs at least three tokens
            // and content[3] at least two.
            String temp3[] = content[1].split(" +");
            product = temp3[0];
            cccc = temp3[1];
            yyggggTag = temp3[2];

            productName = content[2];

            String temp4[] = content[3].split(" +");
            snwfdCode = temp4[0];


            forecastTime = temp4[1];

            // forecastTime must have at least ten digits. "2013092112" becomes "2013-09-21
            // 12:00:00"; any digits past ten are ignored.
            String worldTimes = forecastTime.substring(0, 4) + "-" + forecastTime.substring(4, 6) + "-" + forecastTime.substring(6, 8) + " " + forecastTime.substring(8, 10) + ":00:00";

            Date worldTime = DateTime.getTime("yyyy-MM-dd HH:mm:ss", worldTimes); //零时时间

            // The second timestamp is the first one plus eight hours, so 12:00 on the 21st becomes
            // 20:00 the same day.
            Date beijingTime = DateUtils.toDate(DateUtils.getDateHourAdd(worldTime, 8), "yyyy-MM-dd HH:mm:ss"); //北京时间


            reportNumber = content[4].trim(); //站点

            /**标题信息结束 **/

            for (int j = 5; j < content.length; j++) {
                String temp = content[j];
                temp = temp.trim();

                // A case-insensitive "NNNN" ends the body; lines after it are ignored. Without it,
                // the loop runs to the last line.
                if (temp.equalsIgnoreCase("NNNN")) {
                    break;
                }

                String col[] = temp.split(" +");

                // Column count alone decides the kind of line. A station line needs exactly six
                // columns here, since indices 0 to 5 are read. A blank or shorter line throws on
                // the missing index.
                if (col.length <= 6) {

                    stationCode = col[0];
                    lon = col[1];
                    lat = col[2];
                    altitude = col[3];
                    stationField5 = col[4];
                    stationField6 = col[5];

                } else if (rtnSet.contains(stationCode)) {  //只保存需要的台站数据

                    JxhEntity jxh = new JxhEntity();

                    jxh.setFileName(fileName);

                    /**文件信息开始**/
                    jxh.setFiles1(zFlag);
                    jxh.setFiles2(sender);
                    jxh.setFiles3(cFlag);
                    jxh.setFiles4(ccccCode);
                    jxh.setFiles5(timeStamp);
                    jxh.setFiles6(pFlag);
                    jxh.setFiles7(rffcCode);
                    jxh.setFiles8(typeCode);
                    jxh.setFiles9(issueTime);
                    jxh.setFiles10(ffCode);
                    jxh.setFiles11(ffSuffix);
                    /**文件信息结束 **/

                    /**标题信息开始**/
                    jxh.setTitle1(header);
                    jxh.setTitle2(product);
                    jxh.setTitle3(cccc);
                    jxh.setTitle4(yyggggTag);
                    jxh.setTitle5(productName);
                    jxh.setTitle6(snwfdCode);
                    jxh.setTitle7(forecastTime);
                    jxh.setTitle8(reportNumber);
                    /**标题信息结束 **/


                    jxh.setStationCode(stationCode);
                    jxh.setLon(lon);
                    jxh.setLat(lat);
                    jxh.setAltitude(altitude);
                    jxh.setStation5(stationField5);
                    jxh.setStation6(stationField6);
                    jxh.setStationName(stationName);

                    // Columns map by position: 0 to 14 are the current-time values.
                    jxh.setHours(col[0]);
                    jxh.setTemperature(col[1]);
                    jxh.setRelativeHumidity(col[2]);
                    jxh.setWind(col[3]);
                    jxh.setWindSpeed(col[4]);
                    jxh.setAirPressure(col[5]);
                    jxh.setRainfall(col[6]);
                    jxh.setCloudAlways(col[7]);
                    jxh.setLowCloud(col[8]);
                    jxh.setWeatherPhenomenon(col[9]);
                    jxh.setVisibility(col[10]);
                    jxh.setHighestTemperature(col[11]);
                    jxh.setMinimumTemperature(col[12]);
                    jxh.setMaximumRelativeHumidity(col[13]);
                    jxh.setLeastRelativeHumidity(col[14]);

                    // Columns 15 to 21 are the 24-hour and 12-hour aggregate values, in the same
                    // fixed order.
                    jxh.setTotalPrecipitation24(col[15]);
                    jxh.setTotalPrecipitation12(col[16]);
                    jxh.setTotalCloud12(col[17]);
                    jxh.setLowCloud12(col[18]);
                    jxh.setWeatherPhenomenon12(col[19]);
                    jxh.setWind12(col[20]);
                    jxh.setWindSpeed12(col[21]);

                    // Every row of one file carries the same two forecast timestamps.
                    jxh.setBeijingTime(beijingTime);
                    jxh.setWorldTime(worldTime);
                    jxh.setInsertTime(insertDate);

                    saveJxhProvince(jxh);
                }
            }

            // Logged after the body loop even when no row was saved for the file.
            log.info("【采集模块】省会城镇报" + fileName + "文件解析成功，数据入库成功");
        }

    }

    /**
     * 保存实况城镇数据
     */
    public boolean saveJxhProvince(JxhEntity jxh) {
        // Returns false only for a null entity; otherwise it returns true once update returns.
        if (jxh == null) {
            return false;
        }
        String sql = "";
        String worldTime = "";
        String beijingTime = "";

        // Missing dates are stored as empty strings rather than formatted values.
        if (jxh.getWorldTime() != null) {
            worldTime = DateTime.toString(jxh.getWorldTime(), "yyyy-MM-dd HH:mm:ss");
        }
        if (jxh.getBeijingTime() != null) {
            beijingTime = DateTime.toString(jxh.getBeijingTime(), "yyyy-MM-dd HH:mm:ss");
        }

        //赋值插入数据
        sql = " INSERT INTO tbl_parse_CityReportJxh(  Ffiles1,Ffiles2,Ffiles3,Ffiles4,Ffiles5,Ffiles6,Ffiles7,Ffiles8,Ffiles9," +
                "Ffiles10,Ffiles11,Ftitle1,Ftitle2,Ftitle3,Ftitle4,Ftitle5,Ftitle6,Ftitle7,Ftitle8,FstationCode,Flon,Flat,Fautitude," +
                "Fstation5,Fstation6,FstationName,Fhours,Ftemperature,FrelativeHumidity,Fwind,FwindSpeed,FairPressure,Frainfall,FcloudAlways," +
                "FlowCloud,FweatherPhenomenon,Fvisibility,FhighestTemperature,FminimumTemperature,FmaximumRelativeHumidity,FleastRelativeHumidity," +
                "FtotalPrecipitation24,FtotalPrecipitation12,FtotalCloud12,FlowCloud12,FweatherPhenomenon12,Fwind12,FwindSpeed12,FworldTime," +
                " FbeijingTime,insertTime,FfileName)" +
                "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,convert(datetime,?),?)";

        // Null text fields are sent as empty strings. The exceptions are weatherPhenomenon12,
        // insertTime and fileName, which are passed without that check. weatherPhenomenon12 is
        // parsed as a float, truncated and padded to two digits. For example, "3.0" gives "03" and
        // "12" gives 12. A null or non-numeric value throws.
        update(log, sql, (jxh.getFiles1() == null ? "" : jxh.getFiles1()),
                (jxh.getFiles2() == null ? "" : jxh.getFiles2()),
                (jxh.getFiles3() == null ? "" : jxh.getFiles3()),
                (jxh.getFiles4() == null ? "" : jxh.getFiles4()),
                (jxh.getFiles5() == null ? "" : jxh.getFiles5()),
                (jxh.getFiles6() == null ? "" : jxh.getFiles6()),
                (jxh.getFiles7() == null ? "" : jxh.getFiles7()),
                (jxh.getFiles8() == null ? "" : jxh.getFiles8()),
                (jxh.getFiles9() == null ? "" : jxh.getFiles9()),
                (jxh.getFiles10() == null ? "" : jxh.getFiles10()),
                (jxh.getFiles11() == null ? "" : jxh.getFiles11()),

                (jxh.getTitle1() == null ? "" : jxh.getTitle1()),
                (jxh.getTitle2() == null ? "" : jxh.getTitle2()),
                (jxh.getTitle3() == null ? "" : jxh.getTitle3()),
                (jxh.getTitle4() == null ? "" : jxh.getTitle4()),
                (jxh.getTitle5() == null ? "" : jxh.getTitle5()),
                (jxh.getTitle6() == null ? "" : jxh.getTitle6()),
                (jxh.getTitle7() == null ? "" : jxh.getTitle7()),
                (jxh.getTitle8() == null ? "" : jxh.getTitle8()),

                (jxh.getStationCode() == null ? "" : jxh.getStationCode()),
                (jxh.getLon() == null ? "" : jxh.getLon()),
                (jxh.getLat() == null ? "" : jxh.getLat()),
                (jxh.getAltitude() == null ? "" : jxh.getAltitude()),
                (jxh.getStation5() == null ? "" : jxh.getStation5()),
                (jxh.getStation6() == null ? "" : jxh.getStation6()),
                (jxh.getStationName() == null ? "" : jxh.getStationName()),
                (jxh.getHours() == null ? "" : jxh.getHours()),
                (jxh.getTemperature() == null ? "" : jxh.getTemperature()),
                (jxh.getRelativeHumidity() == null ? "" : jxh.getRelativeHumidity()),
                (jxh.getWind() == null ? "" : jxh.getWind()),
                (jxh.getWindSpeed() == null ? "" : jxh.getWindSpeed()),
                (jxh.getAirPressure() == null ? "" : jxh.getAirPressure()),
                (jxh.getRainfall() == null ? "" : jxh.getRainfall()),
                (jxh.getCloudAlways() == null ? "" : jxh.getCloudAlways()),
                (jxh.getLowCloud() == null ? "" : jxh.getLowCloud()),
                (jxh.getWeatherPhenomenon() == null ? "" : jxh.getWeatherPhenomenon()),
                (jxh.getVisibility() == null ? "" : jxh.getVisibility()),
                (jxh.getHighestTemperature() == null ? "" : jxh.getHighestTemperature()),
                (jxh.getMinimumTemperature() == null ? "" : jxh.getMinimumTemperature()),
                (jxh.getMaximumRelativeHumidity() == null ? "" : jxh.getMaximumRelativeHumidity()),
                (jxh.getLeastRelativeHumidity() == null ? "" : jxh.getLeastRelativeHumidity()),
                (jxh.getTotalPrecipitation24() == null ? "" : jxh.getTotalPrecipitation24()),
                (jxh.getTotalPrecipitation12() == null ? "" : jxh.getTotalPrecipitation12()),
                (jxh.getTotalCloud12() == null ? "" : jxh.getTotalCloud12()),
                (jxh.getLowCloud12() == null ? "" : jxh.getLowCloud12()),
                // 天气现象编码补足两位
                ((int) Float.parseFloat(jxh.getWeatherPhenomenon12()) >= 10 ? (int) Float.parseFloat(jxh.getWeatherPhenomenon12()) : "0" + (int) Float.parseFloat(jxh.getWeatherPhenomenon12())),
                (jxh.getWind12() == null ? "" : jxh.getWind12()),
                (jxh.getWindSpeed12() == null ? "" : jxh.getWindSpeed12()),
                worldTime,
                beijingTime,
                jxh.getInsertTime(),
                jxh.getFileName());
        return true;
    }

}
