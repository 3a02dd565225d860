/*
 * Loads one whitespace-separated text observation file into two tables through a single
 * BufferedReader. praseBaseParameter reads header lines into the caller's params map, runs
 * queryDup, and inserts a row into oms_wprd_product_observe_data, keeping its generated key.
 * praseProductData then continues from the reader's current line and inserts each later line into
 * oms_wprd_obs_data under that key. The two steps hand off through the reader position and the
 * instance fields tempString, flag, wprd_product_observe_data_id and file_format_status. parse
 * reads flag and the returned key to choose between the data step, the duplicate result and the
 * logged failure.
 */
package com.velrovel.cimiss.pasom.wprd;

import com.hifly.db.Db;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ObsParse {

    static final Log logger = LogFactory.getLog(ObsParse.class);
	/**
	 * Parses the header time token, e.g. "20200101200000"; it is static and shared by every
	 * instance.
	 */
	static DateFormat year2second = new SimpleDateFormat("yyyyMMddHHmmss");
	private String tempString=null;
	private long wprd_product_observe_data_id;
	/**
	 * Token i of a header data line is stored under parameter_elements[i], and token 5 is the
	 * time. A seventh token runs past the array, and the catch-all in praseBaseParameter ends the
	 * header step.
	 */
	private String parameter_elements[] = {"stationNum","longitude","latitude","elevation","radarType","observe_time"};
	/**
	 * Only its length, 7, is used: it is the minimum token count for a data line.
	 */
	private String data_elements[] = {"high","wHDirection","wHVelocity","wVVelocity","HReliability","VReliability","Cn"};
	/**
	 * Keys into params. stationNum and observe_time are the same keys the header lines fill,
	 * dataType and versionNo come from the WND line, longitude through radarType match
	 * parameter_elements 1 to 4, and file_arrival_time is read only from what the caller put in.
	 */
	private String COL_NAMES[] = {"station_id","stationNum","observe_time","file_arrival_time","dataType","versionNo","longitude","latitude","elevation","radarType"};
	/*异常字段*/
	private long file_format_status = 0;
	/*重复数据写入flag*/
	private boolean flag = true;
	
	
	
	/**
	 * Returns 7 when the header time already exists for the station. Otherwise it returns
	 * file_format_status: 1 after the data lines were read, 5 on a read error, or its earlier
	 * value. For a file not yet stored, an id of 0 from the header step is turned into an
	 * exception, so it is only logged.
	 */
	public long parse(File file,Db db,Long station_id,Map<String,Object> params) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader( new FileReader(file));//实例化
		
			long wpradar_product_observe_data_id = praseBaseParameter(reader,db,station_id,params);
			// A nonzero key with flag true reads the data lines. flag false returns the duplicate
			// code even when a key exists. Anything else falls to the throw and then the generic
			// catch.
			if(wpradar_product_observe_data_id != 0 || !flag) {
				if(flag) {
					praseProductData(reader,wpradar_product_observe_data_id,db);
					flag = true;
				}else {
					// The finally block still closes the reader on this early return.
					return WPRD_TimingDiagram.DETAIL_NOTOBSERVE;
				}
			}else {
				throw  new Exception();
			}
		} catch (FileNotFoundException e) {
			logger.error("OBS 文件查找失败 = {}",e);
		}catch(Exception e) {
			logger.error("OBS 文件插入失败 = {}",e);
		}
		finally {
			try {
				if(reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file_format_status;
	}
	/**
	 * 解析头信息并写入 oms_wprd_product_observe_data，返回生成的记录ID
	 * @param reader
	 * @param db
	 * 
	 */
	private long  praseBaseParameter(BufferedReader reader,Db db,Long station_id,Map<String, Object> params) {
		// Lines are split on runs of whitespace, so a line with leading spaces yields an empty
		// first token and every field shifts by one. WND lines are matched case-insensitively, and
		// HOBS, ROBS and OOBS case-sensitively. Any other line is read as header data.
		try {
			while((tempString = reader.readLine()) != null) {
				String[] str = tempString.split("\\s{1,}");
				if(str[0].equalsIgnoreCase("WNDHOBS") || str[0].equalsIgnoreCase("WNDOOBS") 
						|| str[0].equalsIgnoreCase("WNDROBS")) {
					params.put(COL_NAMES[4],str[0]);
					// str[1] needs a second token; a bare type word throws, and the catch-all
					// returns the key held so far.
					params.put(COL_NAMES[5], str[1]);
					continue;
				}else if(str[0].equals("HOBS")||str[0].equals("ROBS")||str[0].equals("OOBS")) {
					break;
				}
				for(int i=0; i<str.length; i++) {
					if(i==5) {
						try {
							Date date = year2second.parse(str[i]);
							Calendar calendar = Calendar.getInstance();
							calendar.setTime(date);
							// The same 8-hour shift as the FFT times: "20200101200000" is stored
							// as 04:00 on 2 Jan.
							calendar.add(Calendar.HOUR_OF_DAY, 8);
							date = calendar.getTime();
							params.put(parameter_elements[i], date);
						} catch (ParseException e) {
							logger.error("OBS 文件时间解析错误 = {}",e);
							// Returns 0 even if an earlier header line already inserted a row.
							return 0;
						}
					}else {
					params.put(parameter_elements[i], str[i]);
					}
				}
				// Each header data line gets its own duplicate check and, when new, its own
				// insert, so the field ends up holding the key of the last inserted row.
				if(queryDup(db,(Date)params.get(COL_NAMES[2]),station_id)==0) {
				
				/*
				 * 写入数据库操作
				 */
					Connection conn = db.getConnection();
			        
			        StringBuffer sql = new StringBuffer();
			        sql.append("insert into oms_wprd_product_observe_data (station_id,station_code,observe_time,file_arrival_time,");
			        sql.append("dataType,versionNo,longitude,latitude,elevation,radarType) values (?,?,?,?,?,?,?,?,?,?)");
			        // String.valueOf turns a missing key into the text "null". The two times go
			        // through convert instead, so a Date becomes formatted text and a missing one
			        // is bound as SQL NULL.
			        Object[] values = {
			        		station_id,
			        		String.valueOf(params.get(COL_NAMES[1])),
			        		params.get(COL_NAMES[2]),
			        		params.get(COL_NAMES[3]),
			        		String.valueOf(params.get(COL_NAMES[4])),
			        		String.valueOf(params.get(COL_NAMES[5])),
			        		String.valueOf(params.get(COL_NAMES[6])),
			        		String.valueOf(params.get(COL_NAMES[7])),
			        		String.valueOf(params.get(COL_NAMES[8])),
			        		String.valueOf(params.get(COL_NAMES[9]))};
					logger.info("oms_wprd_product_observe_data==:"+sql.toString());
					// RETURN_GENERATED_KEYS makes getGeneratedKeys return the new row's key; with
					// no key row, the field keeps its previous value.
					PreparedStatement stmt = conn.prepareStatement(sql.toString(),Statement.RETURN_GENERATED_KEYS);
					bind(stmt, values);
					stmt.executeUpdate();
					ResultSet rs = stmt.getGeneratedKeys();
					if(rs.next()) {
						wprd_product_observe_data_id = rs.getLong(1);
					}
					rs.close();
					stmt.close();
					conn.close();
				}else {
					// The loop still continues; clearing flag only makes parse return the
					// duplicate code afterwards.
					flag = false;
				}
			}
		} catch (IOException e) {
			// Status 5 marks a read failure; SQL and other exceptions leave the status unchanged.
			file_format_status = 5;
			logger.error("OBS 文件入库失败 = {}",e);
		} catch (SQLException e) {
			logger.error("OBS 文件入库失败 = {}",e);
			
		}catch(Exception e) {
			logger.error("获取station_id失败,{}",e);
		}
		return wprd_product_observe_data_id;
	}
	/**
	 * Values are concatenated into the SQL, and toLiteral quotes the time: station 12 gives "...
	 * station_id=12 and observe_time='2020-01-02 04:00:00'". A COUNT query returns one row, so
	 * get(0) finds column c.
	 */
	public  int queryDup(Db db,Date observe_time,Long station_id) {
		int count ;
		StringBuffer sql = new StringBuffer();
		sql.append("select count(1) as c from oms_wprd_product_observe_data where station_id=").append(station_id);
		sql.append(" and observe_time=").append(toLiteral(observe_time));
		List<Map<String,Object>> data = db.select(sql.toString());
		
		 count = Integer.valueOf(data.get(0).get("c").toString());
		return count;
	}
	
	/**
	 * 逐行解析观测数据并写入 oms_wprd_obs_data
	 * @param reader
	 * @param db
	 */
	private void praseProductData(BufferedReader reader,long wpradar_product_observe_data_id,Db db) {
		//数据块
		Connection conn = null;
		PreparedStatement ps = null;
		// One prepared statement serves every line, and bind resets all eight parameters each
		// time. Only the first seven tokens are used, and extra tokens are ignored.
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("insert into oms_wprd_obs_data (wprd_product_observe_data_id,high,wHDirection,");
			sql.append("wHVelocity,wVVelocity,HReliability,VReliability,Cn) ");
			sql.append("values (?,?,?,?,?,?,?,?)");
			conn = db.getConnection();
			ps = conn.prepareStatement(sql.toString());
			// A line with fewer than seven tokens, such as a blank line, is skipped. A row whose
			// insert fails is logged and skipped.
			while((tempString = reader.readLine()) != null) {
				String[] str = tempString.split("\\s{1,}");
				if(str.length < data_elements.length) {
					continue;
				}
				bind(ps, new Object[] {wprd_product_observe_data_id, str[0], str[1], str[2], str[3], str[4], str[5], str[6]});
				try {
					ps.executeUpdate();
				} catch (SQLException e) {
					logger.error("OBS 数据写入失败 = {}",e);
				}
			}
			// Set once end of file is reached, even if some row inserts failed, because those
			// failures are caught inside the loop.
			file_format_status = 1;
		}catch(IOException e) {
			file_format_status = 5;
			logger.error("OBS文件解析失败 = {}",e);
		}catch(SQLException e) {
			// Reached when preparing or binding fails; the remaining lines are not read, and the
			// status keeps its earlier value.
			logger.error("OBS 数据写入失败 = {}",e);
		}finally {
			if(ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
					logger.error("OBS 关闭语句失败 = {}",e);
				}
			}
			if(conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					logger.error("OBS 关闭连接失败 = {}",e);
				}
			}
		}
	}
	
	/**
	 * Parameters are 1-based; a value that is still null after convert is bound through setNull
	 * with Types.NULL.
	 */
	private static void bind(PreparedStatement ps, Object[] values) throws SQLException {
		for (int i = 0; i < values.length; i++) {
			Object v = convert(values[i]);
			if (v == null) {
				ps.setNull(i + 1, Types.NULL);
			} else {
				ps.setObject(i + 1, v);
			}
		}
	}

	
	

	
	
	public long getFile_format_status() {
		return file_format_status;
	}

	public void setFile_format_status(int file_format_status) {
		this.file_format_status = file_format_status;
	}
	/**
	 * mysql类型转换
	 * @param value
	 * @return Object
	 */
	private static Object convert(Object value) {
		// Only an exact java.util.Date becomes "yyyy-MM-dd HH:mm:ss" text; java.sql date types use
		// toString, and others pass through.
		Object result = null;
		if(value == null) {
			return null;
		}else {
			String typeName = value.getClass().getName();
			if(typeName.equals("java.util.Date")) {
				DateFormat DATETIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				result = DATETIME.format((Date)value);
			}else if(typeName.equals("java.sql.Date") || typeName.equals("java.sql.Time") || typeName.equals("java.sql.Timestamp")) {
				result = value.toString();
			}else {
				result = value;
			}
		}
		return result;
	}
	
	/**
	 * Wraps the formatted time in single quotes for direct SQL concatenation; a null Date returns
	 * null, which StringBuffer.append writes as "null".
	 */
	private static Object toLiteral(Date value) {
		if(value == null) {
			return null;
		}
		return "'" + convert(value) + "'";
	}
	
	public static void main(String[] args) throws ParseException {
	}
}
