/*
 * Collects wind profiler files for one observation slot, sends each file to a parser chosen by the
 * type suffix in its name, and records arrival and timing-diagram state in
 * oms_wprd_arrival_report. Each station and observe time has two rows there, one of the status
 * report type and one of the product report type. Handling one type reads the other row through
 * initData, classifies the pair in timingAnalysis and writes the result back with plain SQL
 * updates. parse fixes the observe time and the station map that all later calls for that batch
 * share.
 */
package com.velrovel.cimiss.pasom.wprd;

import com.hifly.db.Db;
import com.velrovel.AbstractParser;
import com.velrovel.cimiss.pasom.ArrivalReportType;
import com.velrovel.cimiss.pasom.ArrivalStatus;
import com.velrovel.cimiss.pasom.StationType;
import com.velrovel.cimiss.pasom.pojo.Cimiss;
import com.velrovel.cimiss.pasom.wprd.status.StatusParse_K;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The db handed to every parser is not declared here, so it is a field inherited from
 * AbstractParser.
 */
public class RealTimeMinuteWprdData extends AbstractParser {

	private static final Log log = LogFactory.getLog(RealTimeMinuteWprdData.class);
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Fourteen-digit compact timestamp, used only to log the observe time.
	 */
	private static final SimpleDateFormat o_sdf = new SimpleDateFormat("yyyyMMddHHmmss");

	
	@Override
	public void parse(List<String> list) {

		log.info("开始风廓线数据采集！");
		
		Calendar c = Calendar.getInstance();
		// The observe time is now minus 8 hours, with the minute floored to a ten-minute mark and
		// the seconds zeroed, so 14:37:52 becomes 06:30:00; milliseconds are kept.
		c.add(Calendar.HOUR_OF_DAY, - 8);
		c.set(Calendar.MINUTE, c.get(Calendar.MINUTE)/10*10);
		c.set(Calendar.SECOND, 0);
		Date observe_date = c.getTime();
		String observe_time = o_sdf.format(observe_date);
		log.debug("风廓线观测时次：" + observe_time);

		// The Cimiss info is only logged here.
		Cimiss cimiss = getCimissInfo();
		log.debug(cimiss.toString());
		// 获取站点编码信息
		Map<String, Long> stations = getStations(StationType.WPRD_STATION);
		
		// 遍历本地文件
		List<File> fileList = new ArrayList<File>();
		// Paths become File objects without any check that they exist.
		for (String path : list) {
			fileList.add(new File(path));
		}
		for (File file : fileList) {
			log.debug(file.getName());
			String fileType = getFileType(file.getName());
			// Files are handled one by one in list order, all with the same observe_date.
			parseFile(file, fileType, stations, db, observe_date);
		}
	}

	private void parseFile(File file, String fileType, Map<String, Long> stations, Db db, Date observe_time) {
		// The station code is the fourth underscore-separated token, so a name with fewer than
		// four tokens throws ArrayIndexOutOfBoundsException; a code missing from stations gives a
		// null staId that is passed on as is.
		String[] strName = file.getName().split("_");
		log.info("fileName--Str--:"+strName.toString()+"strSize:"+strName.length);
		String strCode = strName[3];
		Long staId = stations.get(strCode);

		// Matching ignores case, so "fft" and "FFT" both take this branch; an unknown suffix is
		// only logged.
		if ("FFT".equalsIgnoreCase(fileType)) {
			log.debug("进入FFT 文件解析");
			parseFFT(file, db, staId);
		} else if ("HOBS".equalsIgnoreCase(fileType) || "ROBS".equalsIgnoreCase(fileType) || "OOBS".equalsIgnoreCase(fileType)) {
			log.debug("进入OBS 文件解析");
			parseOBS(file, db, staId, observe_time);
		} else if ("RAD".equalsIgnoreCase(fileType)) {
			log.debug("进入RAD 文件解析");
			praseRAD(file, db, staId);
		} else if ("STA".equalsIgnoreCase(fileType)) {
			// The status file's contents are stored before the status arrival row is classified
			// and updated.
			parseStatusFile_K(file, strCode, db, staId);
			analysis_status(1, 0, staId, observe_time,db);   
		} else {
			log.debug("错误的数据文件类型");
		}
	}
	
	// 波谱parse解析
	public void praseRAD(File file,Db db,Long station_id) {
		// 解析过程
		RadParse radPrase = new RadParse();
		// A new RadParse is created for each file.
		radPrase.parseFile(file,db,station_id);
	}
	
