/*
 * Base class for parsers that turn lists of record maps into SQL text and run it through the
 * static db handle. Subclasses implement parse and receive settings through setParam. setDb must
 * be called before any query method runs, and because the handle is static, every instance shares
 * it. Record maps are keyed by source field names. Each elements string lists those names
 * comma-separated, in the same order as the table columns they fill, and mapstaion turns a station
 * code value into the station id written to the first column.
 */
package com.velrovel;

import com.hifly.db.Db;
import com.velrovel.cimiss.pasom.pojo.Cimiss;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.map.ListOrderedMap;
import org.apache.commons.logging.Log;

public abstract class AbstractParser {
	
	/**
	 * Static, so calling setDb on any instance replaces the handle used by every parser instance.
	 */
	protected static Db db;
	
	protected Map<String,Object> param;
	
	public abstract void parse(List<String> files);

	/**
	 * Read only by getCimissInfo, which uses just the first returned row.
	 */
	private static String sql_cimiss_info="select * from tbl_base_cimiss";
	public void setParam(Map<String, Object> param) {
		this.param = param;
	}

	public void setDb(Db db){
		AbstractParser.db=db;
	}
	/**
	 * Builds an insertion-ordered map from a JSON object string. Each array value becomes a list
	 * of maps by recursing on each element's string form, so every array element must be a JSON
	 * object or the cast throws ClassCastException. Other values, including nested non-array
	 * objects, are stored as returned. For example, {"a":1,"b":[{"c":2}]} gives a→1 and b→[{c→2}].
	 */
	public Map<String,Object> parseJSON2Map(String jsonStr){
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
		 * 把cimiss数据按字段顺序拼成插入语句
		 * elements为cimiss字段名，顺序与要插入的表字段对应
		 */
		public String[] createSql(List<Map<String,Object>> cimissData,String elements,String tabName,Log log,String elementsTable,Map<String,Object> mapstaion){
			// Each record yields one statement whose VALUES list quotes every field, in elements
			// order, then appends the server time in convert style 120 as InsertTime. A missing
			// key is written as the text null. For example, elements "A,B" with {A:1,B:x} gives
			// ('1', 'x', convert(...)).
			try{
				List ls=new ArrayList();
			    String[] data = elements.split(",");
				String strSql = "";
				for(Map map : cimissData){
					strSql = "INSERT INTO " +tabName+" (" +elements+",[InsertTime]) VALUES ";
					strSql=strSql+"('";
					for(int i=0;i<data.length;i++){						
						if(i==0){
							strSql = strSql + sqlText(map.get(data[i]));
						}else{
							strSql = strSql + "', '"+ sqlText(map.get(data[i]));
						}
					}
					strSql=strSql+"', convert(varchar(19),GETDATE(),120 ))";
				    ls.add(strSql);					
				}
				String[] strSqls=new String[ls.size()];
				for(int i=0;i<ls.size();i++){
					strSqls[i]=(String)ls.get(i);
				}		 
				return strSqls;
			}catch(Exception e){
				log.error("遍历生成执行sql异常");
				return new String[0];
			}
			
		}
		/**
		 * Handles only records whose Station_Id_C maps to a station in mapstaion and that
		 * existData does not find already stored. The observation insert runs first. Only if the
		 * returned id is positive are the status row written with that id and the arrival report
		 * row marked. The first element must be the station code field, since its mapped id is
		 * written unquoted. A type of 1 selects statusTransfer for the diagram; any other value
		 * selects statusTransferArea.
		 */
		public void addData(List<Map<String,Object>> cimissData,String elements,String elementsTable,String tabName,String statusElements,String statusElementsTable,String statusTableName,Log log,Map<String,Object>mapstaion,int type){
			String[] data = elements.split(",");
			String[] statusData=statusElements.split(",");
			for(Map map : cimissData){
				String strSql = "";
				String strSqlStatus= "";
				String strSqlReport= "";
				if(mapstaion.get(map.get("Station_Id_C"))!=null&&!existData(map,mapstaion)){
					strSql = "INSERT INTO " +tabName+" (" +elementsTable+",[local_insert_time],locat,insert_time) VALUES ";
					strSql=strSql+"(";
					for(int i=0;i<data.length;i++){						
						if(i==0){
							strSql = strSql + mapstaion.get(map.get(data[i]))+",";
						}else{
							// For these time fields, a three-character value gets a leading zero,
							// so 930 becomes '0930'. A null value throws here, outside the try,
							// and ends the whole loop.
							if(data[i].equals("PRS_Max_OTime")||data[i].equals("PRS_Min_OTime")||data[i].equals("TEM_Max_OTime")||data[i].equals("TEM_Min_OTime")||data[i].equals("RHU_Min_OTIME")||data[i].equals("WIN_S_Max_OTime")||data[i].equals("WIN_S_INST_Max_OTime")||data[i].equals("GST_Max_Otime")||data[i].equals("GST_Min_OTime")||data[i].equals("LGST_Max_OTime")||data[i].equals("LGST_Min_OTime")||data[i].equals("VIS_Min_OTime")){
								if(map.get(data[i]).toString().length()==3){
									strSql = strSql +"'0"+sqlText(map.get(data[i]))+"',";
								}else{
									strSql = strSql +"'"+sqlText(map.get(data[i]))+"',";
								}
							}else{
								// Other fields pass through dataTransfer before quoting, so 999999
								// and 999998 are stored as //.
								strSql = strSql +"'"+sqlText(dataTransfer(map.get(data[i]).toString())) +"',";
							}
						}
					}
					strSql=strSql+"convert(varchar(19),GETDATE(),120 )," +"'Y'"  + ",convert(varchar(19),GETDATE(),120 ))";
					strSqlStatus="INSERT INTO " +statusTableName+" (" +statusElementsTable+",raws_observe_data_id) VALUES ";
					strSqlStatus=strSqlStatus+"(";
					String statusFlag="";
					// A missing or empty status field counts as 0, and a non-numeric one makes
					// Integer.valueOf throw. Each mapped value goes into the status insert and
					// also into statusFlag, which is later scanned for digits. For example, raw
					// values 2 and 0 give statusFlag "3,0,", which statusTransfer turns into 4.
					for(int i=0;i<statusData.length;i++){
						String value="";
						if(!"".equals(map.get(statusData[i]))&&map.get(statusData[i])!=null){
							value=map.get(statusData[i]).toString();
						}else{
							value="0";
						}
						if(i==0){
						strSqlStatus = strSqlStatus +statusTransferOne(Integer.valueOf(value))+",";
						}else{
							strSqlStatus = strSqlStatus +statusTransferOne(Integer.valueOf(value))+",";
						}
						statusFlag=statusFlag+statusTransferOne(Integer.valueOf(value))+",";
					}
					// The trailing ? is plain text, not a bound parameter. String.replace later
					// substitutes the new id for every ? in the statement.
					strSqlStatus=strSqlStatus+"? )";					
					try{
						System.out.println(map.get("Station_Id_C")+"开始入库===");
						Long id=db.insert(strSql);	
						log.info("入库站点sql"+strSql+"入库结果:"+id);
						    if(id>0){
						    	String diagram="";
						    	if(type==1){//站点
						    		  diagram = statusTransfer(statusFlag);
						    	}else{//全省
						    		diagram=statusTransferArea(statusFlag);
						    	}                      
						    	strSqlStatus=strSqlStatus.replace("?", id.toString());						    	
						    	strSqlReport = "update raws_arrival_report set arrival_status = 1 ,raws_timing_diagram = "+diagram+" where station_id = "+mapstaion.get(map.get("Station_Id_C"))+" and observe_time = '"+ sqlText(map.get("Datetime"))+ "'";
						    	// The report row is updated only if the status insert reports
						    	// success.
						    	if(db.update(strSqlStatus)){
						    	   db.update(strSqlReport);
						     	}
						       }						
					 }catch(Exception e){
						 e.printStackTrace();
						 log.info("cimiss数据到报入库失败，观测数据入库失败，数据状态入库失败!");
					 }
					
				}
			}
		}
		/**
		 * True only when the first row returned for this record's Datetime and mapped station id
		 * has a non-null column aliased true.
		 */
		private boolean existData(Map map,Map<String,Object> mapstaion){
			boolean flag=false;
			List<Map<String,Object>> temp=db.select("select 1 as true from raws_observe_data where observe_time ='"+sqlText(map.get("Datetime"))+"' and station_id ="+mapstaion.get(map.get("Station_Id_C")));
			if(!CollectionUtils.isEmpty(temp) && temp.get(0)!=null&&temp.get(0).get("true")!=null){
				flag =true;
			}
			return flag;
		}
		/**
		 * Gap-filling variant of addData. It skips the existData check and the zero padding of
		 * time fields. It runs the status insert and the oms_raws_arrival_report update whatever
		 * id comes back. Because the try wraps each whole record, any failure, including a null
		 * field value, skips only that record.
		 */
		public void addDataBL(List<Map<String,Object>> cimissData,String elements,String elementsTable,String tabName,String statusElements,String statusElementsTable,String statusTableName,Log log,Map<String,Object>mapstaion, Map<String, Object> extraMap,int type){
			String[] data = elements.split(",");
			String[] statusData=statusElements.split(",");
			for(Map map : cimissData){
				try{
					String strSql = "";
					String strSqlStatus= "";
					String strSqlReport= "";
					if(mapstaion.get(map.get("Station_Id_C"))!=null){
						strSql = "INSERT INTO " +tabName+" (" +elementsTable+",[local_insert_time],locat,insert_time) VALUES ";
						strSql=strSql+"(";
						for(int i=0;i<data.length;i++){						
							if(i==0){
								strSql = strSql + mapstaion.get(map.get(data[i]))+",";
							}else{
								strSql = strSql +"'"+sqlText(dataTransfer(map.get(data[i]).toString())) +"',";
							}
						}
						strSql=strSql+"convert(varchar(19),GETDATE(),120 )," +"'Y'"  + ",convert(varchar(19),GETDATE(),120 ))";
						strSqlStatus="INSERT INTO " +statusTableName+" (" +statusElementsTable+",raws_observe_data_id) VALUES ";
						strSqlStatus=strSqlStatus+"(";
						String statusFlag="";
						for(int i=0;i<statusData.length;i++){
							String value="";
							if(!"".equals(map.get(statusData[i]))&&map.get(statusData[i])!=null){
								value=map.get(statusData[i]).toString();
							}else{
								value="0";
							}
							if(i==0){
							strSqlStatus = strSqlStatus +statusTransferOne(Integer.valueOf(value))+",";
							}else{
								strSqlStatus = strSqlStatus +statusTransferOne(Integer.valueOf(value))+",";
							}
							statusFlag=statusFlag+statusTransferOne(Integer.valueOf(value))+",";
						}
						strSqlStatus=strSqlStatus+"? )";
						
						Long id=db.insert(strSql);	
						String diagram="";
				    	if(type==1){//站点
				    		  diagram = statusTransfer(statusFlag);
				    	}else{//全省
				    		diagram=statusTransferArea(statusFlag);
				    	}                          
				    	// A null id makes toString throw, so the record ends in the catch before
				    	// either update runs.
				    	strSqlStatus=strSqlStatus.replace("?", id.toString());
				    			   strSqlReport = "update oms_raws_arrival_report set arrival_status = 1 ,raws_timing_diagram = "+diagram+" where station_id = "+ mapstaion.get(map.get("Station_Id_C"))+" and observe_time = '"+ sqlText(map.get("Datetime"))+ "'";
				    			   System.out.println("修改数据的状态码"+strSqlReport);
				    	db.update(strSqlStatus);	
				    	db.update(strSqlReport);	
					}					
				}catch(Exception e){
					log.info("补漏观测数据入库失败，补漏记录状态修改为0，下次继续补漏!"); 
				}
				
			}
		}
	
	
     /**
      * Scans the flag string by precedence: any 3 gives 4, otherwise any 1 gives 2, otherwise 1.
      * contains also matches digits inside longer numbers, so "9,0," gives 1 while "0,13," gives
      * 4.
      */
     public String statusTransfer(String sql){ 
    	 if(sql.contains("3")){//站点
        	 return "4";
         }else if(sql.contains("1")){   
        	  return "2";
         }else{
        	  return "1";
         }
     }
     /**
      * Uses the same precedence scan with different results: 3 gives 3, then 1 gives 2, then 5
      * gives 5, and anything else gives 1. For example, "50," gives 5 but "15," gives 2.
      */
     public String statusTransferArea(String sql){
    	 if(sql.contains("3")){//全省
        	  return "3";
         }else if(sql.contains("1")){   
        	  return "2";
         }else if(sql.contains("5")){
        	  return "5";
         }else{
        	  return "1";
         }
     }
     /**
      * Only the exact strings 999999 and 999998 become //, so a value such as 999999.0 passes
      * unchanged.
      */
     public String dataTransfer(String value){
         if(value.equals("999999")){
        	 return "//";
         }else if(value.equals("999998")){   
  			return "//";
         }else{
        	  return value;
         }
     }
     /**
      * For 0 to 9: 1 stays 1, 2 becomes 3, 8 becomes 9, and the rest become 0. Values outside 0 to
      * 9, including negatives, are returned unchanged.
      */
     public int statusTransferOne(int status){
	       switch (status) {
		case 0:status=0;   break;
		case 1:status=1;   break;
		case 2:status=3;   break;
		case 3:status=0;   break;
		case 4:status=0;   break;
		case 5:status=0;   break;
		case 6:status=0;   break;
		case 7:status=0;   break;
		case 8:status=9;   break;
		case 9:status=0;   break;
		default:
			break;
		}
	     return status;
     }
     
	/**
	 * Builds without executing the same insert shape as addData. Records with no mapped station
	 * are skipped. The first element's station id goes in unquoted, and the other values are
	 * quoted without dataTransfer. local_insert_time, locat 'Y' and insert_time are appended. Each
	 * statement is printed to standard output.
	 */
	public String[] createSql(List<Map<String,Object>> cimissData,String elements,String elementsTable,String tabName,Log log,Map<String,Object>mapstaion){
		try{
			List ls=new ArrayList();
		    String[] data = elements.split(",");
			String strSql = "";
			for(Map map : cimissData){
				if(mapstaion.get(map.get("Station_Id_C"))==null){
					continue;
				}
				strSql = "INSERT INTO " +tabName+" (" +elementsTable+",[local_insert_time],locat,insert_time) VALUES ";
				strSql=strSql+"(";
				for(int i=0;i<data.length;i++){						
					if(i==0){
						strSql = strSql + mapstaion.get(map.get(data[i]))+",";
					}else{
						strSql = strSql +"'"+sqlText(map.get(data[i])) +"',";
					}
				}
				strSql=strSql+"convert(varchar(19),GETDATE(),120 )," +"'Y'"  + ",convert(varchar(19),GETDATE(),120 ))";
			    ls.add(strSql);	
			}
			String[] strSqls=new String[ls.size()];
			for(int i=0;i<ls.size();i++){
				strSqls[i]=(String)ls.get(i);
				System.out.println(strSqls[i]);
			}
			 
			return strSqls;
		}catch(Exception e){
			log.error("遍历生成执行sql异常");
			return new String[0];
		}
		
	}
	
	/**
	 * 把数据按字段顺序拼成插入语句
	 * elements为字段名，顺序与要插入的表字段对应
	 */
	@SuppressWarnings("rawtypes")
	public String[] sqlCreate(List<Map<String,Object>> dataAll,String elements,String tabName,Log log){
		// Here elements names both the map keys and the table columns, with no time column added.
		// For example, "A,B" with {A:1} gives INSERT INTO t (A,B) VALUES ('1', 'null').
		try{
			List ls=new ArrayList();
		    String[] data = elements.split(",");
			String strSql = "";

			for(Map map : dataAll){
				strSql = "INSERT INTO " +tabName+" (" +elements+") VALUES ";
				strSql=strSql+"('";
				for(int i=0;i<data.length;i++){						
					if(i==0){
						strSql = strSql + sqlText(map.get(data[i]));
					}else{
						strSql = strSql + "', '"+ sqlText(map.get(data[i]));
					}
				}
				strSql=strSql+"')";
				ls.add(strSql);
			}
			String[] strSqls=new String[ls.size()];
			for(int i=0;i<ls.size();i++){
				strSqls[i]=(String)ls.get(i);
			}		 
			return strSqls;
		}catch(Exception e){
			log.error("遍历生成执行sql异常");
			return new String[0];
		}
		
	}
	
	/**
	 * Copies the settings from the first row of tbl_base_cimiss. An empty result makes get(0)
	 * throw, and a null column makes toString throw NullPointerException. The timeout is kept as a
	 * string.
	 */
	protected Cimiss getCimissInfo(){
		List<Map<String,Object>> cimiss = db.select(sql_cimiss_info);		
		Map<String,Object> c = cimiss.get(0);
		Cimiss info = new Cimiss();
		info.setUserId(c.get("userId").toString());
		info.setUserPwd(c.get("userPwd").toString());
		info.setWsdl(c.get("wsdl").toString());
		info.setTargetNamespace(c.get("targetNamespace").toString());
		info.setTimeoutInMilliSeconds(c.get("timeoutInMilliSeconds").toString());
		return info;
	}

	/**
	 * Maps station_code to station_id for one station_type. station_id must print as a whole
	 * number for Long.valueOf, and a repeated station_code keeps the last row read.
	 */
	protected Map<String, Long> getStations(String type) {
		StringBuffer sql= new StringBuffer();
		sql.append("select station_code,station_id from station where station_type =");
		sql.append("'"+sqlText(type)+"'");
		List<Map<String, Object>> data = db.select(sql.toString());
		Map<String,Long> stations = new HashMap<String,Long>();
		for(Map<String, Object> d : data){
			stations.put(String.valueOf(d.get("station_code")),Long.valueOf(String.valueOf(d.get("station_id"))));
		}	
		return stations;
	}

	/**
	 * 以参数执行一条语句，出错时记日志
	 */
	protected void update(Log log, String sql, Object... values) {
		// Values bind in order to the ? placeholders, so their count must match.
		// try-with-resources closes the statement, then the connection, even on failure. Only
		// SQLException is caught and logged.
		try (Connection conn = db.getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			ps.executeUpdate();
		} catch (SQLException e) {
			log.error("update failed: " + sql, e);
		}
	}

	/**
	 * 把值转为SQL字符串字面量内容，单引号按SQL规则成对书写
	 */
	private static String sqlText(Object value){
		// Doubles each single quote so the value stays inside one quoted literal, turning it's
		// into it''s. A null value becomes the text null.
		return String.valueOf(value).replace("'", "''");
	}
}
