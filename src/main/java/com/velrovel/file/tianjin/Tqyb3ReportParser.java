/*
 * Parses Tianjin weather forecast text files and stores each forecast period as a row in
 * tbl_parse_tqyb3. parse turns raw paths into SourceFile objects, and analyticalSourceData reads
 * each file as GBK text. It first deletes today's rows for every city except three excluded ones,
 * then walks the lines. A line without a comma starts a new city and resets the period counter,
 * and each following line becomes one map passed to saveTqyb, which builds an INSERT through the
 * inherited db field.
 */
package com.velrovel.file.tianjin;

import com.velrovel.AbstractParser;
import com.velrovel.util.date.DateUtils;
import com.velrovel.util.date.FileUtils;
import com.velrovel.util.date.SourceFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 天津天气预报解析类
 */
public class Tqyb3ReportParser extends AbstractParser {
	
	// 日志对象
	private static Log log = LogFactory.getLog(Tqyb3ReportParser.class);
	
	@Override
	public void parse(List<String> files){
		List<SourceFile> sourceFiles = new ArrayList<SourceFile>();
		for(int i=0;i<files.size();i++){
			SourceFile sourceFile=new SourceFile();
			// Paths may arrive with forward slashes, so they are converted to the platform
			// separator before the file name is cut out, e.g. "a/b/c.txt" gives the name "c.txt".
			String filepath = files.get(i).replace("/", File.separator);
			sourceFile.setFilePath(filepath);
			sourceFile.setName(filepath.substring(filepath.lastIndexOf(File.separator) + 1, filepath.length()));
			sourceFiles.add(sourceFile);
		}
		analyticalSourceData(sourceFiles);
	}
	