	/**
	 * 功能：解析FFT文件
	 * 
	 * @param file
	 */
	private void parseFFT(File file, Db db, Long station_id) {
		FftParse fft = new FftParse();
		fft.parse(file, db, station_id);
	}

	/**
	 * 风廓线OBS文件解析
	 * 
	 * @param file
	 */
	private void parseOBS(File file, Db db, Long station_id, Date observe_time) {
		ObsParse obsParse = new ObsParse();
		Map<String, Object> params = new HashMap<String, Object>();

		// The arrival time is the moment of parsing, and the version number is empty.
		params.put("file_arrival_time", new Date());
		params.put("versionNo", "");

		long file_format_status = obsParse.parse(file, db, station_id, params);
		// When ObsParse returns DETAIL_NOTOBSERVE (7), the report table is left untouched; any
		// other value goes on to the arrival analysis.
		if (file_format_status == WPRD_TimingDiagram.DETAIL_NOTOBSERVE) {
			return;
		}
		analysis_obs(station_id, file_format_status, observe_time, db);

	}

	private String getFileType(String fileName) {
		// Takes the last underscore token and cuts it at its first dot, so "A_B_C_54736_FFT.TXT"
		// yields "FFT"; a name with no dot yields that whole token.
		String[] str = fileName.split("_");
		String[] fileTypeArr = str[str.length - 1].split("\\.");
		return fileTypeArr[0];
	}

	/**
	 * 进入产品文件到报分析和时序图分析方法，将时序图的类型更新到数据库。
	 * 
	 * @param station_id
	 * @param file_format_status
	 * @param observe_time
	 * @param db
	 */
	public void analysis_obs(Long station_id, long file_format_status, Date observe_time, Db db) {

		 log.debug("进入产品文件到报分析和时序图分析方法");
		Map<String, Object> wprdReportDao = new HashMap<String, Object>();
		wprdReportDao.put("station_id", station_id);

		Calendar cal = Calendar.getInstance();
		cal.setTime(observe_time);
		cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
		// Seconds and milliseconds are cleared before this time becomes the lookup key that
		// initData uses.
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		wprdReportDao.put("observe_time", cal.getTime());
		wprdReportDao.put("arrival_status", ArrivalStatus.ARRIVED);
		wprdReportDao.put("warn_status", 0L);
		wprdReportDao.put("arrival_report_type", ArrivalReportType.WPRD_PRODUCT);
		// This fills the map's diagram, detail and remark from the status row that matches the
		// station and time.
		analyTimingDiagram(wprdReportDao, db);
		
		try {
			// The report type is switched so that this first update targets the status row; it
			// changes neither update_count nor arrival_status there.
			wprdReportDao.put("arrival_report_type", ArrivalReportType.WPRD_STATUS);
			/*先更新101号的状态,再更新102号的状态*/
			StringBuffer sql = new StringBuffer();
			sql.append("update oms_wprd_arrival_report set ");
			sql.append("wprd_timing_diagram=").append(wprdReportDao.get("wprd_timing_diagram")).append(",");
			sql.append("wprd_timing_diagram_detail=").append(wprdReportDao.get("wprd_timing_diagram_detail")).append(",");
			sql.append("remark='").append(wprdReportDao.get("remark")).append("' ");
			sql.append("where station_id=").append(station_id).append(" and ");
			sql.append("observe_time=").append(convert(observe_time));
			sql.append(" and arrival_report_type=").append(convert(wprdReportDao.get("arrival_report_type")));
			db.update(sql.toString());
			/*更新产品文件的状态*/
			wprdReportDao.put("wprd_timing_diagram", WPRD_TimingDiagram.NOT_USEFUL);
			wprdReportDao.put("wprd_timing_diagram_detail", WPRD_TimingDiagram.NOT_USEFUL);
			wprdReportDao.put("arrival_report_type", ArrivalReportType.WPRD_PRODUCT);
			StringBuffer sql1 = new StringBuffer();
			sql1.append(
					"update oms_wprd_arrival_report set update_count=update_count+1,update_time=getdate(),insert_time=getdate(),");
			sql1.append("arrival_status=").append(wprdReportDao.get("arrival_status")).append(","); // 文件可解析入库
			sql1.append("wprd_timing_diagram=").append(wprdReportDao.get("wprd_timing_diagram")).append(","); 
			sql1.append("wprd_timing_diagram_detail=").append(wprdReportDao.get("wprd_timing_diagram_detail")).append(", ");
			sql1.append("remark='").append(wprdReportDao.get("remark")).append("' ");
			sql1.append("where station_id=").append(station_id).append(" and ");
			sql1.append("observe_time=").append(convert(observe_time));
			sql1.append(" and arrival_report_type=").append(convert(wprdReportDao.get("arrival_report_type")));
			db.update(sql1.toString());

		 log.debug("进入产品文件到报分析和时序图分析方法执行完成");
		} catch (Exception e) {
			log.debug("" + e);
		}
		
	}

