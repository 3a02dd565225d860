/*
 * Collects the coastal sea forecast. It reads a listing page and pulls the data_id from each
 * download link. It compares that id with the newest file name stored in the parse table, so a
 * file that matches it is not fetched. A downloaded file is read as GBK text from the near-sea
 * forecast header up to the far-sea header. Each table row becomes a column map with station,
 * period, weather, wind, visibility, derived wave height and a day/night label. All rows of one
 * file go to the database in a single statement built by sqlCreate.
 */
package com.velrovel.http.tianjin;

import com.velrovel.AbstractParser;
import com.velrovel.util.Config;
import com.velrovel.util.DownLoadUtil;
import com.velrovel.util.date.DateUtils;
import com.velrovel.util.date.FileUtils;
import com.velrovel.util.date.FormatUtils;
import com.velrovel.util.http.HttpClientUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Title:全国海洋共享系统</p>
 */
public class OceanForecastParse extends AbstractParser {

	private static Log log = LogFactory.getLog(OceanForecastParse.class);


	public static String PAGE_URL = Config.get("http.ocean.pageUrl", "http://10.1.64.146/sea/seaReport/report/ocean/index.jsp?class_id=030201");
	
	/**
	 * Both URLs come from Config with a built-in fallback. The file id is appended directly to
	 * DOWN_URL, so the configured value must end with the data_id parameter.
	 */
	public static String DOWN_URL = Config.get("http.ocean.downUrl", "http://10.1.64.146/sea/seaReport/download.jsp?data_id="); //文件下载地址，参数data_id
    
	@Override
	public void parse(List<String> list) {
		// The list argument is ignored; every run reads the configured page.
		parseOceanForecast(PAGE_URL);
	}


