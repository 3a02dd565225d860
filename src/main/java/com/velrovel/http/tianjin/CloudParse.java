/*
 * Collects satellite cloud images from two pages of a configured site and records new ones in
 * tbl_parse_cloud. Each page's option lists give image paths and update times, and an image not
 * yet known is downloaded into a per-type folder. parse first loads the most recent stored names
 * into cloudNameSet and then handles the ir1 and 3d pages. cloudNow remembers every name this
 * instance has processed, so such a name is skipped on later passes.
 */
package com.velrovel.http.tianjin;

import com.velrovel.AbstractParser;
import com.velrovel.util.Config;
import com.velrovel.util.DownLoadUtil;
import com.velrovel.util.date.DateUtils;
import com.velrovel.util.http.HttpClientUtil;

import java.io.File;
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

public class CloudParse extends AbstractParser {
	
	private Log log = LogFactory.getLog(CloudParse.class);
	/**
	 * Base for both the list pages and the relative image paths taken from them.
	 */
	public static String PAGE_URL = Config.get("http.cloud.pageUrl", "http://10.226.125.32/tcsj/satellite_cloud_image/");
	/**
	 * Reloaded at the start of every parse and read by parseCloud, so parse must run first;
	 * otherwise the lookup fails on null inside the generic catch.
	 */
	private Set<String> cloudNameSet; 

	/**
	 * Names handled by this instance in any run; nothing in this class clears it, so it grows for
	 * the life of the instance.
	 */
	private Set<String> cloudNow = new HashSet<String>();

	
	/*
	 * (non-Javadoc)
	 * @see com.velrovel.AbstractParser#parse(java.util.List)
	 */
	public void parse(List<String> list) {
		log.info("获取云图");
		long start = System.currentTimeMillis();
		cloudNameSet = getCloudName();

		// The type string serves as both the image subfolder and the ftype column value.
		parseCloud(PAGE_URL+"satellite_cloud_image.php?id=1","ir1");
		parseCloud(PAGE_URL+"satellite_cloud_image.php?id=8","3d");
		long end = System.currentTimeMillis();
		log.info("获取云图任务执行完成,总共耗时:" + (end - start) + "毫秒");
	}
	
	public void parseCloud(String pageUrl,String type) {
		// Insert time shared by every image recorded from this page.
		String datetime = DateUtils.getCurrentSFMDate();
		
		HttpClient client = HttpClientUtil.getHttpClient();
		HashMap<String,String> map = new  HashMap<String,String>();
		map.put("Accept", "image/png, image/svg+xml, image/*;q=0.8, */*;q=0.5");
		map.put("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; QQDownload 1.7; .NET CLR 1.1.4322; CIBA; .NET CLR 2.0.50727)");
		GetMethod get = HttpClientUtil.createGetMethod(pageUrl, map);
		try {
			int statusCode = client.executeMethod(get);
			//读取html内容
			if(statusCode == HttpStatus.SC_OK){				
				String body = HttpClientUtil.getSource(pageUrl, "GBK", map);
				//云图下拉列表解析正则
				String regex = "\\<select class=\"select_style\"([\\d\\D]*?)\\<\\/select>";
				Pattern p = Pattern.compile(regex);
				Matcher m = p.matcher(body);
				// Each select_style list is split on option end tags, and blank chunks such as the
				// trailing one are skipped.
				while (m.find()) {
					String udpateTime = "";
					String nurl = "";
					String result = m.group(1);
		    		String[] res = result.split("</option>");
			    	if(res!=null && res.length>0) {
			    		for (String s : res) {
			    			// For a chunk like <option value=img/a.jpg selected>12:30, the update
			    			// time becomes 12:30:00. The path is the text between the last = and
			    			// the last > minus " selected", here img/a.jpg, and the name is a.jpg.
			    			if(!"".equals(s.trim())){
			    				//更新时间
			    				udpateTime = s.substring(s.lastIndexOf(">")+1, s.length()).trim()+":00";
				    			//更新地址
			    				nurl = s.substring(s.lastIndexOf("=")+1, s.lastIndexOf(">")).replace(" selected", "");
			    				//云图名称
			    				String cloudName = nurl.substring(nurl.lastIndexOf("/")+1, nurl.length());
			    				//图片本地地址
			    				String path = "D:\\voc\\files\\collect\\cloudImage\\"+type+File.separator+cloudName;
			    				//解析当前未解析的云图
			    				if(!cloudNow.contains(cloudName) && !cloudNameSet.contains(cloudName)
			    						&& isInsideFolder("D:\\voc\\files\\collect\\cloudImage\\"+type, cloudName)){
			    					//下载云图
			    					DownLoadUtil.download(PAGE_URL+nurl, cloudName,"D:\\voc\\files\\collect\\cloudImage\\"+type);
			    					//将云图插入数据库
			    					String sql = new StringBuilder().append("INSERT INTO ").append("[tj_source].[dbo].[tbl_parse_cloud] ").append(" (")
													.append("[FName],[FPath],[FinsertTime],[FupdateTime],[ftype]")
													.append(") VALUES ('")
													.append(cloudName.replace("'", "''")).append("','")
													.append(path.replace("'", "''")).append("','")
													.append(datetime).append("','")
													.append(udpateTime.replace("'", "''")).append("','")
													.append(type).append("')").toString();
			    					
			    					// The row is written only after the download call returns,
			    					// with string values quoted by doubling single quotes. The
			    					// name is then added to cloudNow whether or not it was
			    					// downloaded.
			    					db.update(sql);
			    				}
			    				//当前解析的
			    				cloudNow.add(cloudName);
			    			}				    			
			    		}
			    	}
				}
			}
		}  catch (HttpException e) {
			// Any failure ends this page's list, and parse still goes on to the other page.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Both paths are canonicalized so that .. segments and symbolic links are resolved, and the
	 * name passes only if it resolves strictly below the folder. So ../x.jpg or an empty name
	 * gives false. Canonicalization errors throw IOException into parseCloud's catch.
	 */
	private static boolean isInsideFolder(String folder, String name) throws IOException {
		File base = new File(folder).getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		return !target.equals(base) && target.toPath().startsWith(base.toPath());
	}
	
	/**
	 * 已解析的云图
	 */
	public static Set<String> getCloudName() {
		Set<String> rtnSet = new HashSet<String>();
		// The set covers only the 300 names with the latest FupdateTime. Each fName must be
		// non-null, and names are trimmed to match the parsed ones.
		List<Map<String, Object>> maps = db.select(sql_query_cloud);
		for(final Map<String,Object> m: maps){
			rtnSet.add(m.get("fName").toString().trim());
		}

		return rtnSet;
	}
	
	/**
	 * 查询最近云图
	 * 
	 */
	private static String sql_query_cloud = "select top(300) fName from [tj_source].[dbo].[tbl_parse_cloud] order by FupdateTime desc";

}