	/**
	 * 确定时序图image编号
	 * 
	 * @param wprdReportDao
	 * @param db
	 */
	private void analyTimingDiagram(Map<String, Object> wprdReportDao, Db db) {
		// This map describes the row of the opposite report type, keyed by the same station and
		// observe time.
		Map<String, Object> o_wprdReportDao = new HashMap<String, Object>();
		o_wprdReportDao.put("station_id", wprdReportDao.get("station_id"));
		o_wprdReportDao.put("observe_time", wprdReportDao.get("observe_time")); 
		if (ArrivalReportType.WPRD_STATUS.equals(wprdReportDao.get("arrival_report_type"))) {
			o_wprdReportDao.put("arrival_report_type", ArrivalReportType.WPRD_PRODUCT);
		} else {
			o_wprdReportDao.put("arrival_report_type", ArrivalReportType.WPRD_STATUS);
		}
		try {
			// If the query fails, the error is logged and this map keeps only its key fields.
			initData(o_wprdReportDao, db);
		} catch (Exception e) {
			log.error("初始化参数错误:{}",e);
		}
		// timingAnalysis always takes the status map first and writes into it; for a product call
		// the result lands in the status map and is copied back.
		if (ArrivalReportType.WPRD_STATUS.equals(wprdReportDao.get("arrival_report_type"))) {
			timingAnalysis(wprdReportDao, o_wprdReportDao);
		} else {
			
			timingAnalysis(o_wprdReportDao, wprdReportDao);
			wprdReportDao.put("wprd_timing_diagram", o_wprdReportDao.get("wprd_timing_diagram"));
			wprdReportDao.put("wprd_timing_diagram_detail", o_wprdReportDao.get("wprd_timing_diagram_detail"));  
			wprdReportDao.put("remark", o_wprdReportDao.get("remark"));
		}
	}

	/**
	 * 初始化数据 101 102 
	 * 
	 * @param o_wprdReportDao
	 * @param db
	 * @throws Exception 
	 */
	public void initData(Map<String, Object> o_wprdReportDao, Db db) throws Exception {
		StringBuffer sql = new StringBuffer();
		sql.append(" SELECT arrival_status,");
		sql.append(" warn_status,wprd_timing_diagram,wprd_timing_diagram_detail ");
		sql.append(" FROM oms_wprd_arrival_report WHERE station_id=").append(convert(o_wprdReportDao.get("station_id")));
		sql.append(" AND observe_time =").append(convert(o_wprdReportDao.get("observe_time")));
		sql.append(" AND arrival_report_type = ").append(convert(o_wprdReportDao.get("arrival_report_type")));
		// Only the first returned row is read.
		List<Map<String, Object>> lists = db.select(sql.toString());
		if (lists != null && lists.size() != 0) {
			// Null columns default to arrival_status 4, warn_status 0, diagram 3 and detail 6,
			// each parsed to long.
			o_wprdReportDao.put("arrival_status",
					Long.parseLong(lists.get(0).get("arrival_status") == null ? "4" : lists.get(0).get("arrival_status").toString()));
			o_wprdReportDao.put("warn_status",
					Long.parseLong(lists.get(0).get("warn_status") == null ? "0" : lists.get(0).get("warn_status").toString()));
			o_wprdReportDao.put("wprd_timing_diagram",
					Long.parseLong(lists.get(0).get("wprd_timing_diagram") == null ? "3" : lists.get(0).get("wprd_timing_diagram").toString()));
			o_wprdReportDao.put("wprd_timing_diagram_detail",
						Long.parseLong(lists.get(0).get("wprd_timing_diagram_detail") == null ? "6"
								: lists.get(0).get("wprd_timing_diagram_detail").toString()));
		} else {
			// With no row, the other file counts as not arrived, with no warning and NODATA codes.
			o_wprdReportDao.put("arrival_status", ArrivalStatus.NODATA);
			o_wprdReportDao.put("warn_status", 0L);
			o_wprdReportDao.put("wprd_timing_diagram", WPRD_TimingDiagram.NODATA);
			o_wprdReportDao.put("wprd_timing_diagram_detail", WPRD_TimingDiagram.DETAIL_NODATA);
		}
	}