	/**
	 * 解析 全国海洋共享系统
	 */
	public void parseOceanForecast(String pageUrl) {
		log.info("采集全国海洋共享系统数据");
		HttpClient client = HttpClientUtil.getHttpClient();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Accept", "image/png, image/svg+xml, image/*;q=0.8, */*;q=0.5");
		map.put("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; QQDownload 1.7; .NET CLR 1.1.4322; CIBA; .NET CLR 2.0.50727)");

		GetMethod get = HttpClientUtil.createGetMethod(pageUrl, map);
		try {
			int statusCode = client.executeMethod(get);
			if (statusCode == HttpStatus.SC_OK) {
				// The first request only supplies the status code. The page text is fetched again
				// here by getSource, decoded as UTF-8 and sent with the same headers.
				String body = HttpClientUtil.getSource(pageUrl, "UTF-8", map);
				List<String> listpage= new ArrayList<String>();	
				// The greedy (.*) runs to the last double quote on the same line, so the href must
				// be the final quoted value on its line.
				String regex="id=\"al2222ldownload2\" class=\"easyui-linkbutton\" iconCls=\"icon-edit\" href=\"(.*)\"";
				Pattern p = Pattern.compile(regex);
				Matcher m = p.matcher(body);
				while(m.find()) {
					//只在最新文件与上次入库文件不同时下载
					int sign=0;
					String result = m.group(1);
					// The file id is the trimmed text between the first and second '=' of the
					// href. An href with no '=' throws, and the catch below ends the whole run.
					String ffileName=result.split("=")[1].trim();
					// Each link is compared only with the single most recently inserted row,
					// ordered by finsertTime. An empty table always leads to a download.
					String sele="SELECT    top(1) ffileName  FROM [tj_source].[dbo].[tbl_data_oceanForcast_gxParse] order by finsertTime desc";
					List<Map<String, Object>> listm=db.select(sele);
					if(listm!=null&&listm.size()>0) {
						String filename=listm.get(0).get("ffileName").toString();
						if(!filename.equals(ffileName)) {
							sign=1;
						}
						
					}else {
						sign=1;
					}
					if(sign==1) {
						// The file is saved as <id>.txt in the fixed collect folder and read
						// straight back from that path. A file of three lines or fewer produces no
						// rows.
						DownLoadUtil.download(DOWN_URL+ffileName, ffileName+".txt", "D:\\voc\\files\\collect\\oceanForecastFile\\");
						//入库操作
						//文件表字段
						String elements = "fforcastTime,finsertTime,fstationName,fhour,fweather,fwindD,fwindL,fvisibility,fwaveHeight,ffileName,ftimeName";
						String content[]=FileUtils.readTxtLines("D:\\voc\\files\\collect\\oceanForecastFile\\"+ffileName+".txt","gbk");
						if(content!=null&&content.length>3) {
							
							List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
							
							// One timestamp is shared by every row of this file. It is also the
							// base date for the day labels, so labels count from the collection
							// day, not from the issue time.
							String insertTime=DateUtils.getCurrentSFMDate();//入库时间
							
							// k is the index of the next line to parse. It starts at -1 until the
							// header is seen, the header sets it to the following line, and each
							// parsed line advances it. As a result, every line after the header is
							// examined.
							int k=-1;
							boolean issuedAt20=false;//是否为20时发布的预报
							String fforcastTime="";//预测时间
							String fstationName="";
							for(int i=0;i<content.length;i++) {

								Map<String, Object> map1 = new HashMap<String, Object>();
								if(content[i].indexOf("中央气象台近海海区预报")>=0) {
									// The issue time is the second whitespace-separated token of
									// the header. If it ends in 20时, every period label below
									// shifts by half a day.
									fforcastTime=content[i].split("\\s+")[1];
									
									if("20时".equals(fforcastTime.substring(fforcastTime.length()-3, fforcastTime.length()))) {
										issuedAt20=true;
									}
									k=i;
									k++;
								}
								
								if(i==k) {

									// Trims both ASCII and full-width spaces, so indentation does
									// not produce an empty first token.
									String cont=content[i].replaceAll("^[\\s　]*|[\\s　]*$", "");
									String[] con=cont.split("\\s+"); 
									// Six tokens start a station block, with the station name
									// first. Five tokens are further periods of the same station
									// and reuse the last name. Any other token count is skipped,
									// while k still advances.
									if(con.length==6) {
										fstationName=con[0].trim();
										map1.put("fstationName", fstationName);
										map1.put("fhour",con[1].trim());
										map1.put("fweather",con[2].trim());
										map1.put("fwindD", con[3].trim());
										map1.put("fwindL",con[4].trim());
										map1.put("fvisibility",con[5].trim());
										// Wave height is derived from the wind-force column by
										// FormatUtils.getwaveHeight, not read from the file.
										map1.put("fwaveHeight",FormatUtils.getwaveHeight(con[4].trim()));
										map1.put("finsertTime",insertTime);
										map1.put("ffileName",ffileName);
										map1.put("fforcastTime",fforcastTime);	
										
										String ftimeName="";//时间
										// For an evening issue, 00-12 is tonight, 12-24 is
										// tomorrow daytime, and so on up to day+3 daytime for
										// 60-72. Otherwise 00-12 is today daytime and 60-72 is
										// day+2 night. For example, a 20时 forecast collected on
										// day D with period 36-48 gets D+2 daytime. An unknown
										// period leaves the label empty.
										if(issuedAt20) {
											if("00-12".equals(con[1].trim())) {
												ftimeName=DateUtils.getDateDayAdd(insertTime, 0)+"日夜间";
											}else if("12-24".equals(con[1].trim())) {
												ftimeName=DateUtils.getDateDayAdd(insertTime, 1)+"日白天";
											}else if("24-36".equals(con[1].trim())) {
												ftimeName=DateUtils.getDateDayAdd(insertTime, 1)+"日夜间";
											}else if("36-48".equals(con[1].trim())) {
												ftimeName=DateUtils.getDateDayAdd(insertTime, 2)+"日白天";
											}else if("48-60".equals(con[1].trim())) {
												ftimeName=DateUtils.getDateDayAdd(insertTime, 2)+"日夜间";
											}else if("60-72".equals(con[1].trim())) {
												ftimeName=DateUtils.getDateDayAdd(insertTime, 3)+"日白天";
											}
											
										}else {
											if("00-12".equals(con[1].trim())) {
												ftimeName=DateUtils.getDateDayAdd(insertTime, 0)+"日白天";
											}else if("12-24".equals(con[1].trim())) {
												ftimeName=DateUtils.getDateDayAdd(insertTime, 0)+"日夜间";
											}else if("24-36".equals(con[1].trim())) {
												ftimeName=DateUtils.getDateDayAdd(insertTime, 1)+"日白天";
											}else if("36-48".equals(con[1].trim())) {
												ftimeName=DateUtils.getDateDayAdd(insertTime, 1)+"日夜间";
											}else if("48-60".equals(con[1].trim())) {
												ftimeName=DateUtils.getDateDayAdd(insertTime, 2)+"日白天";
											}else if("60-72".equals(con[1].trim())) {
												ftimeName=DateUtils.getDateDayAdd(insertTime, 2)+"日夜间";
											}
										}
										map1.put("ftimeName",ftimeName);										
										list.add(map1);
										
									}
									// Uses the same mapping as the six-token case, with every
									// column shifted one place left because the station name is
									// absent.
									if(con.length==5) {
										map1.put("fstationName",fstationName);
										map1.put("fhour",con[0].trim());
										map1.put("fweather",con[1].trim());
										map1.put("fwindD", con[2].trim());
										map1.put("fwindL",con[3].trim());
										map1.put("fvisibility",con[4].trim());
										map1.put("fwaveHeight",FormatUtils.getwaveHeight(con[3].trim()));
										map1.put("finsertTime",insertTime);
										map1.put("ffileName",ffileName);
										map1.put("fforcastTime",fforcastTime);
										
										String ftimeName="";//时间
										
										if(issuedAt20) {
											if("00-12".equals(con[0].trim())) {
												ftimeName=DateUtils.getDateDayAdd(insertTime, 0)+"日夜间";
											}else if("12-24".equals(con[0].trim())) {
												ftimeName=DateUtils.getDateDayAdd(insertTime, 1)+"日白天";
											}else if("24-36".equals(con[0].trim())) {
												ftimeName=DateUtils.getDateDayAdd(insertTime, 1)+"日夜间";
											}else if("36-48".equals(con[0].trim())) {
												ftimeName=DateUtils.getDateDayAdd(insertTime, 2)+"日白天";
											}else if("48-60".equals(con[0].trim())) {
												ftimeName=DateUtils.getDateDayAdd(insertTime, 2)+"日夜间";
											}else if("60-72".equals(con[0].trim())) {
												ftimeName=DateUtils.getDateDayAdd(insertTime, 3)+"日白天";
											}
										}else {
											if("00-12".equals(con[0].trim())) {
												ftimeName=DateUtils.getDateDayAdd(insertTime, 0)+"日白天";
											}else if("12-24".equals(con[0].trim())) {
												ftimeName=DateUtils.getDateDayAdd(insertTime, 0)+"日夜间";
											}else if("24-36".equals(con[0].trim())) {
												ftimeName=DateUtils.getDateDayAdd(insertTime, 1)+"日白天";
											}else if("36-48".equals(con[0].trim())) {
												ftimeName=DateUtils.getDateDayAdd(insertTime, 1)+"日夜间";
											}else if("48-60".equals(con[0].trim())) {
												ftimeName=DateUtils.getDateDayAdd(insertTime, 2)+"日白天";
											}else if("60-72".equals(con[0].trim())) {
												ftimeName=DateUtils.getDateDayAdd(insertTime, 2)+"日夜间";
											}
										}
										map1.put("ftimeName",ftimeName);
										list.add(map1);
									}
									
									k++;
								}
								//读到远海海区预报时结束
								if(content[i].indexOf("中央气象台远海海区预报")>=0) {
									// Setting i to 1000 ends the loop for files of up to 1001
									// lines, so no line after the far-sea header is parsed.
									i=1000;
								}
								
							}
							if(list!=null&&list.size()>0) {
								// When no rows parse, nothing is written. The file name then never
								// reaches the table, so the same file is downloaded again on the
								// next run.
								db.update(sqlCreate(list, elements, "[tj_source].[dbo].[tbl_data_oceanForcast_gxParse]", log));
							}
							log.info("采集全国海洋共享系统数据结束");
						} 
					}
				}
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}	
}