	/**
	 * 解析文件
	 * 
	 * @param files
	 */
	private void analyticalSourceData(List<SourceFile> files) {
		if (files == null || files.size() <= 0) {// 天气预报抄送不存在时，退出
			return;
		}
		SourceFile sorcefile;
		String[] content;
		// One timestamp is shared by every row inserted in this run, so all rows from one call
		// carry the same fupateTime.
		String updateTime=DateUtils.getCurrentSFMDate();//抄送时间
		// Runs once before any insert, so a repeated run on the same day replaces today's rows
		// instead of adding to them; rows for 大港, 汉沽 and 塘沽 are kept.
		String deSql = "delete from [tj_source].[dbo].[tbl_parse_tqyb3]  where fcity != '大港' and fcity != '汉沽' and fcity != '塘沽' and fupateTime > '"+DateUtils.getCurrentDate()+" 00:00:00' ";
		db.update(deSql);
		// Period counter for the current city, reset to 0 at each city line and increased by one
		// for each data row; it picks the label written to ftimeContent.
		int fram=0;
		for (int i = 0; i < files.size(); i++) {// 解析文件动作
			sorcefile = files.get(i);
			log.info("【采集模块】开始解析天气预报" + sorcefile.getName() + "文件");
			// A null result or a file of three lines or fewer is skipped without inserts, though
			// the success message below is still logged.
			content = FileUtils.readTxtLines(sorcefile.getFilePath(), "gbk");
			String beijingTime = "";// 北京时间
			String dated = "";
			String ybContent = "";//预报员
			String warningContent = "";//警报类型
			String city = "";
			if(content!=null&&content.length>3){
				
				// 首行：日期 预报员信息
				beijingTime = content[0].split("\\s+")[0].trim()+" 00:00:00";
				dated = content[0].split("\\s+")[0].trim();
				ybContent = content[0].split("\\s+")[1];
				
				// 第二行含警报时记录警报内容
				if(content[1].contains("警报")){
					warningContent = content[1];
				}
				// Starts at the second line, so a warning line is seen again here and skipped by
				// the 预报员/警报 check below.
				for (int j = 1; j < content.length; j++) {
					String str = content[j].trim();
					// Any trimmed line with no ASCII comma, including a blank one, is taken as a
					// city header, so the rows after it belong to that city.
					if((str.indexOf(",")<0)&&(str.split("\\s+").length>0)){
						city = str.replace(" ", "");
						fram=0;
						continue;
					}
					
					if(str.indexOf("预报员")>=0||str.indexOf("警报")>=0){
						continue ;
					}
					
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("fbeijingTime",beijingTime);// 北京时间
					map.put("fwarningContent",warningContent);// 警报类型
					map.put("fybContent",ybContent);// 预报员					
					if(str.split("\\s+").length>1){//天气数据存在时
						
						// The second whitespace token is split on commas; its first element is the
						// weather description and the others are tagged fields matched by keyword
						// below.
						String[] data = str.split("\\s+")[1].split(",");
						if(data!=null&&data.length>1){//天气数据长度大于1时
							
							map.put("fweatherDesc",data[0].trim());
							map.put("frainPrec","");
							map.put("fwindDirec","");
							map.put("fwindPower","");
							map.put("fmaxTemp","");
							map.put("fminTemp","");
							map.put("fmaxRH","");
							map.put("fminRH","");
							
							for(int k=1;k<data.length;k++){
								
								// For example "降水概率10%" becomes "10%".
								if(data[k].indexOf("概率")>=0){
									map.put("frainPrec",data[k].replace("降水概率", "").trim());
								}
								
								String dataT=data[k];
								// 阵风 is removed only to find the direction, e.g. "西北风4级阵风6级" gives
								// direction "西北风" and power "4级阵风6级", since the power is cut from
								// the unmodified text.
								String windT = dataT.replace("阵风", "");
								if(windT.indexOf("风")>=0||windT.indexOf("级")>0){//3-4级
									//7级
									map.put("fwindDirec",windT.substring(0, windT.lastIndexOf("风")+1));
									if(dataT.split("风").length>1){
										map.put("fwindPower",dataT.replace(windT.substring(0, windT.lastIndexOf("风")+1), ""));
									}										
								}
								
								if(data[k].indexOf("℃")>=0){
									// A 高 after the first character marks the maximum, e.g.
									// "最高20℃" gives "20℃"; any other ℃ field is stored as the
									// minimum.
									if(data[k].indexOf("高")>0){
										map.put("fmaxTemp",data[k].replace("最高", "").trim());
									}else{
										map.put("fminTemp",data[k].replace("最低", "").trim());
									}
								}
								
								if(data[k].indexOf("湿度")>=0){
									// Same rule as temperature: 大 after the first character means
									// maximum humidity, otherwise minimum.
									if(data[k].indexOf("大")>0){
										map.put("fmaxRH",data[k].replace("最大相对湿度", "").trim());
									}else{
										map.put("fminRH",data[k].replace("最小相对湿度", "").trim());
									}
								}								
							}
						}else{// 天气数据长度<=1时
		
							map.put("fweatherDesc",data[0].trim());
							map.put("frainPrec","");
							map.put("fwindDirec","");
							map.put("fwindPower","");
							map.put("fmaxTemp","");
							map.put("fminTemp","");
							map.put("fmaxRH","");
							map.put("fminRH","");
						}
					}else{//天气数据不存在时
	
						map.put("fweatherDesc","");
						map.put("frainPrec","");
						map.put("fwindDirec","");
						map.put("fwindPower","");
						map.put("fmaxTemp","");
						map.put("fminTemp","");
						map.put("fmaxRH","");
						map.put("fminRH","");
					}
					
					// Any city name containing 蓟 has 县 replaced by 州 before it is stored.
					if(city.indexOf("蓟")>=0){
						city = city.replace("县", "州");
					}
					
					map.put("fcity",city);// 地市
					map.put("fdateDesc",str.split("\\s+")[0]);// 日期
					map.put("ftimeFrame", fram);// 时间轴
					map.put("fupateTime",updateTime);// 更新时间
					// Periods 0 to 11 map to day offsets 0 to 7 from the file date; a row with
					// period 12 or higher gets no ftimeContent, and the insert then writes the
					// text "null".
					if(fram==0){//当前日期上半夜
						map.put("ftimeContent", DateUtils.getDateDayAdd(dated,0)+"日上半夜");// 时间内容
					}else if(fram==1){//当前日期下半夜
						map.put("ftimeContent", DateUtils.getDateDayAdd(dated,1)+"日下半夜");// 时间内容
					}else if(fram==2){//第二天上午
						map.put("ftimeContent", DateUtils.getDateDayAdd(dated,1)+"日上午");// 时间内容
					}else if(fram==3){//第二天下午
						map.put("ftimeContent", DateUtils.getDateDayAdd(dated,1)+"日下午");// 时间内容
					}else if(fram==4){//第二天晚上
						map.put("ftimeContent", DateUtils.getDateDayAdd(dated,1)+"日晚上");// 时间内容
					}else if(fram==5){//第三天白天
						map.put("ftimeContent", DateUtils.getDateDayAdd(dated,2)+"日白天");// 时间内容
					}else if(fram==6){//第三天晚上
						map.put("ftimeContent", DateUtils.getDateDayAdd(dated,2)+"日晚上");// 时间内容
					}else if(fram==7){//第四天白天
						map.put("ftimeContent", DateUtils.getDateDayAdd(dated,3)+"日白天");// 时间内容
					}else if(fram==8){//第五天
						map.put("ftimeContent", DateUtils.getDateDayAdd(dated,4)+"日");// 时间内容
					}else if(fram==9){//第六天
						map.put("ftimeContent", DateUtils.getDateDayAdd(dated,5)+"日");// 时间内容
					}else if(fram==10){//第七天
						map.put("ftimeContent", DateUtils.getDateDayAdd(dated,6)+"日");// 时间内容
					}else if(fram==11){//第八天
						map.put("ftimeContent", DateUtils.getDateDayAdd(dated,7)+"日");// 时间内容
					}
					
					
					fram++;
					saveTqyb(map);// 入库
				}
				
			
			}
			log.info("【采集模块】天气预报" + sorcefile.getName() + "文件,解析成功,入库成功！");
		}
		
	}

