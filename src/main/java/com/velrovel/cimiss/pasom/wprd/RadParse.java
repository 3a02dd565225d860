package com.velrovel.cimiss.pasom.wprd;

import com.hifly.db.Db;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RadParse {
	static final Log logger = LogFactory.getLog(RadParse.class);
	/**
	 * Parses the fifth underscore-separated part of the file name; an instance per RadParse
	 * object.
	 */
	DateFormat year2second = new SimpleDateFormat("yyyyMMddHHmmss");
	private String[] parameter_elements = { "stationNum", "Longitude", "Latitude",
			"elevation", "radarType" };
	/**
	 * The 19 names given to the first 19 tokens of each model header line; extra tokens are
	 * ignored and fewer tokens throw ArrayIndexOutOfBoundsException, which reaches parseFile's
	 * generic catch.
	 */
	private String[] model_performance = { "antenna", "kxWastage", "ELIAngle",
			"WLIAngle", "SLIAngle", "NLIAngle", "MRLIAngle", "MCLIAngle",
			"waveBeam", "samplingRate", "waveLength", "pulseRate",
			"pulseWidth", "HWaveBeamWidth", "VWaveBeamWidth", "XMTR_PEAK_PWR",
			"XMTR_AVG_PWR", "beginHigh", "endHigh" };
	/**
	 * The 13 names for the tokens of the line that directly follows each model header line.
	 */
	private String[] model_observe_elements = { "timeSource",
			"observeBeginTime", "observeEndTime", "flagStatus",
			"unCoherentAccumulate", "CoherentAccumulate", "FftCount", "PA",
			"waveBeamFlag", "EWaveBeam", "WWaveBeam", "SWaveBeam",
			"NWaveBeam" };
	/**
	 * The 4 names for each data row inside a RAD block, before the closing NNNN.
	 */
	private String[] highData_elements = { "high", "velocityWidth", "XZB",
			"JXVelocity" };

	/**
	 * Holds the current line across both parsing methods, so parseData continues from the line
	 * after the one parseStationParameter stopped at.
	 */
	private String tempString = null;

	/**
	 * Set from db.insert in parseStationParameter; parseData writes this field, not its own id
	 * parameter, into every model-parameter row.
	 */
	private long wprd_rad_stationparam_id;

	// oms业务表:RAD信息
	public void parseFile( File file, Db db, Long station_id) {

		BufferedReader reader = null;
		Map<String, Object> baseStationParamDao = new HashMap<String, Object>();
		Map<String, Object> baseRadHighDataDao = new HashMap<String, Object>();
		Map<String, Object> baseRadModelObserveDao = new HashMap<String, Object>();
		Map<String, Object> baseRadModelParamDao = new HashMap<String, Object>();

		// Order matters: the two time lookups only read the File, but the two parse calls consume
		// the same reader in sequence.
		try {
			// 打开文件
			reader = new BufferedReader(new FileReader(file));
			
			// 文件到达时间
			getFileArrivalTime(baseStationParamDao, file);
			
			// 获取文件名带的观测时间
			getFileObserveTime(baseStationParamDao, file);
		
			// 解析站点参数
			long wprd_rad_stationparam_id = parseStationParameter( reader,
					baseStationParamDao, db,station_id);
			// Zero means failure, and then parseData is not reached.
			if (wprd_rad_stationparam_id == 0) {
				throw new Exception();
			}

			// 解析数据
			parseData( reader, wprd_rad_stationparam_id,
					baseRadModelParamDao, baseRadModelObserveDao,
					baseRadHighDataDao, db);

		
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			logger.error("解析错误 RAD文件 = {}", e);
		} catch (Exception e) {
			e.printStackTrace();
			// Only the exception's toString is logged, so the bare Exception thrown above logs
			// just its class name.
			logger.error( e + "");
		} finally {
			// Runs on success and on every caught failure, so the file handle is released in both
			// cases.
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
					logger.error("关闭流错误 RAD文件 = {}", e);
					reader = null;
				}
		}

	}

	/**
	 * 解析站点参数信息
	 * 
	 * @param baseWprRADStationParamDao
	 */
	private long parseStationParameter(BufferedReader reader, Map<String, Object> baseWprRADStationParamDao, Db db, Long station_id) {
		try {
			int readline = 0;// 行数
			while ((tempString = reader.readLine()) != null) {
				if (++readline == 2) {
					// Splits on runs of whitespace; a line starting with a space gives an empty
					// first token, so " 123 45.6" puts "" under stationNum and "123" under
					// Longitude.
					String[] str = tempString.split("\\s{1,}");
					for (int i = 0; i < str.length; i++) {
						baseWprRADStationParamDao.put(parameter_elements[i],
								str[i]);
					}
					
					break;
				}
			}

			try {// 匹配站点
				baseWprRADStationParamDao.put("station_id", station_id);
			} catch (Exception e) {
				logger.error("未知站点 = {}", e);
				return 0;
			}
			
			// Values go into the SQL text as literals through convert: a missing key becomes
			// String.valueOf(null) = "null" and is then quoted as 'null', while observe_time is a
			// Date and is formatted.
			StringBuffer sql = new StringBuffer();
			sql.append( "insert into oms_wprd_rad_stationparam (station_id,station_code,observe_time,elevation,radarType) ");
			sql.append("values (");
			sql.append(station_id).append(",");
			sql.append(convert(String.valueOf(baseWprRADStationParamDao.get("stationNum")))).append(",");
			// If getFileObserveTime failed, this key is absent, convert returns null, and
			// StringBuffer appends the bare word null, giving SQL NULL.
			sql.append(convert(baseWprRADStationParamDao.get("observe_time"))).append(",");
			sql.append(convert(String.valueOf(baseWprRADStationParamDao.get("elevation")))).append(",");
			sql.append(convert(String.valueOf(baseWprRADStationParamDao.get("radarType")))).append(")");
			wprd_rad_stationparam_id = db.insert(sql.toString());
			
		} catch (IOException e) {
			logger.error("RAD文件解析失败 = {}", e);
		}
		// After an IOException the method returns whatever the field already held, which is 0 only
		// if this instance has never inserted a station row.
		return wprd_rad_stationparam_id;
	}

	/**
	 * 1、雷达模式性能 2、模型观测 3、雷达回波相关数 4、折叠订正后的高空径向速度值(m/s)
	 */
	private void parseData(BufferedReader reader, long wpradar_rad_stationparam_id,
			Map<String, Object> baseRadModelParamDao, Map<String, Object> baseRadModelObserveDao, Map<String, Object> baseRadHighDataDao, Db db ) {
		try {
			// Counts model header lines from 1 and is written as modelLevel with each
			// model-parameter row.
			int modelLevel = 1;
			// Id returned for the most recent model-observe insert; every following high-data row
			// is attached to it, and it stays 0 if a RAD block comes before any model block.
			long temp_id = 0;
			while ((tempString = reader.readLine()) != null) {// 读取模型高度层次
				String[] str = tempString.split("\\s{1,}");

				// Dispatches on the first token: any token other than RAD or NNNN begins a model
				// block (header line plus one observe line), NNNN is skipped, and RAD begins a
				// data block.
				if (!str[0].equalsIgnoreCase("RAD") && !str[0].equalsIgnoreCase("NNNN")) {// 模型高度层的开始
					// 高级模式性能表信息
					baseRadModelParamDao.put("modelLevel", modelLevel);// modelLevel
					for (int i = 0; i < model_performance.length; i++) {
						baseRadModelParamDao.put(model_performance[i], str[i]);
					}
					
					StringBuffer sql = new StringBuffer();
					sql.append( "insert into oms_wprd_rad_modelparam (wprd_rad_stationparam_id,modelLevel,antenna,kxWastage,ELIAngle,WLIAngle,SLIAngle,NLIAngle,MRLIAngle,MCLIAngle,waveBeam,samplingRate,waveLength,pulseRate,pulseWidth,HWaveBeamWidth,VWaveBeamWidth,XMTR_PEAK_PWR,XMTR_AVG_PWR,beginHigh,endHigh) ");
					sql.append("values (");
					sql.append(wprd_rad_stationparam_id).append(",");
					// modelLevel is converted back to an Integer, so convert returns it unquoted
					// as a number.
					sql.append(convert(Integer.valueOf(baseRadModelParamDao.get("modelLevel").toString()))).append(",");
					sql.append(convert(baseRadModelParamDao.get("antenna").toString())).append(",");
					sql.append(convert(baseRadModelParamDao.get("kxWastage").toString())).append(",");
					sql.append(convert(baseRadModelParamDao.get("ELIAngle").toString()));
					sql.append(",").append(convert(baseRadModelParamDao.get("WLIAngle").toString())).append(",");
					sql.append(convert(baseRadModelParamDao.get("SLIAngle").toString())).append(",");
					sql.append(convert(baseRadModelParamDao.get("NLIAngle").toString())).append(",");
					sql.append(convert(baseRadModelParamDao.get("MRLIAngle").toString())).append(",");
					sql.append(convert(baseRadModelParamDao.get("MCLIAngle").toString())).append(",");
					sql.append(convert(baseRadModelParamDao.get("waveBeam").toString())).append(",");
					sql.append(convert(baseRadModelParamDao.get("samplingRate").toString())).append(",");
					sql.append(convert(baseRadModelParamDao.get("waveLength").toString())).append(",");
					sql.append(convert(baseRadModelParamDao.get("pulseRate").toString())).append(",");
					sql.append(convert(baseRadModelParamDao.get("pulseWidth").toString())).append(",");
					sql.append(convert(baseRadModelParamDao.get("HWaveBeamWidth").toString())).append(",");
					sql.append(convert(baseRadModelParamDao.get("VWaveBeamWidth").toString())).append(",");
					sql.append(convert(baseRadModelParamDao.get("XMTR_PEAK_PWR").toString())).append(",");
					sql.append(convert(baseRadModelParamDao.get("XMTR_AVG_PWR").toString())).append(",");
					sql.append(convert(baseRadModelParamDao.get("beginHigh")
							.toString())).append(",");
					sql.append(convert(baseRadModelParamDao.get("endHigh").toString())).append(")");
					// The insert goes through a JDBC Statement directly so the generated key can
					// be read; the model-observe row needs it as its parent id.
					Connection conn = db.getConnection();
					Statement stmt = conn.createStatement();
					stmt.executeUpdate(sql.toString(),Statement.RETURN_GENERATED_KEYS);
					ResultSet rs = stmt.getGeneratedKeys();
					
					// Stays null when no key comes back; it is then appended as the bare word
					// null.
					Long wprd_rad_modelparam_id = null;
					if (rs.next()) {
						wprd_rad_modelparam_id = rs.getLong(1);
					}
					rs.close();
					stmt.close();
					conn.close();
					
					// Reads the observe line without a loop check; at end of file tempString is
					// null and the split below throws NullPointerException, which is not caught
					// here and reaches parseFile.
					tempString = reader.readLine();

					str = tempString.split("\\s{1,}");
					// 插入高级模式-模型观测表
					baseRadModelObserveDao.put("wprd_rad_modelparam_id",
							wprd_rad_modelparam_id);// wprd_rad_modelparam_id
					for (int i = 0; i < model_observe_elements.length; i++) {
						baseRadModelObserveDao.put(model_observe_elements[i],
								str[i]);
					}
					
					StringBuffer sql1 = new StringBuffer();
					sql1.append( "insert into oms_wprd_rad_model_observe (wprd_rad_modelparam_id,timeSource,observeBeginTime,observeEndTime,flagStatus,unCoherentAccumulate,CoherentAccumulate,FftCount,PA,waveBeamFlag,EWaveBeam,WWaveBeam,SWaveBeam,NWaveBeam) ");
					sql1.append(" values (");
					sql1.append(wprd_rad_modelparam_id).append(",");
					sql1.append(convert(baseRadModelObserveDao.get("timeSource").toString())).append(",");
					sql1.append(convert(baseRadModelObserveDao.get("observeBeginTime").toString())).append(",");
					sql1.append(convert(baseRadModelObserveDao.get("observeEndTime").toString())).append(",");
					sql1.append(convert(baseRadModelObserveDao.get("flagStatus").toString())).append(",");
					sql1.append(convert(baseRadModelObserveDao.get("unCoherentAccumulate").toString())).append(",");
					sql1.append(convert(baseRadModelObserveDao.get("CoherentAccumulate").toString())).append(",");
					sql1.append(convert(baseRadModelObserveDao.get("FftCount").toString())).append(",");
					sql1.append(convert(baseRadModelObserveDao.get("PA").toString())).append(",");
					sql1.append(convert(baseRadModelObserveDao.get("waveBeamFlag").toString())).append(",");
					sql1.append(convert(baseRadModelObserveDao.get("EWaveBeam").toString())).append(",");
					sql1.append(convert(baseRadModelObserveDao.get("WWaveBeam").toString())).append(",");
					sql1.append(convert(baseRadModelObserveDao.get("SWaveBeam").toString())).append(",");
					sql1.append(convert(baseRadModelObserveDao.get("NWaveBeam").toString())).append(")");
					temp_id = db.insert(sql1.toString());
					modelLevel++;
				} else if (str[0].equalsIgnoreCase("NNNN")) {
					continue;
				} else {// 折叠订正后的高空速度值
						// 插入高级模式-折叠订正后的空速度值表
					while ((tempString = reader.readLine()) != null) {
						baseRadHighDataDao.put("wprd_rad_model_observe_id",
								temp_id);
						// waveNum is the second token of the RAD line, so "RAD 3" stores '3' on
						// every row of that block.
						baseRadHighDataDao.put("waveNum", str[1]);// waveNum
						String[] strr = tempString.split("\\s{1,}");
						// Uses a case-sensitive check, unlike the equalsIgnoreCase test on the
						// block-start line.
						if (strr[0].equals("NNNN")) {
							break;
						}
						for (int i = 0; i < highData_elements.length; i++) {
							baseRadHighDataDao.put(highData_elements[i], strr[i]);
						}
						StringBuffer sql2 = new StringBuffer();
						sql2.append( "insert into oms_wprd_rad_high_data (wprd_rad_model_observe_id,waveNum,high,velocityWidth,XZB,JXVelocity) values (");
						// temp_id goes in unquoted as a number, so the foreign key holds the same
						// value that db.insert returned.
						sql2.append(Long.valueOf(baseRadHighDataDao.get("wprd_rad_model_observe_id").toString())).append(",");
						sql2.append(convert(baseRadHighDataDao.get("waveNum").toString())).append(",");
						sql2.append(convert(baseRadHighDataDao.get("high").toString())).append(",");
						sql2.append(convert(baseRadHighDataDao.get("velocityWidth")
								.toString())).append(",");
						sql2.append(convert(baseRadHighDataDao.get("XZB").toString())).append(",");
						sql2.append(convert(baseRadHighDataDao.get("JXVelocity").toString())).append(")");
						
						db.insert(sql2.toString());
					}
				}
			}
		} catch (IOException e) {
			// Only IO and SQL errors are caught here; runtime errors such as bad token counts
			// propagate to parseFile.
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 4、处理文件到达服务器时间:
	 * 
	 * @param baseStationParamDao
	 * @param file
	 */
	public void getFileArrivalTime(Map<String, Object> baseStationParamDao,
			File file) {
		Date file_arrival_time = new Date();
		// File.lastModified returns 0 for a file that cannot be read, which makes this the epoch.
		file_arrival_time.setTime(file.lastModified());
		baseStationParamDao.put("file_arrival_time", file_arrival_time);
	}

	/**
	 * 5、处理文件名带的观测时间:
	 * 
	 * @param baseWprRADStationParamDao
	 * @param file
	 */
	public void getFileObserveTime(Map<String, Object> baseWprRADStationParamDao, File file) {
		String fileName = file.getName();
		// The name must have at least five underscore-separated parts, or str[4] throws
		// ArrayIndexOutOfBoundsException, which is not caught here and reaches parseFile's generic
		// catch.
		String[] str = fileName.split("_");
		String observeTimeStr = str[4];

		try {
			// DateFormat.parse reads from the start of the string and ignores text after the
			// fourteen digits, such as a file extension.
			Date observe_time = year2second.parse(observeTimeStr);

			// 时分秒相加8小时
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(observe_time);
			// Adding to HOUR_OF_DAY rolls the date over, so 23:00 becomes 07:00 on the next day.
			calendar.add(Calendar.HOUR_OF_DAY, 8);
			observe_time = calendar.getTime();

			baseWprRADStationParamDao.put("observe_time", observe_time);
		} catch (ParseException e) {
			// On failure nothing is stored under observe_time, and the station insert writes SQL
			// NULL.
			e.printStackTrace();
		}
		
	}

	// 将值转换为SQL字面量
	private static Object convert(Object value) {
		// null is returned as is, and appending it to a StringBuffer writes the word null.
		if (value == null) {
			return null;
		} else { // 处理字符串
			String typeName = value.getClass().getName();
			// Matches by exact class name, so a java.sql.Timestamp does not take the
			// java.util.Date branch and is handled below.
			if (typeName.equals("java.lang.String")) {
				// Doubles embedded single quotes, so it's becomes 'it''s'.
				return "'" + ((String) value).replace("'", "''") + "'";
			} else if (typeName.equals("java.util.Date")) {
				// A new formatter on each call, using the JVM default time zone.
				DateFormat DATETIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				return "'" + DATETIME.format((Date) value) + "'";
			} else {
				if (typeName.equals("java.sql.Date")
						|| typeName.equals("java.sql.Time")
						|| typeName.equals("java.sql.Timestamp")) {
					// Uses the toString form of the java.sql types inside quotes.
					return "'" + value + "'";
				} else { // 处理其他的情况
					// Numbers and any other types are returned unchanged and appended unquoted.
					return value;
				}
			}
		}
	}
}
