/*
 * Fetches lightning records from a paged web report and stores them in tbl_parse_light. parse
 * reads the newest stored happenTime and the database's current time to build a query window, and
 * falls back to the first of this month through today when the table is empty. It then passes the
 * URL to parseLight. parseLight reads the #tbFirst table with Jsoup, inserts the page's data rows
 * as one batch, and calls itself with the next-page link until no such link is found. PAGE_URL is
 * the shared base for both the first request and the relative pager links.
 */
package com.velrovel.http.tianjin;

import com.velrovel.AbstractParser;
import com.velrovel.util.Config;
import com.velrovel.util.date.DateUtils;
import com.velrovel.util.http.HttpClientUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.lang.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * @ClassName DocmentLightParse
 * @Description 天津--》闪电
 */
public class DocmentLightParse extends AbstractParser{

	/**
	 * Read from the http.light.pageUrl setting, falling back to the literal; both lightning1.php
	 * and the pager's relative hrefs are appended directly, so the value has to end with a slash.
	 */
	public static String PAGE_URL = Config.get("http.light.pageUrl", "http://10.226.125.32/tcsj/lightning/");
	@Override
	public void parse(List<String> list) {
		
		String sql = "SELECT TOP 1 convert(varchar(19),[happenTime],120) as happenTime,[lon],[lat],[strength],[degree],[wucha],[area],CONVERT(varchar(19),getdate(),120) as currentDate FROM [tj_source].[dbo].[tbl_parse_light] order by happenTime desc ";
		List<Map<String,Object>> rows=db.select(sql);
		String startTime = "";
		String endTime = "";
		if(rows != null && rows.size() > 0){
			startTime = rows.get(0).get("happenTime").toString();
			endTime = rows.get(0).get("currentDate").toString();
		}else{
			//如果没有查询到时间，默认本月的1号到今天
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Calendar cal_1 = Calendar.getInstance();//获取当前日期 
			cal_1.add(Calendar.MONTH, 0);  
			cal_1.set(Calendar.DAY_OF_MONTH,1);//设置为1号,当前日期既为本月第一天 
			String firstDay = format.format(cal_1.getTime());
			String end = DateUtils.getCurrentDate("yyyy-MM-dd");
			
			startTime = firstDay+"@00:00:00";
			endTime = end+"@00:00:00";
			System.out.println(startTime+"------"+endTime);
		}
		
		// The single space in a database time is replaced with @ so both values fit the sday1 and
		// sday2 parameters without URL escaping.
		parseLight(PAGE_URL+"lightning1.php?sday1="+startTime.trim().replace(" ","@")+"&sday2="+endTime.trim().replace(" ","@"));
	}
	
