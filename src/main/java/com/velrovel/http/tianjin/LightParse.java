/*
 * Pulls lightning records from the paged report into tbl_parse_light, parsing the HTML with
 * regular expressions and string splits rather than a DOM. parse starts the window one step after
 * the newest stored happenTime, or at the first of this month when the table is empty, and ends it
 * at the database's current time. It then calls parseLight. parseLight inserts the rows of each
 * #tbFirst table it finds, then scans centered paragraphs for a next-page link and recurses into
 * it until none is found.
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.lang.StringUtils;

/**
 * @ClassName LightParse
 * @Description 天津--》闪电
 */
public class LightParse extends AbstractParser{

	public static String PAGE_URL = Config.get("http.light.pageUrl", "http://10.226.125.32/tcsj/lightning/");
	@Override
	public void parse(List<String> list) {
		
		String sql = "SELECT TOP 1 convert(varchar(19),[happenTime],120) as happenTime,[lon],[lat],[strength],[degree],[wucha],[area],CONVERT(varchar(19),getdate(),120) as currentDate FROM [tj_source].[dbo].[tbl_parse_light] order by happenTime desc ";
		List<Map<String,Object>> rows=db.select(sql);
		String startTime = "";
		String endTime = "";
		if(rows != null && rows.size() > 0){
			Date date = DateUtils.getDateSecondAdd(DateUtils.getDate(rows.get(0).get("happenTime").toString(),"yyyy-MM-dd HH:mm:ss"), 1);
			startTime = DateUtils.format(date,"yyyy-MM-dd HH:mm:ss");
			endTime = rows.get(0).get("currentDate").toString();
		}else{
			//如果没有查询到时间，默认本月的1号到今天
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Calendar cal_1 = Calendar.getInstance();//获取当前日期 
			cal_1.add(Calendar.MONTH, 0);  
			cal_1.set(Calendar.DAY_OF_MONTH,1);//设置为1号,当前日期既为本月第一天 
			String firstDay = format.format(cal_1.getTime());
			String end = DateUtils.getCurrentDate("yyyy-MM-dd");
			
			// An empty table gives a window from midnight on the month's first day to midnight
			// today, already joined with @.
			startTime = firstDay+"@00:00:00";
			endTime = end+"@00:00:00";
		}
		
		parseLight(PAGE_URL+"lightning1.php?sday1="+startTime.trim().replace(" ","@")+"&sday2="+endTime.trim().replace(" ","@"));
	}
	
	// 转义单引号，避免拼接SQL时被页面内容破坏
	private static String escapeSql(Object value) {
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * One call per page: status check, table rows inserted, then recursion into the next page. Any
	 * exception is printed and stops the chain, and pages already inserted stay stored.
	 */
	public static void parseLight(String pageUrl) {
        HttpClient client = HttpClientUtil.getHttpClient();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Accept", "image/png, image/svg+xml, image/*;q=0.8, */*;q=0.5");
        map.put("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; QQDownload 1.7; .NET CLR 1.1.4322; CIBA; .NET CLR 2.0.50727)");
        GetMethod get = HttpClientUtil.createGetMethod(pageUrl, map);
        try {
			int statusCode = client.executeMethod(get);
			if (statusCode == HttpStatus.SC_OK) {
				String body = HttpClientUtil.getSource(pageUrl, "GBK", map);
				List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>> ();
				// [\d\D] matches any character including newlines, and the lazy quantifier stops
				// at the first closing table tag, so group 1 holds one tbFirst table; every such
				// table is handled.
				String regex = "\\<table id=\"tbFirst\"([\\d\\D]*?)\\<\\/table>";
				
				Pattern pattern=Pattern.compile(regex);
				Matcher matcher=pattern.matcher(body);
				while(matcher.find()){
					String result=matcher.group(1);
					// Splitting on closing row and cell tags leaves each cell's text after its
					// last '>'. Example: the piece <tr><td>12.5 gives 12.5 after
					// lastIndexOf('>')+1 and trim.
					String[] tr = result.split("</tr>");
					if(tr != null && tr.length > 0){
						for(int i = 0; i < tr.length; i++){
							Map<String, Object> data = new HashMap<String, Object>();
							String td[] = tr[i].trim().split("</td>");
							// Only rows that split into at least seven pieces become records;
							// pieces past index 6 are ignored.
							if(td != null && td.length > 6){
								 data.put("happenTime", td[0].substring(td[0].lastIndexOf(">")+1, td[0].length()).trim());
								 data.put("lon", td[1].substring(td[1].lastIndexOf(">")+1, td[1].length()).trim());
								 data.put("lat", td[2].substring(td[2].lastIndexOf(">")+1, td[2].length()).trim());
								 data.put("strength", td[3].substring(td[3].lastIndexOf(">")+1, td[3].length()).trim());
								 data.put("degree", td[4].substring(td[4].lastIndexOf(">")+1, td[4].length()).trim());
								 data.put("wucha", td[5].substring(td[5].lastIndexOf(">")+1, td[5].length()).trim());
								 data.put("area", td[6].substring(td[6].lastIndexOf(">")+1, td[6].length()).trim());
								 dataList.add(data);
							}
						}
						
						// Statements are built and sent after each matched table, one insert per
						// record collected so far.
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
					}
				}
				//查询下一页连接
				String nextPage = "";
				// Group 1 is the content of each paragraph that opens with align=center; splitting
				// it on closing anchor tags leaves each piece ending with an anchor's opening tag
				// and its label.
				String regex1 = "\\<p align=center([\\d\\D]*?)\\<\\/p>";
				Pattern pattern1=Pattern.compile(regex1);
				Matcher matcher1=pattern1.matcher(body);
				while(matcher1.find()){
					String result=matcher1.group(1);
					String[] parts = result.split("</a>");
					for (String piece : parts) {
						// Only pieces that contain the next-page label and are longer than 40
						// characters count, and the last match wins. Example: a piece ending in <a
						// href=lightning1.php?sday1=X>label gives astr a
						// href=lightning1.php?sday1=X. The text after its first '=',
						// lightning1.php?sday1=X, is appended to PAGE_URL.
						if(piece.contains("下一页") && piece.length() > 40 ){
							String astr = piece.substring(piece.lastIndexOf("<")+1, piece.lastIndexOf(">"));
							nextPage = PAGE_URL + astr.substring(astr.indexOf("=", 1) + 1, astr.length());
						}
					}
				}
				// Recursion starts only after every table on this page has been inserted.
				if(StringUtils.isNotEmpty(nextPage) && !"".equals(nextPage)){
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
	
	public static void main(String[] args) {
		// Prints the character count of a hard-coded sample fragment of a lightning1.php query
		// string.
		System.out.println("ing1.php?sday1=2016-08-11@19:16:06&sday2=2016-08-15@21:".length());
	}
}