	/**
	 * 将解析的天气预报数据存储
	 * 
	 * @param map
	 * @return 是否已入库
	 */
	public boolean saveTqyb(Map<String, Object> map) {

		if (map == null || map.size() <= 0) {
			return false;
		}
		StringBuilder insertSql = new StringBuilder();
		 
		// The column list and the VALUES list must stay in the same order, since values are
		// matched to columns by position.
		insertSql.append("INSERT INTO [tj_source].[dbo].[tbl_parse_tqyb3] ");
		insertSql.append("([fcity]");// 地市
		insertSql.append(",[fdateDesc]");//日期描述
		insertSql.append(",[fweatherDesc]");//现象描述
		insertSql.append(",[frainPrec]");//降水概率
		insertSql.append(",[fwindDirec]");//风向
		insertSql.append(",[fwindPower]");//风速描述
		insertSql.append(",[fmaxTemp]");//最高气温
		insertSql.append(",[fminTemp]");//最低气温
		insertSql.append(",[fminRH]");//最低湿度
		insertSql.append(",[fmaxRH]");//最高湿度
		insertSql.append(",[fbeijingTime]");// 北京时间
		insertSql.append(",[fupateTime]");// 抄送时间
		insertSql.append(",[ftimeFrame]");// 时间轴
		insertSql.append(",[fwarningContent]");// 警报类型
		insertSql.append(",[fybContent]");// 预报内容
		insertSql.append(",[ftimeContent]");// 时间轴内容
		insertSql.append(") ");
		insertSql.append(" VALUES");
		insertSql.append("('").append(escapeSql(map.get("fcity"))).append("',");
		insertSql.append("'").append(escapeSql(map.get("fdateDesc"))).append("',");
		insertSql.append("'").append(escapeSql(map.get("fweatherDesc"))).append("',");
		insertSql.append("'").append(escapeSql(map.get("frainPrec"))).append("',");
		insertSql.append("'").append(escapeSql(map.get("fwindDirec"))).append("',");
		insertSql.append("'").append(escapeSql(map.get("fwindPower"))).append("',");
		insertSql.append("'").append(escapeSql(map.get("fmaxTemp"))).append("',");
		insertSql.append("'").append(escapeSql(map.get("fminTemp"))).append("',");
		insertSql.append("'").append(escapeSql(map.get("fminRH"))).append("',");
		insertSql.append("'").append(escapeSql(map.get("fmaxRH"))).append("',");
		insertSql.append("'").append(escapeSql(map.get("fbeijingTime"))).append("',");
		insertSql.append("'").append(escapeSql(map.get("fupateTime"))).append("',");
		// ftimeFrame is an Integer in the map and is turned into text by escapeSql.
		insertSql.append("'").append(escapeSql(map.get("ftimeFrame"))).append("',");
		insertSql.append("'").append(escapeSql(map.get("fwarningContent"))).append("',");
		insertSql.append("'").append(escapeSql(map.get("fybContent"))).append("',");
		insertSql.append("'").append(escapeSql(map.get("ftimeContent"))).append("')");
		
		db.update(insertSql.toString());
		
		return true;
		
	}

	// 转义单引号，防止文件内容破坏SQL语句
	private static String escapeSql(Object value) {
		// String.valueOf turns a missing key into the text "null", and each single quote is
		// doubled so it stays inside the quoted SQL literal.
		return String.valueOf(value).replace("'", "''");
	}

}