	// 转义单引号，避免拼接SQL时被页面内容破坏
	private static String escapeSql(Object value) {
		// Example: cell text a'b becomes a''b, which the quoted SQL literal reads back as a'b; a
		// null value becomes the four letters null.
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * Each call handles one page: it checks the status, parses the rows, inserts them, then
	 * recurses, so every page adds one stack frame. Any exception is printed and ends the chain,
	 * and rows from earlier pages stay stored.
	 */
	public static void parseLight(String pageUrl) {
        HttpClient client = HttpClientUtil.getHttpClient();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Accept", "image/png, image/svg+xml, image/*;q=0.8, */*;q=0.5");
        map.put("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; QQDownload 1.7; .NET CLR 1.1.4322; CIBA; .NET CLR 2.0.50727)");
        GetMethod get = HttpClientUtil.createGetMethod(pageUrl, map);
        try {
			// Only a 200 status goes on; the body itself is downloaded again by getSource and
			// decoded as GBK.
			int statusCode = client.executeMethod(get);
			if (statusCode == HttpStatus.SC_OK) {
				String body = HttpClientUtil.getSource(pageUrl, "GBK", map);
				Document doc = Jsoup.parse(body);
				Elements tableObj = doc.select("#tbFirst");
				System.out.println(tableObj.text());
				Elements trObj = tableObj.select("tr");
				String nextPage = "";
				List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>> ();
				// Row 0 is skipped as the header. A row with two or more cells is data and its
				// cells are mapped by position; a single-cell row is either the no-records message
				// or the pager.
				for (int i = 1; i < trObj .size() ; i++) {
					Element tr = trObj.get(i);
					Elements tdObj = tr.select("td");
					if(tdObj.size() > 1){
						Map<String, Object> data = new HashMap<String, Object>();
						// Cells past index 6 are ignored. A row with fewer than seven cells leaves
						// the later keys absent, and escapeSql then writes them as the text null.
						for (int y = 0; y < tdObj.size(); y++) {
							if(y == 0){
								data.put("happenTime", tdObj.get(y).text());
							}
							if(y == 1){
								data.put("lon", tdObj.get(y).text());
							}
							if(y == 2){
								data.put("lat", tdObj.get(y).text());
							}
							if(y == 3){
								data.put("strength", tdObj.get(y).text());
							}
							if(y == 4){
								data.put("degree", tdObj.get(y).text());
							}
							if(y == 5){
								data.put("wucha", tdObj.get(y).text());
							}
							if(y == 6){
								data.put("area", tdObj.get(y).text());
							}
						}
						dataList.add(data);
						
					}else{
						//如果遵循条件的记录是0条
						if(tdObj.text().equals("没有符合条件的记录")){
							// Ends the row loop with dataList and nextPage still empty, so the
							// chain stops after this page.
							break;
						}
						// The pager row is found by its first-page label; among its links, the one
						// labelled next page sets nextPage, and if several match, the last one
						// wins.
						if(tdObj.text().contains("首页")){
							if(tdObj.select("a").size() > 0){
								for(int k = 0; k < tdObj.select("a").size(); k++){
									if(tdObj.select("a").get(k).text().contains("下一页")){
										Element nextPageObj = tdObj.select("a").get(k);
										nextPage = PAGE_URL+nextPageObj.attr("href");
									}
								}
							}else{
								System.out.println("本次查询只有一页");
							}
						}
					}
				}
				
				// One insert per data row, sent together in a single db.update call after the
				// whole page has been read.
				String[] sql = new String[dataList.size()];
				for(int z = 0; z < dataList.size(); z++){
					Map<String, Object> dataObj = dataList.get(z);
					String sqlstr = "insert into [tj_source].[dbo].[tbl_parse_light]( [happenTime],[lon],[lat],[strength],[degree],[wucha],[area] )values('"
										+escapeSql(dataObj.get("happenTime").toString())+"','"+escapeSql(dataObj.get("lon"))+"','"+escapeSql(dataObj.get("lat"))+"','"
										+escapeSql(dataObj.get("strength"))+"','"+escapeSql(dataObj.get("degree"))+"','"+escapeSql(dataObj.get("wucha"))+"','"+escapeSql(dataObj.get("area"))
										+"')";
					sql[z] = sqlstr;
				}
				db.update(sql);
				
				// The next page is requested only after this page's rows have been inserted.
				if(StringUtils.isNotEmpty(nextPage)){
					System.out.println("正在请求"+nextPage);
					parseLight(nextPage);
				}else{
					System.out.println("本次查询结束");
					return;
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
	
	/**
	 * Prints the current time in yyyy-MM-dd HH:mm:ss; firstDay is computed as in parse but is not
	 * printed.
	 */
	public static void main(String[] args) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal_1 = Calendar.getInstance();//获取当前日期 
		cal_1.add(Calendar.MONTH, 0);  
		cal_1.set(Calendar.DAY_OF_MONTH,1);//设置为1号,当前日期既为本月第一天 
		String firstDay = format.format(cal_1.getTime());
		String end = DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss");
		
		System.out.println(end);
	}
}
