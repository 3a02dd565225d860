/*
 * Fetches the Caofeidian seven-day forecast page and stores its forecast rows in
 * tbl_parse_cfdReport when the page's forecast time differs from that of the most recently
 * inserted row. The forecast time is cut from the first pDate cell. Each 760-wide table is split
 * on row and cell end tags, and each table's rows are inserted as a separate batch.
 */
package com.velrovel.http.tianjin;

import com.velrovel.AbstractParser;
import com.velrovel.util.Config;
import com.velrovel.util.date.DateUtils;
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
 * 曹妃甸七天预报详表
 *
 */
public class CaoFeiDianDataParse extends AbstractParser {
	
	private Log log = LogFactory.getLog(CaoFeiDianDataParse.class);	
	
	public void parse(List<String> list) {
		log.info("采集曹妃甸七天预报数据开始");	
		
		// One insert time is shared by every row of this run.
		String insertTime = DateUtils.getCurrentSFMDate();
		
		HttpClient client = HttpClientUtil.getHttpClient();
		HashMap<String,String> map = new  HashMap<String,String>();
		map.put("Accept", "image/png, image/svg+xml, image/*;q=0.8, */*;q=0.5");
		map.put("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; QQDownload 1.7; .NET CLR 1.1.4322; CIBA; .NET CLR 2.0.50727)");
		// Only this request's status is checked; the body is fetched again below through getSource
		// from the same configured URL.
		GetMethod get = HttpClientUtil.createGetMethod(Config.get("http.cfd.url", "http://192.168.10.9/OceanReportWeb/oceanReport.action?areaName=%E6%9B%B9%E5%A6%83%E7%94%B8"), map);
		List<Map<String,Object>> listdata = new ArrayList<Map<String,Object>>();
		// Indexes 0 to 7 take a row's first eight cells, 8 the page's forecast time, 9 the insert
		// time and 10 the row's index; sqlCreate uses this same list as the columns.
		String elements = "ftimeContent,fweather,fwindd,fwindl,fmaxTemp,fminTemp,fwaveHight,fvisible,fforcastTime,finsertTime,fhour";
		
		try {
			int statusCode = client.executeMethod(get);
			//读取html内容
			if(statusCode == HttpStatus.SC_OK){	
				String body = HttpClientUtil.getSource(Config.get("http.cfd.url", "http://192.168.10.9/OceanReportWeb/oceanReport.action?areaName=%E6%9B%B9%E5%A6%83%E7%94%B8"), "utf-8", map);
				String forcastTime = "";
				String fforcastTime = "";
				String sele = "SELECT  top(1)  fforcastTime   FROM [tj_source].[dbo].[tbl_parse_cfdReport] order by finserttime desc";
				// Forecast time of the latest inserted row, or empty when the table has no rows;
				// it is the only marker of whether this page was already stored.
				List<Map<String, Object>> listm = this.db.select(sele);
				if(listm!=null && listm.size()>0){
					fforcastTime = listm.get(0).get("fforcastTime").toString();
				}
				//解析时间
				String regextime = "\\<td class=\"pDate\"([\\d\\D]*?)\\<\\/td>";
				Pattern p1 = Pattern.compile(regextime);
				Matcher m1 = p1.matcher(body);
				if(m1.find()){
					String result = m1.group(1).trim();
					// Keeps the text after the first semicolon, so a cell ending in &nbsp;12:00
					// gives 12:00. With no semicolon, indexOf returns -1 and the whole cell is
					// kept; with no pDate cell the time stays empty.
					forcastTime = result.substring(result.indexOf(";")+1, result.length()).trim();
				}
				// If both times are empty nothing is stored.
				if(!forcastTime.equals(fforcastTime)){//数据为新数据，更新
					int k=0;
					String regex = "\\<table width=\"760\"([\\d\\D]*?)\\<\\/table>";
					Pattern p = Pattern.compile(regex);
					Matcher m = p.matcher(body);
					// k and listdata reset for each matched table, so each table is inserted on
					// its own, with positions restarting at 0.
					while (m.find()) {
						String result = m.group(1);
						String [] tr = result.split("</tr>");
			    		if(tr!=null && tr.length>0){
			    			k=0;
			    			listdata.clear();
			    			for(int i=0;i<tr.length;i++){
			    				Map<String,Object> data = new HashMap<String,Object>();
			    				String [] td = tr[i].trim().split("\\</td>");
			    				// Rows with fewer than eight cells are skipped and do not advance
			    				// k.
			    				if(td!=null && td.length>7){
			    					// A cell's value is the text after the last '>' in its chunk,
			    					// so <td class="c">25 gives 25, while text closed by an inner
			    					// tag comes out empty.
			    					data.put(elements.split(",")[0], td[0].substring(td[0].lastIndexOf(">")+1, td[0].length()).trim());
			    					data.put(elements.split(",")[1], td[1].substring(td[1].lastIndexOf(">")+1, td[1].length()).trim());
			    					data.put(elements.split(",")[2], td[2].substring(td[2].lastIndexOf(">")+1, td[2].length()).trim());
			    					data.put(elements.split(",")[3], td[3].substring(td[3].lastIndexOf(">")+1, td[3].length()).trim());
			    					data.put(elements.split(",")[4], td[4].substring(td[4].lastIndexOf(">")+1, td[4].length()).trim());
			    					data.put(elements.split(",")[5], td[5].substring(td[5].lastIndexOf(">")+1, td[5].length()).trim());
			    					data.put(elements.split(",")[6], td[6].substring(td[6].lastIndexOf(">")+1, td[6].length()).trim());
			    					data.put(elements.split(",")[7], td[7].substring(td[7].lastIndexOf(">")+1, td[7].length()).trim());
			    					data.put(elements.split(",")[8], forcastTime.trim());
			    					data.put(elements.split(",")[9], insertTime);
									data.put(elements.split(",")[10], k);
			    					listdata.add(data);
			    					k=k+1;
			    				}
			    			}
			    			if(listdata!=null && listdata.size()>0 ){
			    				this.db.update(sqlCreate(listdata, elements, "[tj_source].[dbo].[tbl_parse_cfdReport]", log));
			    			}
			    			log.info("采集曹妃甸七天预报数据结束");
			        	}
					}
				}
				
			}
		} catch (HttpException e) {
			// Only HTTP and I/O errors are caught here; runtime exceptions from parsing reach the
			// caller.
			e.printStackTrace();
		} catch (IOException e) {
			log.error(e.getMessage(),e);
		} 
		
		
	}
	

}