	/**
	 * 时序图分析 101 <-- 102
	 * 
	 * @param o_wprdReportDao
	 * @param wprdReportDao
	 * wprd_timing_diagram 为风廓线时序图类型分类
	 */
	private void timingAnalysis(Map<String, Object> o_wprdReportDao, Map<String, Object> wprdReportDao) {
		// The first map is the status report and the second the product report; only the first map
		// gets the diagram, remark and detail.
		long wprd_timing_diagram;
		StringBuffer remarkstr = new StringBuffer();
		// Diagram: NODATA when both are NODATA, DOUBT when status arrived with a nonzero
		// warn_status, and NORMAL otherwise, with a remark that lists each file's state.
		if (Long.valueOf(o_wprdReportDao.get("arrival_status").toString()) == ArrivalStatus.NODATA
				&& Long.valueOf(wprdReportDao.get("arrival_status").toString()) == ArrivalStatus.NODATA) {
			remarkstr.append("状态文件未到,产品文件未到,");
			remarkstr.append("本时次无数据");
			wprd_timing_diagram = WPRD_TimingDiagram.NODATA; // 无数据
		} else if (Long.valueOf(o_wprdReportDao.get("arrival_status").toString()) == ArrivalStatus.ARRIVED
				&& Long.valueOf(o_wprdReportDao.get("warn_status").toString()) != 0) {
			remarkstr.append("状态文件到达,状态文件有报警,");
			if (Long.valueOf(wprdReportDao.get("arrival_status").toString()) == ArrivalStatus.ARRIVED) {

				remarkstr.append("产品文件到达,可解析入库,");
			} else {
				remarkstr.append("产品文件未到,");
			}
			remarkstr.append("本时次可疑");
			wprd_timing_diagram = WPRD_TimingDiagram.DOUBT; // 可疑
		} else {

			if (Long.valueOf(o_wprdReportDao.get("arrival_status").toString()) == ArrivalStatus.ARRIVED) {
				remarkstr.append("状态件到达,可解析入库,");
			} else {
				remarkstr.append("状态件未到,");
			}
			if (Long.valueOf(wprdReportDao.get("arrival_status").toString()) == ArrivalStatus.ARRIVED) {
				remarkstr.append("产品文件到达,可解析入库,");
			} else {
				remarkstr.append("产品文件未到,");
			}
			remarkstr.append("本时次正常");
			wprd_timing_diagram = WPRD_TimingDiagram.NORMAL;
		}
		o_wprdReportDao.put("wprd_timing_diagram", wprd_timing_diagram);
		o_wprdReportDao.put("remark", remarkstr.toString());
		long wprd_timing_diagram_detail;
		// The first matching case wins; for example, status NODATA and product ARRIVED gives
		// DETAIL_SE_PT (3), while the diagram was NORMAL with the remark
		// "状态件未到,产品文件到达,可解析入库,本时次正常".
		if (Long.valueOf(o_wprdReportDao.get("arrival_status").toString()) == ArrivalStatus.NODATA
				&& Long.valueOf(wprdReportDao.get("arrival_status").toString()) == ArrivalStatus.NODATA) {
			wprd_timing_diagram_detail = WPRD_TimingDiagram.DETAIL_NODATA;
		} else if (Long.valueOf(o_wprdReportDao.get("arrival_status").toString()) == ArrivalStatus.ARRIVED
				&& Long.valueOf(o_wprdReportDao.get("warn_status").toString()) != 0
				&& Long.valueOf(wprdReportDao.get("arrival_status").toString()) == ArrivalStatus.NODATA) {
			wprd_timing_diagram_detail = WPRD_TimingDiagram.DETAIL_SD_PE;
		} else if (Long.valueOf(o_wprdReportDao.get("arrival_status").toString()) == ArrivalStatus.ARRIVED
				&& Long.valueOf(o_wprdReportDao.get("warn_status").toString()) != 0
				&& Long.valueOf(wprdReportDao.get("arrival_status").toString()) == ArrivalStatus.ARRIVED) {
			wprd_timing_diagram_detail = WPRD_TimingDiagram.DETAIL_SD_PT;
		} else if (Long.valueOf(o_wprdReportDao.get("arrival_status").toString()) == ArrivalStatus.NODATA
				&& Long.valueOf(wprdReportDao.get("arrival_status").toString()) == ArrivalStatus.ARRIVED) {
			wprd_timing_diagram_detail = WPRD_TimingDiagram.DETAIL_SE_PT;
		} else if (Long.valueOf(o_wprdReportDao.get("arrival_status").toString()) == ArrivalStatus.ARRIVED
				&& Long.valueOf(o_wprdReportDao.get("warn_status").toString()) == 0
				&& Long.valueOf(wprdReportDao.get("arrival_status").toString()) == ArrivalStatus.NODATA) {
			wprd_timing_diagram_detail = WPRD_TimingDiagram.DETAIL_ST_PE;
		} else {
			wprd_timing_diagram_detail = WPRD_TimingDiagram.DETAIL_NORMAL;
		}
		o_wprdReportDao.put("wprd_timing_diagram_detail", wprd_timing_diagram_detail);
	}
	
