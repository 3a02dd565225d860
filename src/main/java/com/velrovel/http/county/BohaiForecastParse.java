/*
 * Picks one of three Bohai forecast text files for today by the current hour and parses it into
 * tbl_parse_bohaiForcast, unless rows for that file name already exist. After a status check
 * against a separately configured URL, the file is downloaded to a local folder and read line by
 * line. Each forecast line becomes one map that carries the current area heading, the update time
 * from the file's second line, and a date derived from the line's position within its area. The
 * filename and sign fields are set at the start of parse and read throughout it. All rows go to
 * the database in one sqlCreate batch.
 */
package com.velrovel.http.county;

import com.velrovel.AbstractParser;
import com.velrovel.util.Config;
import com.velrovel.util.DownLoadUtil;
import com.velrovel.util.date.DateUtils;
import com.velrovel.util.date.FileUtils;
import com.velrovel.util.http.HttpClientUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 渤海精细化预报解析
 *
 */
public class BohaiForecastParse extends AbstractParser {

	/**
	 * Base URL that the chosen file name is appended to for the download; it is read from
	 * configuration with a built-in fallback.
	 */
	private String url = Config.get("http.county.fileUrl", "http://10.226.209.182:8080/static/file/");
	private Log log = LogFactory.getLog(BohaiForecastParse.class);	
	/**
	 * Set on each parse call to the dated file name for the current hour; it is the
	 * duplicate-check key and is stored in ffileName on every row.
	 */
	String filename = "";
	/**
	 * Issue slot 0, 1 or 2, chosen together with filename; it selects which table maps a line's
	 * position to a day offset.
	 */
	int sign=0;
	
