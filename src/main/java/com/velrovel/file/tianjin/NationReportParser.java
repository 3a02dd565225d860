/*
 * Reads GBK text forecast reports and loads their rows into two database tables, keeping only
 * files whose names contain both "RFFC-SNWFD" and "16812". For each file, the name is split on "_"
 * and "-" into eleven file parts, and the first five lines give eight title parts plus the UTC
 * issue time. The body then alternates station header lines (six tokens or fewer) with data rows
 * (22 columns). A data row for a station whose isTJStation is not 1 goes to
 * tbl_parse_NationReportJxh through saveJxhProvince, and one for a station whose isTJStation is 1
 * goes to tbl_parse_CityReportJxh through saveJxhProvinceTj. Before a file is parsed, rows already
 * stored under the same file name are deleted from both tables, so parsing a file again replaces
 * its data.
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

/**
 * 城镇报文件解析
 */
public class NationReportParser extends AbstractParser{
	
/**
 * Shared by every parse and save step, and also passed to each update call.
 */
private static Log log = LogFactory.getLog(NationReportParser.class);
	


	/**
	 * Builds one SourceFile per path, keeps the matching ones and hands all of them to
	 * analyticalSourceData in input order; an empty list still runs the two station queries.
	 */
	@Override
	public void parse(List<String> list) {
			List<SourceFile> sourceFiles = new ArrayList<SourceFile>();
			for (int i = 0; i < list.size(); i++) {
				SourceFile sourceFile = new SourceFile();
				String filepath = list.get(i);
				sourceFile.setFilePath(filepath);
				System.out.println("目录：-----"+filepath);
				// The name is the text after the last platform separator; with no separator,
				// lastIndexOf gives -1, so +1 gives 0 and the whole path becomes the name.
				sourceFile.setName(filepath.substring(filepath.lastIndexOf(File.separator) + 1, filepath.length()));
				// Both substrings are required and the match is case-sensitive; other paths are
				// dropped without a log entry.
				if (sourceFile.getName().contains("RFFC-SNWFD") && sourceFile.getName().contains("16812")) {
					System.out.println(sourceFile.getName());
					sourceFiles.add(sourceFile);
				}
			}
			analyticalSourceData(sourceFiles);
	}
	
	
	/**
	 * 解析采集的服务文件
	 */
	private void analyticalSourceData(List<SourceFile> files){

		// files
		String filePart1 = "Z";
		// Every filePart and titlePart initial value is overwritten for each file before it is
		// used, by the name split and header reads below.
		String filePart2 = "SEVP";
		String filePart3 = "C";
		String filePart4 = "CCCC";
		String filePart5 = "YYYYMMDDhhmmss";
		String filePart6 = "P";
		String filePart7 = "RFFC";
		String filePart8 = "TYPE";
		String filePart9 = "YYYYMMDDhhmm";
		String filePart10 = "-FFF";
		String filePart11 = "xx";

		// title
		String titlePart1 = "ZCZC";
		String titlePart2 = "FSCI50";
		String titlePart3 = "CCCC";
		String titlePart4 = "YYGGgg";
		String titlePart5 = "2013092112时公共服务产品";
		String titlePart6 = "SNWFD";
		String titlePart7 = "2013092112";
		String titlePart8 = "122";

		//station
		 String stationCode ="58015"; 
		 // The station values are not reset per file; a data row always takes the last header
		 // seen, so a body that begins with a data row reuses the previous file's last station, or
		 // these initial values for the first file.
		 String lon="113.59"; 
		 String lat="34.79"; 
		 String altitude="111.3";
		 String extra5="14"; //台站时次数
		 String extra6="21";  //台站要素数
		 // stationName is never reassigned, so every inserted row stores an empty station name.
		 String stationName = "";


		// 插入时间 北京时间
		String insertDate = DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss");
		// 查询预报站点
		
		Set<String> rtnSet = new HashSet<String>();
		// A row with a NULL isTJStation fails both "!= 1" and "= 1" in SQL, so its station lands
		// in neither set and its data rows are skipped.
		String sql = "SELECT [Id],[stationCode],[stationName] "+
					",[isPlStation],[isTJStation],[lon],[lat]"+
					" FROM tbl_base_Forecast_Station where isTJStation != 1";
		// Both station queries run once per parse call, not once per file.
		List<Map<String, Object>> maps = db.select(sql);	
		for (Map<String, Object> m : maps) {
			// Codes are trimmed so that padded database values match the space-split tokens from
			// the file, and the set drops duplicates.
			rtnSet.add(m.get("stationCode").toString().trim());
		}
		
		// A code present in both sets, through duplicate table rows with different flags, gets
		// each of its data rows inserted into both tables.
		Set<String> rtnSetTJ = new HashSet<String>();
		String sqlTj = "SELECT [Id],[stationCode],[stationName] "+
				",[isPlStation],[isTJStation],[lon],[lat]"+
				" FROM tbl_base_Forecast_Station where isTJStation = 1";
		List<Map<String, Object>> mapsTJ = db.select(sqlTj);	
		for (Map<String, Object> m : mapsTJ) {
			rtnSetTJ.add(m.get("stationCode").toString().trim());
		}

		for (int i = 0; i < files.size(); i++) {
			
			SourceFile s = files.get(i);
			String fileName = s.getName();
			log.info("【采集模块】" + "开始解析" + "城镇" + "报" + fileName + "文件");
			// 删除该文件已入库的数据
			String sql2 = "DELETE FROM [tbl_parse_NationReportJxh] where FfileName=?";
			update(log, sql2, fileName);
			String tsql = "DELETE FROM [tbl_parse_CityReportJxh] where FfileName=?";
			update(log, tsql, fileName);

			// 数据
			String[] temp1 = s.getName().split("-");
			// For "Z_SEVP_C_CCCC_YYYYMMDDhhmmss_P_RFFC-SNWFD-YYYYMMDDhhmm-16812.TXT", temp1 is
			// [..._RFFC, SNWFD, YYYYMMDDhhmm, 16812.TXT] and temp2 holds the seven underscore
			// parts of the first piece; a name with fewer parts throws and ends the run for the
			// remaining files.
			String[] temp2 = temp1[0].split("_");
			filePart1 = temp2[0];
			filePart2 = temp2[1];
			filePart3 = temp2[2];
			filePart4 = temp2[3];
			filePart5 = temp2[4];
			filePart6 = temp2[5];
			filePart7 = temp2[6];

			filePart8 = temp1[1];
			filePart9 = temp1[2];
			// The fourth hyphen part is cut into its first three characters and the next two, so
			// "16812.TXT" gives "168" and "12"; anything shorter than five characters throws.
			filePart10 = temp1[3].substring(0, 3);
			filePart11 = temp1[3].substring(3, 5);

			 String[] line = FileUtils.readTxtLines(s.getFilePath(), "gbk");
			 // Title
			 titlePart1 = line[0];
			 // Unlike the body lines, header lines are split without trimming, so a leading space
			 // produces an empty first token and shifts every part by one.
			 String[] temp3 = line[1].split(" +");
			 titlePart2 = temp3[0];
			 titlePart3 = temp3[1];
			 titlePart4 = temp3[2];
	
			 titlePart5 = line[2];
			 String[] temp4 = line[3].split(" +");		 	
			 titlePart6 = temp4[0];
			 titlePart7 = temp4[1];
			 String worldTimes = titlePart7.substring(0, 4)+"-"+titlePart7.substring(4, 6)+"-"+titlePart7.substring(6, 8)+" "+titlePart7.substring(8, 10) + ":00:00";
			 Date worldTime = DateTime.getTime("yyyy-MM-dd HH:mm:ss",worldTimes); // 时间为世界时
			 // The shift is a fixed 8 hours, so a header hour of 20 becomes 04 on the following
			 // day.
			 Date beijingTime =  DateUtils.toDate(DateUtils.getDateHourAdd(worldTime, 8), "yyyy-MM-dd HH:mm:ss"); //计算北京时间

			 titlePart8 = line[4].trim();
			 
			 for (int j = 5; j < line.length; j++) {
				 String temp =line[j];
				 temp = temp.trim();
				if (temp.equalsIgnoreCase("NNNN")) {
					break;
				}

				// A blank line trims to "", which splits into one empty token and so takes the
				// header branch, where col[1] throws.
				String[] col = temp.split(" +");	
			    
			     // A header line needs exactly six tokens to avoid throwing, and it changes only
			     // the station values that later data rows copy.
			     if(col.length<=6){
					 stationCode =col[0];
				     lon = col[1];
					 lat = col[2];
					 altitude = col[3];
					 extra5 = col[4];
					 extra6 = col[5];
					 
				     continue;
				 }
				 // Only rows with at least 22 tokens can be stored without throwing; a shorter row
				 // for a station in neither set passes silently because no column is read.
				 if(rtnSet.contains(stationCode)){
					 JxhEntity jxh = new JxhEntity();
					 jxh.setFileName(fileName);
					 //file
					 jxh.setFiles1(filePart1);
					 jxh.setFiles2(filePart2);
					 jxh.setFiles3(filePart3);
					 jxh.setFiles4(filePart4);
					 jxh.setFiles5(filePart5);
					 jxh.setFiles6(filePart6);
					 jxh.setFiles7(filePart7);
					 jxh.setFiles8(filePart8);
					 jxh.setFiles9(filePart9);
					 jxh.setFiles10(filePart10);
					 jxh.setFiles11(filePart11);
					 //title
					 jxh.setTitle1(titlePart1);
					 jxh.setTitle2(titlePart2);
					 jxh.setTitle3(titlePart3);
					 jxh.setTitle4(titlePart4);
					 jxh.setTitle5(titlePart5);
					 jxh.setTitle6(titlePart6);
					 jxh.setTitle7(titlePart7);
					 jxh.setTitle8(titlePart8);
					 
					 //station
					 jxh.setStationCode(stationCode);
					 jxh.setLon(lon);
					 jxh.setLat(lat);
					 jxh.setAltitude(altitude);
					 jxh.setStation5(extra5);
					 jxh.setStation6(extra6);
					 jxh.setStationName(stationName);

					 //data
					 jxh.setHours(col[0]); // 时次
					 jxh.setTemperature(col[1]); // 气温
					 jxh.setRelativeHumidity(col[2]); // 相对湿度
					 jxh.setWind(col[3]); // 风向
					 jxh.setWindSpeed(col[4]); // 风速
					 jxh.setAirPressure(col[5]);//气压
					 jxh.setRainfall(col[6]);
					 jxh.setCloudAlways(col[7]);
					 jxh.setLowCloud(col[8]);
					 jxh.setWeatherPhenomenon(col[9]);
					 jxh.setVisibility(col[10]);
					 
					 jxh.setHighestTemperature(col[11]);
					 jxh.setMinimumTemperature(col[12]);
					 jxh.setMaximumRelativeHumidity(col[13]);
					 jxh.setLeastRelativeHumidity(col[14]);
					 jxh.setTotalPrecipitation24(col[15]);
					 jxh.setTotalPrecipitation12(col[16]);
					 jxh.setTotalCloud12(col[17]);
					 jxh.setLowCloud12(col[18]);
					 jxh.setWeatherPhenomenon12(col[19]);
					 jxh.setWind12(col[20]); 
					 jxh.setWindSpeed12(col[21]);

					 //times
					 jxh.setBeijingTime(beijingTime); // 北京时间
					 jxh.setWorldTime(worldTime); // 世界时间
					 jxh.setInsertTime(insertDate); // 插入时间
					 // Each matching row is inserted on its own as soon as it is read, so rows
					 // stored before an exception stay in the table.
					 saveJxhProvince(jxh);//插入数据库
				
				 }
				 // This is a separate if rather than an else, which is what sends a code found in
				 // both sets to both tables.
				 if(rtnSetTJ.contains(stationCode)){//天津站点
					 JxhEntity jxh = new JxhEntity();
					 jxh.setFileName(fileName);
					 //file
					 jxh.setFiles1(filePart1);
					 jxh.setFiles2(filePart2);
					 jxh.setFiles3(filePart3);
					 jxh.setFiles4(filePart4);
					 jxh.setFiles5(filePart5);
					 jxh.setFiles6(filePart6);
					 jxh.setFiles7(filePart7);
					 jxh.setFiles8(filePart8);
					 jxh.setFiles9(filePart9);
					 jxh.setFiles10(filePart10);
					 jxh.setFiles11(filePart11);
					 //title
					 jxh.setTitle1(titlePart1);
					 jxh.setTitle2(titlePart2);
					 jxh.setTitle3(titlePart3);
					 jxh.setTitle4(titlePart4);
					 jxh.setTitle5(titlePart5);
					 jxh.setTitle6(titlePart6);
					 jxh.setTitle7(titlePart7);
					 jxh.setTitle8(titlePart8);
					 
					 //station
					 jxh.setStationCode(stationCode);
					 jxh.setLon(lon);
					 jxh.setLat(lat);
					 jxh.setAltitude(altitude);
					 jxh.setStation5(extra5);
					 jxh.setStation6(extra6);
					 jxh.setStationName(stationName);
					 //data
					 jxh.setHours(col[0]); // 时次
					 jxh.setTemperature(col[1]); // 气温
					 jxh.setRelativeHumidity(col[2]); // 相对湿度
					 jxh.setWind(col[3]); // 风向
					 jxh.setWindSpeed(col[4]); // 风速
					 jxh.setAirPressure(col[5]);//气压
					 jxh.setRainfall(col[6]);
					 jxh.setCloudAlways(col[7]);
					 jxh.setLowCloud(col[8]);
					 jxh.setWeatherPhenomenon(col[9]);
					 jxh.setVisibility(col[10]);
					 
					 jxh.setHighestTemperature(col[11]);
					 jxh.setMinimumTemperature(col[12]);
					 jxh.setMaximumRelativeHumidity(col[13]);
					 jxh.setLeastRelativeHumidity(col[14]);
					 jxh.setTotalPrecipitation24(col[15]);
					 jxh.setTotalPrecipitation12(col[16]);
					 jxh.setTotalCloud12(col[17]);
					 jxh.setLowCloud12(col[18]);
					 jxh.setWeatherPhenomenon12(col[19]);
					 jxh.setWind12(col[20]); 
					 jxh.setWindSpeed12(col[21]);

					 //times
					 jxh.setBeijingTime(beijingTime); // 北京时间
					 jxh.setWorldTime(worldTime); // 世界时间
					 jxh.setInsertTime(insertDate); // 插入时间
					 saveJxhProvinceTj(jxh);//插入数据库
				
				 }
				
			}
			// Logged once per file, after its body loop finishes without an exception.
			log.info("【采集模块】" + "省会城镇" + "报" + fileName + "文件解析成功，数据入库成功");

		
		}

	}
		/**
		 * 插入解析数据
		 * @param jxh 解析数据
		 * @return 为空时返回false
		 */
		public boolean saveJxhProvince(JxhEntity jxh) {
			// A null entity returns false with no insert; otherwise the method returns true once
			// update returns.
			if (jxh == null) {
				return false;
			}  
			
			// A missing date is stored as an empty string rather than NULL.
			String worldTime= ""; //世界时间
			String beijingTime = "";//北京时间
			if(jxh.getWorldTime()!=null){
				worldTime = DateTime.toString(jxh.getWorldTime(),"yyyy-MM-dd HH:mm:ss");
			}
			if(jxh.getBeijingTime()!=null){
				beijingTime = DateTime.toString(jxh.getBeijingTime(),"yyyy-MM-dd HH:mm:ss");
			}
			
				// The column list and the argument list in the update call below are matched by
				// position (52 of each), so adding a field means editing both in the same spot.
				String sql = " INSERT INTO tbl_parse_NationReportJxh( "+ 
						" Ffiles1,Ffiles2,Ffiles3,Ffiles4,Ffiles5,Ffiles6,Ffiles7,Ffiles8,Ffiles9,Ffiles10,Ffiles11,"+ 
						"Ftitle1,Ftitle2,Ftitle3,Ftitle4,Ftitle5,Ftitle6,Ftitle7,Ftitle8,"+
						"FstationCode,Flon,Flat,Fautitude,Fstation5,Fstation6,FstationName,"+ 
						"Fhours,Ftemperature,FrelativeHumidity,Fwind,FwindSpeed,FairPressure,Frainfall,FcloudAlways,FlowCloud,FweatherPhenomenon,Fvisibility,"+
						"FhighestTemperature,FminimumTemperature,FmaximumRelativeHumidity,FleastRelativeHumidity,FtotalPrecipitation24,FtotalPrecipitation12,FtotalCloud12,FlowCloud12,FweatherPhenomenon12,Fwind12,FwindSpeed12,"+
						"FworldTime, FbeijingTime,insertTime,FfileName)"+ 
						"values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,convert(datetime,?),?)";
					 // Unlike the other fields, weather phenomenon 12 is not null-guarded: it is
					 // parsed as a float and truncated, then padded to two digits, so "3.0" is
					 // sent as the String "03" and "12" as the Integer 12.
					 update(log, sql, (jxh.getFiles1()==null?"":jxh.getFiles1()),
						(jxh.getFiles2()==null?"":jxh.getFiles2()),
						(jxh.getFiles3()==null?"":jxh.getFiles3()),
						(jxh.getFiles4()==null?"":jxh.getFiles4()),
						(jxh.getFiles5()==null?"":jxh.getFiles5()),
						(jxh.getFiles6()==null?"":jxh.getFiles6()),
						(jxh.getFiles7()==null?"":jxh.getFiles7()),
						(jxh.getFiles8()==null?"":jxh.getFiles8()),
						(jxh.getFiles9()==null?"":jxh.getFiles9()),
						(jxh.getFiles10()==null?"":jxh.getFiles10()),
						(jxh.getFiles11()==null?"":jxh.getFiles11()),
						(jxh.getTitle1()==null?"":jxh.getTitle1()),
						(jxh.getTitle2()==null?"":jxh.getTitle2()),
						(jxh.getTitle3()==null?"":jxh.getTitle3()),
						(jxh.getTitle4()==null?"":jxh.getTitle4()),
						(jxh.getTitle5()==null?"":jxh.getTitle5()),
						(jxh.getTitle6()==null?"":jxh.getTitle6()),
						(jxh.getTitle7()==null?"":jxh.getTitle7()),
						(jxh.getTitle8()==null?"":jxh.getTitle8()),
						(jxh.getStationCode()==null?"":jxh.getStationCode()),
						(jxh.getLon()==null?"":jxh.getLon()),
						(jxh.getLat()==null?"":jxh.getLat()),
						(jxh.getAltitude()==null?"":jxh.getAltitude()),
						(jxh.getStation5()==null?"":jxh.getStation5()),
						(jxh.getStation6()==null?"":jxh.getStation6()),
						(jxh.getStationName()==null?"":jxh.getStationName()),
						(jxh.getHours()==null?"":jxh.getHours()),
						(jxh.getTemperature()==null?"":jxh.getTemperature()),
						(jxh.getRelativeHumidity()==null?"":jxh.getRelativeHumidity()),
						(jxh.getWind()==null?"":jxh.getWind()),
						(jxh.getWindSpeed()==null?"":jxh.getWindSpeed()),
						(jxh.getAirPressure()==null?"":jxh.getAirPressure()),
						(jxh.getRainfall()==null?"":jxh.getRainfall()),
						(jxh.getCloudAlways()==null?"":jxh.getCloudAlways()),
						(jxh.getLowCloud()==null?"":jxh.getLowCloud()),
						(jxh.getWeatherPhenomenon()==null?"":jxh.getWeatherPhenomenon()),
						(jxh.getVisibility()==null?"":jxh.getVisibility()),
						(jxh.getHighestTemperature()==null?"":jxh.getHighestTemperature()),
						(jxh.getMinimumTemperature()==null?"":jxh.getMinimumTemperature()),
						(jxh.getMaximumRelativeHumidity()==null?"":jxh.getMaximumRelativeHumidity()),
						(jxh.getLeastRelativeHumidity()==null?"":jxh.getLeastRelativeHumidity()),
						(jxh.getTotalPrecipitation24()==null?"":jxh.getTotalPrecipitation24()),
						(jxh.getTotalPrecipitation12()==null?"":jxh.getTotalPrecipitation12()),
						(jxh.getTotalCloud12()==null?"":jxh.getTotalCloud12()),
						(jxh.getLowCloud12()==null?"":jxh.getLowCloud12()),
						// 天气现象补足两位
						((int)Float.parseFloat(jxh.getWeatherPhenomenon12())>=10?(int)Float.parseFloat(jxh.getWeatherPhenomenon12()):"0"+(int)Float.parseFloat(jxh.getWeatherPhenomenon12())),
						(jxh.getWind12()==null?"":jxh.getWind12()),//风向
						(jxh.getWindSpeed12()==null?"":jxh.getWindSpeed12()), //风速
						worldTime, beijingTime,
						jxh.getInsertTime(), jxh.getFileName());
					return true;
				
		}
		
