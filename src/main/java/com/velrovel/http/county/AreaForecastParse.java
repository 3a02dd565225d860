/*
 * Loads today's regional forecast text file into tbl_parse_areaForcast. parse picks the file name
 * from the current hour, returns early if that name is already stored, and uses an HTTP GET to a
 * configured service as a gate. Only on status 200 does it download the file to a local folder,
 * read it back as UTF-8, and turn each forecast line into a row tagged with its area, issue hour,
 * target date and weekday. All rows go to the database in one db.update call after the whole file
 * is parsed, so a parse error leaves nothing inserted.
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

public class AreaForecastParse extends AbstractParser {
	private String url = Config.get("http.county.fileUrl", "http://10.226.209.182:8080/static/file/");
	private Log log =LogFactory.getLog(AreaForecastParse.class);
 	String filename = "";
 	/**
 	 * Set to true for the afternoon file; nothing in this class sets it back to false.
 	 */
 	boolean sign = false;
	@SuppressWarnings("unchecked")
	@Override
	public void parse(List<String> list) {
		log.info("滨海新区区域精细化预报解析开始");
		String date = DateUtils.getDateHourAdd(new Date(), 0);
		// Characters 11–12 of the date string are read as the hour: hours 12 through 20 select
		// today's 1530 file, and any other hour today's 0700 file.
		int hour = Integer.parseInt(date.substring(11, 13));
				if(hour>=12&&hour<=20){
					filename = DateUtils.getYYYYMMDDDate()+"1530quyu.txt";
					sign = true;
				}else{
					filename = DateUtils.getYYYYMMDDDate()+"0700quyu.txt";
				}
		String sele ="SELECT ffileName  FROM [tj_county].[dbo].[tbl_parse_areaForcast] where ffileName = '"+ filename +"'";
		List<Map<String,Object>> listm = db.select(sele);
		// 该文件已入库则不再解析
		if(listm != null && listm.size()>0){
			return ;
		}
		HttpClient client = HttpClientUtil.getHttpClient();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Accept", "image/png, image/svg+xml, image/*;q=0.8, */*;q=0.5");
		map.put("User-Agent",
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; QQDownload 1.7; .NET CLR 1.1.4322; CIBA; .NET CLR 2.0.50727)");
		// The body of this response is not read; its status only decides whether the download
		// runs, and a non-200 status ends parse without a log entry.
		GetMethod get = HttpClientUtil.createGetMethod(Config.get("http.zhishu.url", "http://192.168.10.9/DataService/json_swaquery?areaid=101030100&datatype=index"), map);
				List<Map<String, Object>> listdata = new ArrayList<Map<String, Object>>();
				String elements = "fareaName,fupdateTime,finsertTime,ftime,ftimeName,fweek,fhour,fweather,fwindd,fmaxTemp,fminTemp,ffileName";
				int fhour = 0;
				String fupdateTime = "";
				String fareaName = "";
				String finsertTime = DateUtils.getCurrentSFMDate();
		try {
			int statusCode = client.executeMethod(get);
			if(statusCode == HttpStatus.SC_OK){
				HttpClientUtil.getSource(url +filename, "utf-8", map);
				// The result of getSource is discarded; the rows come from the copy saved in the
				// fixed local folder.
				DownLoadUtil.download(url +filename, filename, "D:\\voc\\files\\collect\\tj_county\\qyyb\\");
				String[] content = FileUtils.readTxtLines("D:\\voc\\files\\collect\\tj_county\\qyyb\\" +filename, "utf-8");
				fupdateTime = content[1].split("\\s+")[1].split("时")[0];
				for(int j = 2;j<content.length;j++){
					String ftime = DateUtils.getCurrentDate();
					String tem = content[j].trim();
					// A line without a full-width comma starts a new area: its full-width colons
					// are removed to give the name, and fhour restarts at 0; a blank line also
					// lands here and sets an empty name.
					if(tem.indexOf("，")<0 && tem.split("：").length>0){
						fareaName = tem.replace("：", "");
						fhour = 0;
						continue;
					}else{
						String ftimeName = "";
						String fweather = "";
						String fwindd = "";
						String fmaxTemp = "";
						String fminTemp = "";
						String fweek = "";
						// A forecast line splits on full-width commas into period and weather
						// (joined by an ASCII colon), wind, and temperatures. With three parts,
						// the temperature is the maximum if it contains "高", else the minimum;
						// with four, the low comes first. Each value is the text between "温" and
						// "度", so "最高温30度" gives "30".
						String[] cont = content[j].split("，");
						ftimeName = cont[0].split(":")[0];
						fweather = cont[0].split(":")[1];
						fwindd = cont[1];
						if(cont.length ==3){
							if(cont[2].indexOf("高")>=0){
								fmaxTemp = cont[2].split("温")[1].split("度")[0];
							}else{
								fminTemp = cont[2].split("温")[1].split("度")[0];
							}
						}
						if(cont.length ==4){
							fminTemp = cont[2].split("温")[1].split("度")[0];
							fmaxTemp = cont[3].split("温")[1].split("度")[0];
						}
						//FtimeName起始时间配置
						if(sign){
							if(fhour == 0 || fhour == 1){
								fweek= DateUtils.getWeekOfDate(new Date());
							}else if(fhour == 2 || fhour == 3||fhour==4){
								ftime = DateUtils.format(DateUtils.getDateDayAdd(new Date(), 1), "yyyy-MM-dd");
								fweek = DateUtils.getWeekOfDate(DateUtils.getDateDayAdd(new Date(), 1));
							}else if(fhour == 5 || fhour == 6){
								ftime = DateUtils.format(DateUtils.getDateDayAdd(new Date(), 2), "yyyy-MM-dd");
								fweek = DateUtils.getWeekOfDate(DateUtils.getDateDayAdd(new Date(), 2));
							}else if(fhour == 7){
								ftime = DateUtils.format(DateUtils.getDateDayAdd(new Date(), 3), "yyyy-MM-dd");
								fweek = DateUtils.getWeekOfDate(DateUtils.getDateDayAdd(new Date(), 3));
							}else if(fhour == 8){
								ftime = DateUtils.format(DateUtils.getDateDayAdd(new Date(), 4), "yyyy-MM-dd");
								fweek = DateUtils.getWeekOfDate(DateUtils.getDateDayAdd(new Date(), 4));
							}else if(fhour == 9){
								ftime = DateUtils.format(DateUtils.getDateDayAdd(new Date(), 5), "yyyy-MM-dd");
								fweek = DateUtils.getWeekOfDate(DateUtils.getDateDayAdd(new Date(), 5));
							}else if(fhour == 10){
								ftime = DateUtils.format(DateUtils.getDateDayAdd(new Date(), 6), "yyyy-MM-dd");
								fweek = DateUtils.getWeekOfDate(DateUtils.getDateDayAdd(new Date(), 6));
							}
						}else{
							if(fhour == 0 || fhour == 1|| fhour == 2||fhour==3){
								fweek= DateUtils.getWeekOfDate(new Date());
							}else if(fhour == 4 || fhour == 5){
								ftime = DateUtils.format(DateUtils.getDateDayAdd(new Date(), 1), "yyyy-MM-dd");
								fweek = DateUtils.getWeekOfDate(DateUtils.getDateDayAdd(new Date(), 1));
							}else if(fhour == 6 || fhour == 7){
								ftime = DateUtils.format(DateUtils.getDateDayAdd(new Date(), 2), "yyyy-MM-dd");
								fweek = DateUtils.getWeekOfDate(DateUtils.getDateDayAdd(new Date(), 2));
							}
						}


						Map<String,Object> mapcont = new HashMap<String,Object>();
						mapcont.put("fareaName", fareaName);
						mapcont.put("fupdateTime", fupdateTime);
						mapcont.put("finsertTime", finsertTime);
						mapcont.put("ftime", ftime);
						mapcont.put("ftimeName", ftimeName);
						mapcont.put("fweek", fweek);
						mapcont.put("fhour", fhour);
						mapcont.put("fweather", fweather);
						mapcont.put("fwindd", fwindd);
						mapcont.put("fmaxTemp", fmaxTemp);
						mapcont.put("fminTemp", fminTemp);
						mapcont.put("ffileName", filename);
						listdata.add(mapcont);
						fhour +=1;
						continue;
					}
				}
				if(listdata!=null &&listdata.size()>0){

					db.update(sqlCreate(listdata, elements, "[tj_county].[dbo].[tbl_parse_areaForcast]", log));
				}
				log.info("滨海新区区域精细化预报解析结束");
				return ;
			}
		} catch (HttpException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			log.error(e1.getMessage(),e1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
