/*
 * Parses tqyb1 forecast text files into rows of tbl_parse_tqyb1. parse turns the paths into
 * SourceFile records, and analyticalSourceData first deletes today's rows for most cities and then
 * reads each file as GBK lines. In each file the first line gives the issue date and forecast
 * text, a line without commas opens a city block, and each comma line under it becomes a map that
 * saveTqyb inserts. The frame counter and update timestamp are shared by all files of one call,
 * and any exception is logged and ends the run.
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
 * 天气预报 tqyb1 文件解析入库
 */
public class Tqyb1ReportParser extends AbstractParser {
	private static Log log = LogFactory.getLog(Tqyb1ReportParser.class);
	
	/**
	 * Builds one SourceFile per path and parses them all in list order. The stored path uses the
	 * platform separator. The name is the text after its last separator.
	 */
	@Override
	public void parse(List<String> filepathList) {
		log.info("【采集模块】天气预报tqyb1文件,开始解析！");
		// 构造源数据文件信息
		List<SourceFile> sourceFileList = new ArrayList<SourceFile>();

		for (int i = 0; i < filepathList.size(); i++) {
			SourceFile sourceFile = new SourceFile();
			String filepath = filepathList.get(i).replace("/", File.separator);
			sourceFile.setFilePath(filepath);
			// When the path holds no separator, lastIndexOf returns -1 and the name becomes the
			// whole path.
			sourceFile.setName(filepath.substring(filepath.lastIndexOf(File.separator) + 1, filepath.length()));
			sourceFileList.add(sourceFile);
		}
		// 解析文件内的数据
		this.analyticalSourceData(sourceFileList);
	}
	
