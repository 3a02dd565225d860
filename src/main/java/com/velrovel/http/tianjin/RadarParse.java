/*
 * Downloads new radar images. parse loads the 300 most recent stored names, then parseRadar reads
 * the select boxes of one radar page and takes each option's image path and time label. For each
 * name that is neither seen by this instance nor among those 300, it downloads the file. It then
 * inserts a row with the local path and the label time plus eight hours.
 */
package com.velrovel.http.tianjin;

import com.velrovel.AbstractParser;
import com.velrovel.util.Config;
import com.velrovel.util.DownLoadUtil;
import com.velrovel.util.date.DateUtils;
import com.velrovel.util.http.HttpClientUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RadarParse extends AbstractParser{
    
	private  Log log = LogFactory.getLog(RadarParse.class);
	
	public static String PAGE_URL=Config.get("http.radar.pageUrl", "http://10.226.125.32/tcsj/radar/");
	/**
	 * Filled by parse before it calls parseRadar. If parseRadar is called alone, this is still
	 * null and the check throws, which the generic catch only prints.
	 */
	private Set<String> radarNameSet;
	
	@Override
	public void parse(List<String> list) {
		log.info("获取雷达图片");
		long start=System.currentTimeMillis();
		radarNameSet=getRadarName();
		parseRadar(PAGE_URL+"radar.php?id=2");
		long end=System.currentTimeMillis();
		
		log.info("获取雷达图任务执行完成,总共耗时:"+(end-start)+"毫秒");
	}
	/**
	 * Grows for the life of the instance and is never cleared here. A name seen once is skipped on
	 * every later run of the same object, even if its download or insert failed.
	 */
	private Set<String> radarNow=new HashSet<String>();
	/**
	 * 解析雷达图页面，下载新的雷达图并入库
	 */
	public void parseRadar(String pageUrl) {
		
		String datetime=DateUtils.getCurrentSFMDate();
		HttpClient client = HttpClientUtil.getHttpClient();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Accept", "image/png, image/svg+xml, image/*;q=0.8, */*;q=0.5");
		map.put("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; QQDownload 1.7; .NET CLR 1.1.4322; CIBA; .NET CLR 2.0.50727)");

		GetMethod get = HttpClientUtil.createGetMethod(pageUrl, map);
		try {
			int statusCode = client.executeMethod(get);
			if (statusCode == HttpStatus.SC_OK) {
				String body = HttpClientUtil.getSource(pageUrl, "GBK", map);
				
				String regex="\\<select class=\"select_style\"([\\d\\D]*?)\\<\\/select>";
				Pattern p = Pattern.compile(regex);
				Matcher m = p.matcher(body);
				while(m.find()) {
					String result = m.group(1);
					String[] res=result.split("</option>");
					if(res!=null&&res.length>0) {
						
						for(String s:res) {
							if("".equals(s.trim()))
								continue;
							// Only options whose trimmed text is strictly between 65 and 75
							// characters long are used.
							if(s.trim().length()>65&&s.trim().length()<75) {
								// The label after the last '>' must read yyyy-MM-dd HH:mm, and
								// ":00" completes it for parsing. For example, 06:30 becomes
								// 06:30:00 and is stored as 14:30:00.
								String udpateTime=s.substring(s.lastIndexOf(">")+1, s.length()).trim()+":00";
								// The image path lies between the last '=' and the last '>', with
								// " selected" removed. The file name is its last path segment.
								String nurl=s.substring(s.lastIndexOf("=")+1, s.lastIndexOf(">")).replace(" selected", "");
								String radarName=nurl.substring(nurl.lastIndexOf("/")+1, nurl.length());
								String path="D:\\voc\\files\\collect\\radarImage\\"+radarName;
								if(!radarNow.contains(radarName)&&!radarNameSet.contains(radarName)) {
									DownLoadUtil.download(PAGE_URL+nurl, radarName, "D:\\voc\\files\\collect\\radarImage\\");
									
									//入库FName,FPath,FinsertTime,FupdateTime(+8小时),ftype
									String sql="INSERT INTO [tj_source].[dbo].[tbl_parse_radar]  ([FName],[FPath],[FinsertTime],[FupdateTime],[ftype]) VALUES"
											+ " ('"+sqlLiteral(radarName)+"','"+sqlLiteral(path)+"','"+datetime+"','"+DateUtils.getDateHourAdd(DateUtils.getDate(udpateTime,"yyyy-MM-dd HH:mm:ss"), 8)+"','1')";
									db.update(sql);
								}
								radarNow.add(radarName);
							}
						}
					}
				}
			}
			
		}  catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Doubles single quotes so names and paths can sit inside quoted SQL literals; null passes
	 * through unchanged.
	 */
	private static String sqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	/**
	 * Only the newest 300 rows by FupdateTime take part in the duplicate check, so an older name
	 * is not recognised here.
	 */
	private static String sql_query_radar = "select top(300) fName from [tj_source].[dbo].[tbl_parse_radar] order by FupdateTime desc";
	/**
	 * 获取雷达图片，前300项
	 * ，用于校验
	 * @return Set<String>,以雷达图名为元素
	 */
	public static Set<String> getRadarName() {
		Set<String> rtnSet = new HashSet<String>();
		List<Map<String,Object>> maps = db.select(sql_query_radar);
		for ( Map<String,Object> m : maps ) {
			rtnSet.add(m.get("fName").toString().trim());
		}
		return rtnSet;
	}
}