	public void parse(List<String> list) {
		log.info("早晨渤海精细化预报解析开始");	
		// Characters 11 and 12 of this string are read as the hour of day, so its format must put
		// the two-digit hour there.
		String date = DateUtils.getDateHourAdd(new Date(),0);
		//预报时间
		int hour =Integer.parseInt(date.substring(11,13));
		// Branches are tested in order, so hour 9 takes the first one. Hours 4 to 9 give the 0700
		// file (sign 0), 10 to 14 the 1030 file (sign 1), and 0 to 3 or 15 to 23 the 1530 file
		// (sign 2).
		if(hour>=4 && hour<=9){
			filename = DateUtils.getYYYYMMDDDate()+"0700bohai.txt";
			sign = 0;
		}else if(hour>=9 && hour<=14){
			filename = DateUtils.getYYYYMMDDDate()+"1030bohai.txt";
			sign = 1;
		}else {
			filename = DateUtils.getYYYYMMDDDate()+"1530bohai.txt";
			sign = 2;
		}
		
		//查询是否解析过当前文件
		String sele = "SELECT ffileName  FROM [tj_county].[dbo].[tbl_parse_bohaiForcast] where ffileName = '"+filename+"'";
		// Any existing row for this file name skips the whole run. A run that fails before the
		// insert leaves no row, so a later run in the same slot tries again.
		List<Map<String, Object>> listm = this.db.select(sele);
		if (listm==null || listm.size()==0) {
		
			HttpClient client = HttpClientUtil.getHttpClient();
			HashMap<String,String> map = new  HashMap<String,String>();
			map.put("Accept", "image/png, image/svg+xml, image/*;q=0.8, */*;q=0.5");
			map.put("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; QQDownload 1.7; .NET CLR 1.1.4322; CIBA; .NET CLR 2.0.50727)");

			// Only this request's status code is used; a non-200 answer ends the run without
			// downloading anything.
			GetMethod get = HttpClientUtil.createGetMethod(Config.get("http.zhishu.url", "http://192.168.10.9/DataService/json_swaquery?areaid=101030100&datatype=index"), map);		
			List<Map<String,Object>> listdata = new ArrayList<Map<String,Object>>();
			// The column order here fixes the map keys by index below and is passed to sqlCreate
			// as the column list, so both must change together.
			String elements = "fareaName,fupdateTime,finsertTime,ftime,ftimeName,fweek,fhour,fweather,fwindd,fwave,ffileName";
			// Position of the current line within its area; it resets on each area heading and
			// advances only on forecast lines.
			int fhour = 0;
			String fupdateTime = "";
			String fareaName = "";
			String ftimeName = "";
			String fweather = "";
			String fwindd = "";
			String fwave = "";
			String fweek = "";
			String finsertTime = DateUtils.getCurrentSFMDate();
			try {
				int statusCode = client.executeMethod(get);
				//读取html内容
				if(statusCode == HttpStatus.SC_OK){	
					HttpClientUtil.getSource(url+filename, "utf-8", map);
					//下载渤海预报文件
					DownLoadUtil.download(this.url+filename, filename,"D:\\voc\\files\\collect\\tj_county\\bohaiyb\\"); 	        
					//读取txt文件
					String [] content = FileUtils.readTxtLines("D:\\voc\\files\\collect\\tj_county\\bohaiyb\\"+filename, "utf-8");
					
					//得到更新时间
					String [] cont = null;
					fupdateTime = content[1].split("\\s+")[1].split("时")[0];
					for(int j=2;j<content.length;j++){
						String ftime = DateUtils.getCurrentDate();
						String tem = content[j].trim();
						//区县信息是否包含"，"
						if(tem.indexOf("，")<0 && tem.split("：").length>0){//说明是类别
							fareaName = tem.replace("：", "");							
							fhour = 0;
						}else {
							
							// A forecast line needs at least three full-width-comma fields, the
							// first holding the period and weather around an ASCII colon. Anything
							// less throws and abandons the rest of the file.
							cont = content[j].split("，");
							ftimeName = cont[0].split(":")[0];
							fweather=cont[0].split(":")[1];
							fwindd=cont[1];
							fwave=cont[2];
							// Slot 0 maps positions 0-3 to today, 4-5 to tomorrow and 6-7 to two
							// days ahead. Slot 1 maps 0-2, 3-5, 6-7 and 8 to offsets 0 to 3. Slot
							// 2 maps 0-1, 2-4 and 5-6 to offsets 0 to 2, and 7 to 10 to offsets 3
							// to 6. A position outside its table keeps today's date and the
							// previous line's weekday.
							if(sign == 0){
								if(fhour==0 || fhour==1 || fhour==2 || fhour==3){									
									fweek = DateUtils.getWeekOfDate(new Date());
								}else if (fhour==4 || fhour==5) {
									ftime = DateUtils.format(DateUtils.getDateDayAdd(new Date(),1),"yyyy-MM-dd"); 
									fweek = DateUtils.getWeekOfDate(DateUtils.getDateDayAdd(new Date(),1));
								}else if (fhour==6 || fhour==7) {
									ftime = DateUtils.format(DateUtils.getDateDayAdd(new Date(),2),"yyyy-MM-dd"); 
									fweek = DateUtils.getWeekOfDate(DateUtils.getDateDayAdd(new Date(),2));
								}
							}else if(sign==1){
								if(fhour==0 || fhour==1 || fhour==2){									
									fweek = DateUtils.getWeekOfDate(new Date());
								}else if (fhour==3 || fhour==4 || fhour==5) {
									ftime = DateUtils.format(DateUtils.getDateDayAdd(new Date(),1),"yyyy-MM-dd"); 
									fweek = DateUtils.getWeekOfDate(DateUtils.getDateDayAdd(new Date(),1));
								}else if (fhour==6 || fhour==7) {
									ftime = DateUtils.format(DateUtils.getDateDayAdd(new Date(),2),"yyyy-MM-dd"); 
									fweek = DateUtils.getWeekOfDate(DateUtils.getDateDayAdd(new Date(),2));
								}else if (fhour==8) {
									ftime = DateUtils.format(DateUtils.getDateDayAdd(new Date(),3),"yyyy-MM-dd"); 
									fweek = DateUtils.getWeekOfDate(DateUtils.getDateDayAdd(new Date(),3));
								}
							}else if(sign==2){
								if(fhour==0 || fhour==1){									
									fweek = DateUtils.getWeekOfDate(new Date());
								}else if (fhour==2 || fhour==3 || fhour==4) {
									ftime = DateUtils.format(DateUtils.getDateDayAdd(new Date(),1),"yyyy-MM-dd"); 
									fweek = DateUtils.getWeekOfDate(DateUtils.getDateDayAdd(new Date(),1));
								}else if (fhour==5 || fhour==6) {
									ftime = DateUtils.format(DateUtils.getDateDayAdd(new Date(),2),"yyyy-MM-dd"); 
									fweek = DateUtils.getWeekOfDate(DateUtils.getDateDayAdd(new Date(),2));
								}else if (fhour==7) {
									ftime = DateUtils.format(DateUtils.getDateDayAdd(new Date(),3),"yyyy-MM-dd"); 
									fweek = DateUtils.getWeekOfDate(DateUtils.getDateDayAdd(new Date(),3));
								}else if (fhour==8) {
									ftime = DateUtils.format(DateUtils.getDateDayAdd(new Date(),4),"yyyy-MM-dd"); 
									fweek = DateUtils.getWeekOfDate(DateUtils.getDateDayAdd(new Date(),4));									
								}else if (fhour==9) {
									ftime = DateUtils.format(DateUtils.getDateDayAdd(new Date(),5),"yyyy-MM-dd"); 
									fweek = DateUtils.getWeekOfDate(DateUtils.getDateDayAdd(new Date(),5));
								}else if (fhour==10) {
									ftime = DateUtils.format(DateUtils.getDateDayAdd(new Date(),6),"yyyy-MM-dd"); 
									fweek = DateUtils.getWeekOfDate(DateUtils.getDateDayAdd(new Date(),6));									
								}
							}
										
							// Keys are taken from elements by index, so fhour is stored as an
							// integer, not a string.
							Map<String,Object> mapcont = new HashMap<String,Object>();
							mapcont.put(elements.split(",")[0],fareaName);
							mapcont.put(elements.split(",")[1],fupdateTime);
							mapcont.put(elements.split(",")[2],finsertTime);
							mapcont.put(elements.split(",")[3],ftime);
							mapcont.put(elements.split(",")[4],ftimeName);
							mapcont.put(elements.split(",")[5],fweek);
							mapcont.put(elements.split(",")[6],fhour);
							mapcont.put(elements.split(",")[7],fweather);
							mapcont.put(elements.split(",")[8],fwindd);
							mapcont.put(elements.split(",")[9],fwave);
							mapcont.put(elements.split(",")[10],filename);
							listdata.add(mapcont);
							fhour=fhour+1;
						}
					}
					// A file with headings only inserts nothing, so it is parsed again on later
					// runs.
					if(listdata!=null && listdata.size()>0 ){
						this.db.update(sqlCreate(listdata, elements, "[tj_county].[dbo].[tbl_parse_bohaiForcast]", log));
					}
					log.info("早晨渤海精细化预报解析结束");
				}
			} catch (HttpException e) {
				// Errors are only reported and the method returns normally; because nothing was
				// inserted, the file is tried again next run.
				e.printStackTrace();
			} catch (IOException e) {
				log.error(e.getMessage(),e);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	

}