	private void analyticalSourceData(List<SourceFile> fileList) {
		try {
			// A null or empty list does nothing, so the delete below runs only when at least one
			// path was given.
			if (fileList == null || fileList.size() <= 0) {

			} else {
				// Frame index of the next data row; it is declared outside the file loop, so only
				// a city header line resets it, not the start of a new file.
				int fram = 0;
				String updateTime = DateUtils.getCurrentSFMDate();
				// Removes rows whose fupateTime is after today's midnight, except those of the
				// three excluded cities, so a same-day rerun replaces them instead of adding a
				// second set.
				String deSql = "delete from [tj_source].[dbo].[tbl_parse_tqyb1]  where fcity != '大港' and fcity != '汉沽' and fcity != '塘沽' and fupateTime > '"+DateUtils.getCurrentDate()+" 00:00:00' ";
				db.update(deSql);
				for (int i = 0; i < fileList.size(); i++) {
					SourceFile sorcefile = fileList.get(i);
					log.info("【采集模块】天气预报"+sorcefile.getName()+"文件,开始解析！");
					String[] txtcontent = FileUtils.readTxtLines(sorcefile.getFilePath(), "gbk");
					String beijingTime = "";
					String dayd = "";
					String dayd2 = "";
					String ybContent = "";
					String warningContent = "";
					String city = "";
					if (txtcontent == null || txtcontent.length <= 3) {

					} else {
						beijingTime = txtcontent[0].split("\\s+")[0].trim()+" 00:00:00";
						dayd = DateUtils.getDateDayAdd(txtcontent[0].split("\\s+")[0].trim(),0);
						dayd2 = DateUtils.getDateDayAdd(txtcontent[0].split("\\s+")[0].trim(), 1);
						// For a first line "D X", D feeds fbeijingTime and the day labels (D plus
						// 0 and plus 1 days) and X becomes fybContent; a first line with one token
						// makes this index throw.
						ybContent = txtcontent[0].split("\\s+")[1];
						if (txtcontent[1].contains("警报")) {
							warningContent = txtcontent[1];
						}
						for (int j = 1; j < txtcontent.length; j++) {
							String str = txtcontent[j].trim();
							
							// split always yields at least one element, so any trimmed line
							// without a comma, blank ones included, is a city header that names
							// the following rows and restarts frame numbering at 0.
							if(str.indexOf(",")<0 && str.split("\\s+").length > 0){
								//市名
								city = str.replace(" ", "");
								fram = 0;
							}else{
								//正文
								if(str.indexOf("预报员") >=0 || str.indexOf("警报") >=0){
									//预报员信息
								}else{
									// Each data row gets a fresh map, and the eight weather keys
									// below default to empty text, so saveTqyb never writes the
									// text null for them.
									Map<String, Object> tqyb = new HashMap<String, Object>();
									tqyb.put("fbeijingTime", beijingTime);
									tqyb.put("fwarningContent", warningContent);
									tqyb.put("fybContent", ybContent);
									// Only the second whitespace token is split into comma items;
									// the first token becomes fdateDesc and any later tokens are
									// ignored.
									if(str.split("\\s+").length > 1){
										String[] strArr = str.split("\\s+")[1].split(",");
										if(strArr != null && strArr.length > 1){
											
											tqyb.put("fweatherDesc",strArr[0].trim());
											tqyb.put("frainPrec","");
											tqyb.put("fwindDirec","");
											tqyb.put("fwindPower","");
											tqyb.put("fmaxTemp","");
											tqyb.put("fminTemp","");
											tqyb.put("fmaxRH","");
											tqyb.put("fminRH","");
											for (int k = 1; k < strArr.length; k++) {
												
												if(strArr[k].indexOf("概率") >= 0){
													tqyb.put("frainPrec",strArr[k].replace("降水概率", "").trim());
												}
												
												String dataT = strArr[k];
												String windT = dataT.replace("阵风", "");
												// Example: "北风4级阵风6级" loses 阵风 to give "北风4级6级", the
												// text through its last 风 gives direction "北风", and
												// removing that from the original item leaves power
												// "4级阵风6级". For "东南风3级" the result is "东南风" and
												// "3级".
												if(windT.indexOf("风") >= 0 || windT.indexOf("级") > 0  ){
													tqyb.put("fwindDirec",windT.substring(0,windT.lastIndexOf("风")+1));
													if(dataT.split("风").length > 1){
														tqyb.put("fwindPower",dataT.replace(windT.substring(0,windT.lastIndexOf("风")+1), ""));
													}
												}
												if(strArr[k].indexOf("℃") >= 0){
													// 高 must come after the first character, as in
													// "最高30℃", which gives fmaxTemp "30℃"; any other ℃
													// item is taken as the minimum.
													if(strArr[k].indexOf("高") > 0){
														tqyb.put("fmaxTemp",strArr[k].replace("最高", "").trim());
													}else{
														tqyb.put("fminTemp",strArr[k].replace("最低", "").trim());
													}
												}
												if(strArr[k].indexOf("湿度") >= 0){
													if(strArr[k].indexOf("大") > 0){
														tqyb.put("fmaxRH",strArr[k].replace("最大相对湿度", "").trim());
													}else{
														tqyb.put("fminRH",strArr[k].replace("最小相对湿度", "").trim());
													}
												}
											}
										}else{
											tqyb.put("fweatherDesc",strArr[0].trim());
											tqyb.put("frainPrec","");
											tqyb.put("fwindDirec","");
											tqyb.put("fwindPower","");
											tqyb.put("fmaxTemp","");
											tqyb.put("fminTemp","");
											tqyb.put("fmaxRH","");
											tqyb.put("fminRH","");
										}
									}else{
										tqyb.put("fweatherDesc","");
										tqyb.put("frainPrec","");
										tqyb.put("fwindDirec","");
										tqyb.put("fwindPower","");
										tqyb.put("fmaxTemp","");
										tqyb.put("fminTemp","");
										tqyb.put("fmaxRH","");
										tqyb.put("fminRH","");
									}
									//替换市
									if(city.indexOf("蓟") >= 0){
										city  = city.replace("县", "州");
									}
									tqyb.put("fcity", city);
									tqyb.put("fdateDesc", str.split("\\s+")[0]);
									tqyb.put("ftimeFrame", fram);
									tqyb.put("fupateTime", updateTime);
									// Frames 0 to 2 use the issue date plus 0 days and frames 3 to
									// 5 plus 1 day, so the fourth data row under a city (frame 3)
									// is labelled 下半夜 of the next day; a seventh or later row gets
									// no ftimeContent.
									if(fram == 0){
										tqyb.put("ftimeContent",dayd+"日上午");
									}else if(fram == 1){
										tqyb.put("ftimeContent",dayd+"日下午");
									}else if(fram == 2){
										tqyb.put("ftimeContent",dayd+"日上半夜");
									}else if(fram ==3){
										tqyb.put("ftimeContent",dayd2+"日下半夜");
									}else if(fram ==4){
										tqyb.put("ftimeContent",dayd2+"日白天");
									}else if(fram ==5){
										tqyb.put("ftimeContent",dayd2+"日晚上");
									}
									fram++;
									saveTqyb(tqyb);
								}
							}
						}
					}
					log.info("【采集模块】天气预报"+sorcefile.getName()+"文件,解析成功,入库成功！");
				}
			}
		} catch (Exception e) {
			// Logs and swallows the error, so parse returns normally and the remaining files are
			// skipped; nothing here undoes the delete or the rows already inserted.
			log.error("error:" + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns false for a null or empty map without touching the database; otherwise runs one
	 * INSERT and returns true. Every value, ftimeFrame included, is written as a quoted text
	 * literal, and the VALUES order must match the column list, where fminRH comes before fmaxRH.
	 */
	public boolean saveTqyb(Map<String, Object> tqyb) {
		if (tqyb == null || tqyb.size() <= 0) {
			return false;
		}
		StringBuffer sql = new StringBuffer();
		sql.append( "INSERT INTO [tj_source].[dbo].[tbl_parse_tqyb1] (" ) ;
		sql.append( "[fcity]," ) ;
		sql.append( "[fdateDesc] ," ) ;
		sql.append( "[fweatherDesc]," ) ;
		sql.append( "[frainPrec] ," ) ;
		sql.append( "[fwindDirec]," ) ;
		sql.append( "[fwindPower] ," ) ;
		sql.append( "[fmaxTemp]," ) ;
		sql.append( "[fminTemp] ," ) ;
		sql.append( "[fminRH]," ) ;
		sql.append( "[fmaxRH]," ) ;
		sql.append( "[fbeijingTime] ," ) ;
		sql.append( "[fupateTime]," ) ;
		sql.append( "[ftimeFrame]," ) ;
		sql.append( "[fwarningContent]," ) ;
		sql.append( "[fybContent]," ) ;
		sql.append( "[ftimeContent]" ) ;
		sql.append( ")  VALUES('").append(escape(tqyb.get("fcity"))).append("',");
		sql.append("'").append(escape(tqyb.get("fdateDesc"))).append("',");
		sql.append("'").append(escape(tqyb.get("fweatherDesc"))).append("',");
		sql.append("'").append(escape(tqyb.get("frainPrec"))).append("',");
		sql.append("'").append(escape(tqyb.get("fwindDirec"))).append("',");
		sql.append("'").append(escape(tqyb.get("fwindPower"))).append("',");
		sql.append("'").append(escape(tqyb.get("fmaxTemp"))).append("',");
		sql.append("'").append(escape(tqyb.get("fminTemp"))).append("',");
		sql.append("'").append(escape(tqyb.get("fminRH"))).append("',");
		sql.append("'").append(escape(tqyb.get("fmaxRH"))).append("',");
		sql.append("'").append(escape(tqyb.get("fbeijingTime"))).append("',");
		sql.append("'").append(escape(tqyb.get("fupateTime"))).append("',");
		sql.append("'").append(escape(tqyb.get("ftimeFrame"))).append("',");
		sql.append("'").append(escape(tqyb.get("fwarningContent"))).append("',");
		sql.append("'").append(escape(tqyb.get("fybContent"))).append("',");
		sql.append("'").append(escape(tqyb.get("ftimeContent"))).append("')");
		db.update(sql.toString());
		return true;
	}
	
	// 转义单引号，防止文件内容破坏SQL语句
	private static String escape(Object value) {
		// String.valueOf turns an absent map entry into the text null, which is then stored as it
		// is.
		return String.valueOf(value).replace("'", "''");
	}
}
