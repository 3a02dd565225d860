/*
 * Pulls life-index data as JSON from the configured service. Each entry of the "i" array becomes a
 * row whose columns come from fields i1 to i5, plus one insert time shared by all rows. All rows
 * are written in one sqlCreate statement. HttpException is printed and other I/O errors, including
 * JSON parse errors, are logged; other runtime exceptions leave parse.
 */
package com.velrovel.http.tianjin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velrovel.AbstractParser;
import com.velrovel.util.Config;
import com.velrovel.util.date.DateUtils;
import com.velrovel.util.http.HttpClientUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ZhishuParse extends AbstractParser {
	private Log log = LogFactory.getLog(ZhishuParse.class);
    
	private ObjectMapper objectMapper = new ObjectMapper();
	@Override
	public void parse(List<String> list) {
		log.info("采集指数数据");
		String insertTime=DateUtils.getCurrentSFMDate();
		HttpClient client = HttpClientUtil.getHttpClient();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Accept", "image/png, image/svg+xml, image/*;q=0.8, */*;q=0.5");
		map.put("User-Agent",
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; QQDownload 1.7; .NET CLR 1.1.4322; CIBA; .NET CLR 2.0.50727)");

		// The URL is read from Config twice, once here for the status request and once for
		// getSource. Both reads must resolve to the same service.
		GetMethod get = HttpClientUtil.createGetMethod(Config.get("http.zhishu.url", "http://192.168.10.9/DataService/json_swaquery?areaid=101030100&datatype=index"), map);
		List<Map<String, Object>> listdata=new ArrayList<Map<String, Object>>();
		String elements = "fname,fnameOther,fshortName,flevel,fcontent,finserttime";
		try {
			int statusCode = client.executeMethod(get);
			if (statusCode == HttpStatus.SC_OK) {
				String body = HttpClientUtil.getSource(Config.get("http.zhishu.url", "http://192.168.10.9/DataService/json_swaquery?areaid=101030100&datatype=index"), "utf-8", map);
				JsonNode root=objectMapper.readTree(body.trim());
				JsonNode indexArr = root.get("i");
				List<Map<String, String>> list1=null;
				// Converts the array into plain maps, so each element must be a JSON object. Any
				// of fields i1 to i5 that is absent becomes a null value in the row map.
				list1 = objectMapper.treeToValue(indexArr, ArrayList.class);
				for(Map<String, String> map1:list1){
					Map<String, Object> mapdata = new HashMap<String, Object>();
					mapdata.put("fshortName",map1.get("i1"));
					mapdata.put("fname",map1.get("i2"));
					mapdata.put("fnameOther",map1.get("i3"));
					mapdata.put("flevel",map1.get("i4"));
					mapdata.put("fcontent",map1.get("i5"));
					mapdata.put("finserttime",insertTime);
					listdata.add(mapdata);
				}
				// Nothing is written when the array is empty.
				if(listdata!=null&&listdata.size()>0){
					db.update(sqlCreate(listdata, elements, "[tj_source].[dbo].[tbl_parse_lifeIndex]", log));
				}
				log.info("采集指数数据结束");
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}
	}
}
