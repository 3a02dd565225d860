/*
 * main asks WebsUtil.getWsString for data at a whole hour eight hours before the local time and
 * prints both the query and the reply. The other static methods stand alone: downloadFile copies
 * an HTTP resource to a local file, parseJSON2Map turns a JSON object string into nested ordered
 * maps, and read and write move UTF-8 text between files and strings. No state is shared between
 * them.
 */
package com.velrovel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.map.ListOrderedMap;

import com.velrovel.cimiss.WebsUtil;

public class CimissTest {
	
	
	public static void main(String[] args) {
		
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		//测试WebsUtils工具类
		Calendar c = Calendar.getInstance();
		// Moving back eight hours and then zeroing minutes and seconds means a local 14:37:12
		// gives a times value ending in 060000 in the yyyyMMddHHmmss format.
		c.add(Calendar.HOUR_OF_DAY, -8);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		
		// The key=value pairs are joined by &. staIds and elements are comma lists, and times
		// carries the formatted hour.
		String params = "userId=YOUR_USER_ID&pwd=YOUR_PASSWORD&interfaceId=getUparGpsEleByTimeAndStaID&"
			+ "elements=Station_Id_C,Station_Name,Year,Mon,Day,Hour,Min,TZD,PRS,TEM,RHU,PRE_PRE_Fore&"
			+ "staIds=58321,58203,58122,58221,58215,58306,58319,58414,58419,58429,58531,58433,58336,58327,58323,58220&times="+sdf.format(c.getTime())+"&orderby=Station_Id_C&dataFormat=json";

		System.out.println(params);
		WebsUtil websUtil = new WebsUtil();
		String rstData = websUtil.getWsString("callAPI_to_serializedStr", params);
		System.out.println(rstData);
		
	} 
	
	/**
	 * 
	 * @param remoteFilePath String 远程路径
	 * @param localFilePath String 本地路径
	 */
	public static void downloadFile(String remoteFilePath, String localFilePath) {  
        URL urlfile = null;  
        HttpURLConnection httpUrl = null;  
        BufferedInputStream bis = null;  
        BufferedOutputStream bos = null;  
        File f = new File(localFilePath);  
        try {  
            urlfile = new URL(remoteFilePath);  
            httpUrl = (HttpURLConnection) urlfile.openConnection();  
            httpUrl.connect();  
            bis = new BufferedInputStream(httpUrl.getInputStream());  
            bos = new BufferedOutputStream(new FileOutputStream(f));  
            int len = 2048;  
            byte[] b = new byte[len];  
            // len is reused as the byte count actually read, so each pass writes only those bytes,
            // up to 2048, until read returns -1.
            while ((len = bis.read(b)) != -1) {  
                bos.write(b, 0, len);  
            }  
            bos.flush();  
            bis.close();  
            httpUrl.disconnect();  
        } catch (Exception e) {  
            e.printStackTrace();  
        } finally {  
            // The output stream is closed only here, after the flush in the try.
            try {  
                if (bis != null) {
                    bis.close();  
                }
                if (bos != null) {
                    bos.close();  
                }
            } catch (IOException e) {  
                e.printStackTrace();  
            }  
        }  
    }
	
	/**
	 * Follows the same rules as AbstractParser.parseJSON2Map, but is static: array elements must
	 * be JSON objects and are converted recursively.
	 */
	public static Map<String,Object> parseJSON2Map(String jsonStr){
        Map<String,Object> map = new ListOrderedMap();
        //最外层解析
            JSONObject json = JSONObject.fromObject(jsonStr);
            for(Object k : json.keySet()){
                Object v = json.get(k);
                //如果内层还是数组的话，继续解析
                if(v instanceof JSONArray){
                    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                    Iterator<JSONObject> it = ((JSONArray)v).iterator();
                    while(it.hasNext()){
                        JSONObject json2 = it.next();
                        list.add(parseJSON2Map(json2.toString()));
                    }
                    map.put(k.toString(), list);
                } else {
                    map.put(k.toString(), v);
                }
            }
        return map;
     }
    
    /**
     * Reads the file as UTF-8, rejoining lines with \r\n, so the result always ends with one even
     * if the file did not. On any error it prints the trace and returns what was read so far,
     * possibly an empty string. The encoding name is printed first.
     */
    public static  String read(String path){
    	  String ress = "";
          try {
              InputStreamReader isr = new InputStreamReader(new FileInputStream(path), "utf-8");
              System.out.println(isr.getEncoding());
              BufferedReader br = new BufferedReader(isr);
              String res = null;
              while((res = br.readLine())!=null){
                  ress = ress + res +"\r\n";
              }
              br.close();
              isr.close();
          } catch (Exception e) {
              e.printStackTrace();
          }
          return ress;
    }
    
    /**
     * Replaces the file's contents with res encoded as UTF-8. Errors are printed and not passed to
     * the caller.
     */
    public static void write(String path,String res){
          try {
              OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(path), "utf-8");
              osw.write(res);
              osw.close();
          } catch (Exception e) {
              e.printStackTrace();
          }
    }

}