	private static Object convert(Object value) {
		// The class name must match exactly: String and java.util.Date get single quotes, with the
		// Date formatted to seconds; the java.sql types are quoted via toString; other values such
		// as Long 5 pass through bare, and null returns null.
		if (value == null)
			return null;
		String typename = value.getClass().getName();
		if (typename.equals("java.lang.String")) {
			value = "'" + value + "'";
		} else if (typename.equals("java.util.Date")) {
			// A new formatter is made on each call rather than using the shared static one.
			DateFormat DATETIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			value = "'" + DATETIME.format((Date) value) + "'";
		} else if (typename.equals("java.sql.Date") || typename.equals("java.sql.Time")
				|| typename.equals("java.sql.Timestamp")) {
			value = "'" + value + "'";
		}
		return value;
   }
	
	public void parseStatusFile_K(File file, String strCode, Db db, Long station_id) {
	
		StatusParse_K statusParse_K = new StatusParse_K();
		
		try {
			// Codes 54736 and 54752 pass true, 54843 passes false, and any other code parses
			// nothing.
			if (strCode.equals("54736") || strCode.equals("54752") ) {
				statusParse_K.parse(file, true, db, station_id);
			} else if (strCode.equals("54843")) {
				statusParse_K.parse(file, false, db, station_id);
			}
		} catch (Exception e) {
			// Parse errors are logged and not rethrown, so the status row is still updated by the
			// next step.
			log.error("解析状态文件 异常 = {}", e);
		}
	}
	
		// 开始执行入库方法
		public void analysis_status(long file_format_status, int warning_status, Long station_id,
				Date observe_time, Db db) {
			log.debug("进入状态文件 到报分析、时序图分析方法");
			// The map is typed as status and marked ARRIVED with warn_status 0, so the first
			// timingAnalysis branch follows from the product row alone.
			Map<String, Object> wprdReportDao = new HashMap<String, Object>();
			wprdReportDao.put("station_id", station_id);
			wprdReportDao.put("observe_time", observe_time);
			wprdReportDao.put("arrival_status", ArrivalStatus.ARRIVED); // 文件可解析入库
			wprdReportDao.put("warn_status", 0L);
			wprdReportDao.put("arrival_report_type", ArrivalReportType.WPRD_STATUS);
			// Because the type is status, the classification is written straight into this map.
			analyTimingDiagram(wprdReportDao, db);
			try {
				StringBuffer sql = new StringBuffer();
				sql.append(
						"update oms_wprd_arrival_report set update_count=update_count+1,update_time=getdate(),insert_time=getdate(),");
				sql.append("arrival_status=").append(wprdReportDao.get("arrival_status")).append(","); // 文件可解析入库
				sql.append("wprd_timing_diagram=").append(wprdReportDao.get("wprd_timing_diagram")).append(","); 
				sql.append("wprd_timing_diagram_detail=").append(wprdReportDao.get("wprd_timing_diagram_detail")).append(", ");
				sql.append("remark='").append(wprdReportDao.get("remark")).append("' ");
				sql.append("where station_id=").append(station_id).append(" and ");
				sql.append("observe_time=").append(convert(observe_time));
				sql.append(" and arrival_report_type=").append(convert(wprdReportDao.get("arrival_report_type")));
				// Only the status row is updated, with its update_count raised by one; the product
				// row is left as stored.
				db.update(sql.toString());
				log.debug("进入状态文件 到报分析、时序图分析方法执行完成");
			} catch (Exception e) {
				log.error("执行SQL错误:{}",e);
				
			}
		}

}