		/**
		 * Writes to tbl_parse_CityReportJxh with the same column list, null handling, two-digit
		 * padding and return values as saveJxhProvince; a change to one insert usually needs the
		 * same change in the other.
		 */
		public boolean saveJxhProvinceTj(JxhEntity jxh) {
			if (jxh == null) {
				return false;
			}
			// As in saveJxhProvince, a null date is stored as an empty string.
			String worldTime= ""; //世界时间
			String beijingTime = "";//北京时间
			if(jxh.getWorldTime()!=null){
				worldTime = DateTime.toString(jxh.getWorldTime(),"yyyy-MM-dd HH:mm:ss");
			}
			if(jxh.getBeijingTime()!=null){
				beijingTime = DateTime.toString(jxh.getBeijingTime(),"yyyy-MM-dd HH:mm:ss");
			}
				String sql = " INSERT INTO tbl_parse_CityReportJxh( "+ 
						" Ffiles1,Ffiles2,Ffiles3,Ffiles4,Ffiles5,Ffiles6,Ffiles7,Ffiles8,Ffiles9,Ffiles10,Ffiles11,"+ 
						"Ftitle1,Ftitle2,Ftitle3,Ftitle4,Ftitle5,Ftitle6,Ftitle7,Ftitle8,"+
						"FstationCode,Flon,Flat,Fautitude,Fstation5,Fstation6,FstationName,"+  
						"Fhours,Ftemperature,FrelativeHumidity,Fwind,FwindSpeed,FairPressure,Frainfall,FcloudAlways,FlowCloud,FweatherPhenomenon,Fvisibility,"+
						"FhighestTemperature,FminimumTemperature,FmaximumRelativeHumidity,FleastRelativeHumidity,FtotalPrecipitation24,FtotalPrecipitation12,FtotalCloud12,FlowCloud12,FweatherPhenomenon12,Fwind12,FwindSpeed12,"+
						"FworldTime, FbeijingTime,insertTime,FfileName)"+ 
						"values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,convert(datetime,?),?)";
					 // Arguments are positional against the column list above, in the same order
					 // that saveJxhProvince uses.
					 update(log, sql, (jxh.getFiles1()==null?"":jxh.getFiles1()),
						(jxh.getFiles2()==null?"":jxh.getFiles2()),
						(jxh.getFiles3()==null?"":jxh.getFiles3()),
						(jxh.getFiles4()==null?"":jxh.getFiles4()),
						(jxh.getFiles5()==null?"":jxh.getFiles5()),
						(jxh.getFiles6()==null?"":jxh.getFiles6()),
						(jxh.getFiles7()==null?"":jxh.getFiles7()),
						(jxh.getFiles8()==null?"":jxh.getFiles8()),
						(jxh.getFiles9()==null?"":jxh.getFiles9()),
						(jxh.getFiles10()==null?"":jxh.getFiles10()),
						(jxh.getFiles11()==null?"":jxh.getFiles11()),
						(jxh.getTitle1()==null?"":jxh.getTitle1()),
						(jxh.getTitle2()==null?"":jxh.getTitle2()),
						(jxh.getTitle3()==null?"":jxh.getTitle3()),
						(jxh.getTitle4()==null?"":jxh.getTitle4()),
						(jxh.getTitle5()==null?"":jxh.getTitle5()),
						(jxh.getTitle6()==null?"":jxh.getTitle6()),
						(jxh.getTitle7()==null?"":jxh.getTitle7()),
						(jxh.getTitle8()==null?"":jxh.getTitle8()),
						(jxh.getStationCode()==null?"":jxh.getStationCode()),
						(jxh.getLon()==null?"":jxh.getLon()),
						(jxh.getLat()==null?"":jxh.getLat()),
						(jxh.getAltitude()==null?"":jxh.getAltitude()),
						(jxh.getStation5()==null?"":jxh.getStation5()),
						(jxh.getStation6()==null?"":jxh.getStation6()),
						(jxh.getStationName()==null?"":jxh.getStationName()),

						(jxh.getHours()==null?"":jxh.getHours()),
						(jxh.getTemperature()==null?"":jxh.getTemperature()),
						(jxh.getRelativeHumidity()==null?"":jxh.getRelativeHumidity()),
						(jxh.getWind()==null?"":jxh.getWind()),
						(jxh.getWindSpeed()==null?"":jxh.getWindSpeed()),
						(jxh.getAirPressure()==null?"":jxh.getAirPressure()),
						(jxh.getRainfall()==null?"":jxh.getRainfall()),
						(jxh.getCloudAlways()==null?"":jxh.getCloudAlways()),
						(jxh.getLowCloud()==null?"":jxh.getLowCloud()),
						(jxh.getWeatherPhenomenon()==null?"":jxh.getWeatherPhenomenon()),
						(jxh.getVisibility()==null?"":jxh.getVisibility()),
						(jxh.getHighestTemperature()==null?"":jxh.getHighestTemperature()),
						(jxh.getMinimumTemperature()==null?"":jxh.getMinimumTemperature()),
						(jxh.getMaximumRelativeHumidity()==null?"":jxh.getMaximumRelativeHumidity()),
						(jxh.getLeastRelativeHumidity()==null?"":jxh.getLeastRelativeHumidity()),
						(jxh.getTotalPrecipitation24()==null?"":jxh.getTotalPrecipitation24()),
						(jxh.getTotalPrecipitation12()==null?"":jxh.getTotalPrecipitation12()), //降水量
						(jxh.getTotalCloud12()==null?"":jxh.getTotalCloud12()),//总云量
						(jxh.getLowCloud12()==null?"":jxh.getLowCloud12()),//低云量
						// 天气现象补足两位
						((int)Float.parseFloat(jxh.getWeatherPhenomenon12())>=10?(int)Float.parseFloat(jxh.getWeatherPhenomenon12()):"0"+(int)Float.parseFloat(jxh.getWeatherPhenomenon12())),
								(jxh.getWind12()==null?"":jxh.getWind12()),//风向
						(jxh.getWindSpeed12()==null?"":jxh.getWindSpeed12()), //风速
				 
						worldTime, beijingTime,
						jxh.getInsertTime(), jxh.getFileName());
					return true;
				 

		}
}
