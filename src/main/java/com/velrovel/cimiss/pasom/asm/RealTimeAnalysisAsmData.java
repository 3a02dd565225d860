/*
 * Checks each incoming automatic soil-moisture record: it classifies how late the record arrived,
 * gives each of the 80 depth columns a status code, derives one overall record status, stores the
 * column codes and writes warning rows. dataStatusAnaly drives the flow. It loads the station's
 * column configuration and the humidity values from one hour earlier, then runs
 * elementCodeAnalysis and the step-drop check on each configured, valid column. It reduces the
 * column codes with dataStausAnalyse and then runs the cross-depth consistency check. Column codes
 * are strings: "1" normal, "2" missing, "3" out of range, "4" unchanged, "41" changed too much,
 * "24" sharp humidity drop, and "5" not configured or disabled. Thresholds come from system_config
 * and sta_config, and history comes from oms_asm_business_data. All SQL is built as text and run
 * through Db, and insertWarnning fills each warning kind's template from tdd_alarm_type and
 * station details.
 */
package com.velrovel.cimiss.pasom.asm;

import com.hifly.db.Db;
import com.velrovel.cimiss.pasom.AlarmLevel;
import com.velrovel.cimiss.pasom.AlarmType;
import com.velrovel.cimiss.pasom.ArrivalStatus;
import com.velrovel.cimiss.pasom.PlaceHolder;
import com.velrovel.cimiss.pasom.StationType;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RealTimeAnalysisAsmData {
	Log log = LogFactory.getLog(RealTimeAnalysisAsmData.class);
	/**
	 * One formatter shared by every instance, used both to parse observe times passed as text and
	 * to format times written into SQL and warnings.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Eighty column codes, four per depth for the 20 depths from 10cm to 200cm. Index m here is
	 * also the index into column_status in dataStatusAnaly, and the order must match the column
	 * list in insertSoilWaterDataStatus, because the codes are joined into that INSERT by
	 * position.
	 */
	String[] element_code = { "avg_10cm_volume", "avg_10cm_humidity", "avg_10cm_weight", "avg_10cm_valid",
			"avg_20cm_volume", "avg_20cm_humidity", "avg_20cm_weight", "avg_20cm_valid", "avg_30cm_volume",
			"avg_30cm_humidity", "avg_30cm_weight", "avg_30cm_valid", "avg_40cm_volume", "avg_40cm_humidity",
			"avg_40cm_weight", "avg_40cm_valid", "avg_50cm_volume", "avg_50cm_humidity", "avg_50cm_weight",
			"avg_50cm_valid", "avg_60cm_volume", "avg_60cm_humidity", "avg_60cm_weight", "avg_60cm_valid",
			"avg_70cm_volume", "avg_70cm_humidity", "avg_70cm_weight", "avg_70cm_valid", "avg_80cm_volume",
			"avg_80cm_humidity", "avg_80cm_weight", "avg_80cm_valid", "avg_90cm_volume", "avg_90cm_humidity",
			"avg_90cm_weight", "avg_90cm_valid", "avg_100cm_volume", "avg_100cm_humidity", "avg_100cm_weight",
			"avg_100cm_valid", "avg_110cm_volume", "avg_110cm_humidity", "avg_110cm_weight", "avg_110cm_valid",
			"avg_120cm_volume", "avg_120cm_humidity", "avg_120cm_weight", "avg_120cm_valid", "avg_130cm_volume",
			"avg_130cm_humidity", "avg_130cm_weight", "avg_130cm_valid", "avg_140cm_volume", "avg_140cm_humidity",
			"avg_140cm_weight", "avg_140cm_valid", "avg_150cm_volume", "avg_150cm_humidity", "avg_150cm_weight",
			"avg_150cm_valid", "avg_160cm_volume", "avg_160cm_humidity", "avg_160cm_weight", "avg_160cm_valid",
			"avg_170cm_volume", "avg_170cm_humidity", "avg_170cm_weight", "avg_170cm_valid", "avg_180cm_volume",
			"avg_180cm_humidity", "avg_180cm_weight", "avg_180cm_valid", "avg_190cm_volume", "avg_190cm_humidity",
			"avg_190cm_weight", "avg_190cm_valid", "avg_200cm_volume", "avg_200cm_humidity", "avg_200cm_weight",
			"avg_200cm_valid" };

	/**
	 *
	 * 描述	水分数据到报情况分析
	 *
	 * @param observe_time
	 * @param insert_time
	 * @param db
	 * @return arrival_status
	 */
	public long arrivalStatusAnalyse(Date observe_time, Date insert_time, Db db) {

		long arrival_status = ArrivalStatus.NODATA;
		long arrival_timely = 0;
		long arrival_delayed = 0;
		long arrival_max_delayed = 0;
		// 时间差数值
		long diffVal = 0;
		// 时间差=到报时间-观测时间，单位为分钟
		diffVal = (insert_time.getTime() - observe_time.getTime()) / (1000 * 60);

		// Keys are passed already quoted because getSystemConfig joins them straight into an SQL
		// IN list. The timely and delayed thresholds are minutes and are compared directly with
		// diffVal; max_delayed is in days and is converted below by 24*60.
		Map<String, Long> config = getSystemConfig(db, "'asm.arrival.timely'", "'asm.arrival.delayed'",
				"'asm.arrival.max_delayed'");

		arrival_timely = config.get("asm.arrival.timely");

		arrival_delayed = config.get("asm.arrival.delayed");

		arrival_max_delayed = config.get("asm.arrival.max_delayed");

		// If any of the three thresholds is zero, arrival analysis counts as switched off and the
		// record is reported as timely. Example with timely 60, delayed 120 and max_delayed 3: a
		// 90-minute gap is DELAYED, 200 minutes is LACK, and 5000 minutes exceeds 3*24*60 = 4320,
		// so it is NODATA.
		if (arrival_timely != 0 && arrival_delayed != 0 && arrival_max_delayed != 0) {
			log.debug("时间差" + diffVal + "分钟");
			// Bounds are inclusive, so a gap equal to a threshold falls into the earlier class.
			// Because the minute division truncates, 60 minutes 59 seconds counts as 60.
			if (diffVal <= arrival_timely) {
				// 及时到报
				arrival_status = ArrivalStatus.TIMELY;
			} else if (diffVal <= arrival_delayed) {
				// 迟缓到报
				arrival_status = ArrivalStatus.DELAYED;
			} else if (diffVal <= (arrival_max_delayed * 24 * 60)) {
				// 延迟到报
				arrival_status = ArrivalStatus.LACK;
			} else {
				// 超时未到
				arrival_status = ArrivalStatus.NODATA;
			}
			log.debug("数据到报状态" + arrival_status);
			return arrival_status;
		} else {
			return ArrivalStatus.TIMELY;
		}
	}

	/**
	 *
	 * 描述	土壤水分数据分析方法
	 *
	 * @param soil
	 * @param db
	 * @param station_id
	 * @param observe_time
	 */
	public int dataStatusAnaly(Map<String, Object> soil, Db db, Long station_id, String observe_time) {
		
		// This default is replaced by dataStausAnalyse and possibly by internalCheck, and the
		// final value is returned as an int.
		String data_status = "1";

		log.debug("开始分析数据状态");
		log.debug("分析台站" + station_id + "数据");

		Calendar cal = Calendar.getInstance();
		try {
			// Parsing and reformatting normalises the time text used for the previous-record
			// lookup. If parsing fails, only the stack trace is printed and the calendar keeps the
			// current time, so getEntityBefore then looks one hour before now.
			cal.setTime(RealTimeAnalysisAsmData.sdf.parse(observe_time));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Holds the 20 humidity values of the record exactly one hour earlier, or null when there
		// is none; null skips the step-drop check for every column.
		Map<String, Object> before = getEntityBefore(station_id, RealTimeAnalysisAsmData.sdf.format(cal.getTime()), db);

		// One row per configured item of this station; each row supplies element_code, valid and
		// the thresholds read by elementCodeAnalysis.
		List<Map<String, Object>> configs = getStationConfig(station_id, db);

		// 记录分析状态，默认台站配置分析无异常
		String[] column_status = new String[element_code.length];
		Arrays.fill(column_status, "1");
		// 分析各要素
		for (int m = 0; m < element_code.length; m++) {
			String elementCode = element_code[m];
			log.debug("分析列" + elementCode);
			// 配置
			Map<String, Object> sc = null;
			// Takes the first config row whose element_code matches; a column with no row gets
			// "5".
			for (Map<String, Object> c : configs) {
				if (c.get("element_code").equals(elementCode)) {
					sc = c;
					break;
				}
			}
			if (sc != null) {

				log.debug("存在列" + element_code[m] + "配置");
				// 有效标记(是否有效)
				int valid = Integer.valueOf(sc.get("valid").toString());
				// Only valid == 1 enables the checks. Any other value marks the column "5", which
				// dataStausAnalyse ignores, so a disabled column never affects the overall status.
				if (valid == 1) {
					column_status[m] = elementCodeAnalysis(soil, elementCode, sc, station_id, db, observe_time);
					// The step check runs only when a previous record exists and the column is not
					// missing. Missing means the value contains "/", so elementCodeStepCheck can
					// always parse the current value. A drop found there replaces whatever code
					// the column had, so "3", "4" or "41" can become "24".
					if (before != null) {
						// 与前一时次比较是否突降
						if (column_status[m] != "2") {
							column_status[m] = elementCodeStepCheck(soil, before, elementCode, station_id,
									column_status[m]);
						}
					}
				} else {
					// 配置无效--5
					column_status[m] = "5";
				}

			} else {
				// 无配置--5
				column_status[m] = "5";
			}
		}

		// 判断台站数据状态
		data_status = dataStausAnalyse(column_status);

		String internalCheckAlarm = "";
		// The cross-depth check is skipped when any column is missing. Otherwise it can raise the
		// status to "3" even when every column was "1".
		if (data_status != "2") {
			Map<String, String> ic = internalCheck(soil, data_status, configs);
			data_status = ic.get("data_status");
			internalCheckAlarm = ic.get("alarm");
		}
		
		// 将分析的结果存入到状态表中
		insertSoilWaterDataStatus(Long.valueOf(soil.get("asm_business_data_id").toString()), column_status, station_id, observe_time, data_status, db);

		// The status row is written for every record before this point, but warnings are written
		// only when the overall status is not "1". Each list collects codes with a trailing comma,
		// such as "avg_10cm_volume,avg_20cm_volume,", which insertWarnning strips. Columns coded
		// "1" or "5" go into no list.
		if (!data_status.equals("1")) {
			
			String lackWarningList ="";
			String rateWarningList="";
			String noChangeWarningList="";
			String overLimitWarningList="";
			String stepCheckList = "";
			for (int x = 0; x < column_status.length; x++) {
				if (column_status[x].equals("2")) {
					lackWarningList += element_code[x] + ",";
				} else if (column_status[x].equals("41")) {
					rateWarningList += element_code[x] + ",";
				} else if (column_status[x].equals("4")) {
					noChangeWarningList += element_code[x] + ",";
				} else if (column_status[x].equals("3")) {
					overLimitWarningList += element_code[x] + ",";
				} else if (column_status[x].equals("24")) {
					stepCheckList += element_code[x] + ",";
				}
			}
			// A bad observe_time only prints the parse error, and no warnings are written for this
			// record.
			try {
				insertWarnning(station_id, observe_time, soil, lackWarningList,
						rateWarningList, noChangeWarningList, overLimitWarningList, internalCheckAlarm, stepCheckList,db);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// The result is always 1, 2, 3 or 4, since those are the only codes dataStausAnalyse and
		// internalCheck produce.
		return Integer.valueOf(data_status);
	}

	/**
	 * Inserts one status row keyed by asm_business_data_id, holding the 80 column codes in
	 * element_code order.
	 */
	private void insertSoilWaterDataStatus(long asm_business_data_id, String[] column_status, long station_id,String observe_time, String data_status, Db db) {
		log.debug("更新土壤水分数据状态表");
		System.out.println(column_status.length);
		System.out.println(element_code.length);
		String[] status = new String[column_status.length];
		for (int i = 0; i < column_status.length; i++) {		
			if(column_status[i]=="3"){
				status[i]="4";
			}else{
				status[i]=column_status[i];
			}
		}
		
		StringBuffer sql = new StringBuffer();
		sql.append("INSERT INTO oms_asm_business_data_status(asm_business_data_id,");
		sql.append("avg_10cm_volume, avg_10cm_humidity, avg_10cm_weight, avg_10cm_valid,");
		sql.append("avg_20cm_volume, avg_20cm_humidity, avg_20cm_weight, avg_20cm_valid,");
		sql.append("avg_30cm_volume, avg_30cm_humidity, avg_30cm_weight, avg_30cm_valid,");
		sql.append("avg_40cm_volume, avg_40cm_humidity, avg_40cm_weight, avg_40cm_valid,");
		sql.append("avg_50cm_volume, avg_50cm_humidity, avg_50cm_weight, avg_50cm_valid,");
		sql.append("avg_60cm_volume, avg_60cm_humidity, avg_60cm_weight, avg_60cm_valid,");
		sql.append("avg_70cm_volume, avg_70cm_humidity, avg_70cm_weight, avg_70cm_valid,");
		sql.append("avg_80cm_volume, avg_80cm_humidity, avg_80cm_weight, avg_80cm_valid,");
		sql.append("avg_90cm_volume, avg_90cm_humidity, avg_90cm_weight, avg_90cm_valid,");
		sql.append("avg_100cm_volume, avg_100cm_humidity, avg_100cm_weight, avg_100cm_valid,");
		sql.append("avg_110cm_volume, avg_110cm_humidity, avg_110cm_weight, avg_110cm_valid,");
		sql.append("avg_120cm_volume, avg_120cm_humidity, avg_120cm_weight, avg_120cm_valid,");
		sql.append("avg_130cm_volume, avg_130cm_humidity, avg_130cm_weight, avg_130cm_valid,");
		sql.append("avg_140cm_volume, avg_140cm_humidity, avg_140cm_weight, avg_140cm_valid,");
		sql.append("avg_150cm_volume, avg_150cm_humidity, avg_150cm_weight, avg_150cm_valid,");
		sql.append("avg_160cm_volume, avg_160cm_humidity, avg_160cm_weight, avg_160cm_valid,");
		sql.append("avg_170cm_volume, avg_170cm_humidity, avg_170cm_weight, avg_170cm_valid,");
		sql.append("avg_180cm_volume, avg_180cm_humidity, avg_180cm_weight, avg_180cm_valid,");
		sql.append("avg_190cm_volume, avg_190cm_humidity, avg_190cm_weight, avg_190cm_valid,");
		sql.append("avg_200cm_volume, avg_200cm_humidity, avg_200cm_weight, avg_200cm_valid) ");
		sql.append("VALUES(" + asm_business_data_id + ",");
		
		
		// Codes are joined without quotes, so each one is written as a numeric literal, for
		// example VALUES(123,1,1,5,...).
		sql.append(StringUtils.join(column_status, ","));
		sql.append(")");
		
		// A failed insert is only logged, and dataStatusAnaly goes on to the warning step either
		// way.
		boolean rows = db.update(sql.toString());

		if (rows) {
			log.debug("土壤水分数据状态表更新成功");
		} else {
			log.debug("土壤水分数据状态表更新失败");
		}
	}


	/**
	 * Looks for identical readings across all configured depths. Only the presence of a config row
	 * is checked, not its valid flag. Readings are compared as raw text, so "20" and "20.0" count
	 * as different values.
	 */
	private Map<String, String> internalCheck(Map<String, Object> soilDao, String data_status,
			List<Map<String, Object>> configs) {
		Map<String, String> mp =new HashMap<>();
		String alarm = "";
		Set<String> humidity = new HashSet<>();
		Set<String> volume = new HashSet<>();
		for (int m = 0; m < element_code.length; m++) {

			String elementCode = element_code[m];
			if(elementCode.contains("humidity")){
				
				// 配置
				
				Map<String, Object> sc = null;
				for (Map<String, Object> c : configs) {
					if (elementCode.equals(c.get("element_code"))) {
						sc = c;
					}
				}
				if (sc != null) {
					
					String valueStr = soilDao.get(elementCode).toString();
					humidity.add(valueStr);
				}
			}else if(element_code[m].contains("volume")){
				// 配置
				Map<String, Object> sc = null;
				for (Map<String, Object> c : configs) {
					if (elementCode.equals(c.get("element_code"))) {
						sc = c;
					}
				}
				if (sc != null) {
					
					String valueStr = soilDao.get(elementCode).toString();
					volume.add(valueStr);
				}
			}
		}
		
		boolean hum =false;
		// Exactly one distinct text among the configured humidity columns flags the record, but
		// only when that value is below 100. For example, every depth reading 35.2 is flagged,
		// while every depth reading 100 is not. An empty set, meaning no humidity config, flags
		// nothing.
		if(humidity.size()==1){
			if(Double.valueOf(humidity.iterator().next())<100){
				hum =true;
				alarm +="土壤相对湿度小于100%，各层的观测值相同;";
			}
		}
		boolean vol =false;
		// Volume readings are flagged whenever all of them share a single value, with no upper
		// bound applied.
		if(volume.size()==1){
			vol =true;
			alarm +="体积含水量，各层的观测值相同;";
		}
		// Either flag sets the record to "3"; otherwise the incoming status is returned unchanged.
		// The alarm text is returned with it and is empty when nothing was flagged.
		if(hum|| vol ){
			data_status = "3";
		}
		mp.put("data_status", data_status);
		mp.put("alarm", alarm);
		return mp;
	}
	


	/**
	 * Only humidity columns are checked, because getEntityBefore selects nothing but the 20
	 * humidity columns, so before holds no volume or weight values. A drop of 20% or more against
	 * the previous record flags "24". For example, 30 then 24 gives (30-24)/30 = 0.2, which is
	 * flagged. A rise is never flagged, and a zero on either side is skipped to avoid dividing by
	 * zero. A previous value that is missing ("///") or empty is not compared.
	 */
	private String elementCodeStepCheck(Map<String, Object> soil, Map<String, Object> before, String elementCode,
			Long station_id, String columnStatus) {
		// Volume and weight codes fall through and return columnStatus unchanged.
		if (elementCode.contains("humidity")){// 湿度
			Double soilnow = Double.valueOf(soil.get(elementCode).toString());
			// String.valueOf turns a missing key or a null value into the text "null", which
			// isNumber rejects, so those cases also leave soilBefore null.
			Double soilBefore = NumberUtils.isNumber(String.valueOf(before.get(elementCode)))
					? Double.valueOf(before.get(elementCode).toString()) : null;
			if (soil != null && soilBefore != null && (soilnow != 0) && (soilBefore != 0)) {
				if ((soilBefore - soilnow) / soilBefore >= 0.2) {
					columnStatus = "24";
				}
			}	
		}
		return columnStatus;
	}


	/**
	 * Reduces the column codes to one record code, with priority "2" over "3" over "4" over "1".
	 * Any "2" ends the scan at once; "3" and "24" both give "3"; "4" and "41" give "4" unless "3"
	 * was already seen; "1" and "5" change nothing. Example: 1, 41, 24, 4 steps through 1, 4, 3, 3
	 * and returns "3", while 3, 2 returns "2".
	 */
	public String dataStausAnalyse(String[] column_status) {
		String status = "1";
		for (int i = 0; i < column_status.length; i++) {
			// 缺测
			if (column_status[i].equals("2")) {
				status = "2";
				break;
			}
			// 超限或突降--可疑
			if (column_status[i].equals("3")
					|| column_status[i].equals("24")) {
				status = "3";
			} else {
				// 无变化或变化比例过大
				if (column_status[i].equals("4")
						|| column_status[i].equals("41")) {
					if (!status.equals("3"))
						status = "4";
				}
			}
		}
		return status;
	}

	/*
	 * 描述	单个要素列分析
	 *
	 * @param soil
	 * @param elementCode
	 * @param sc
	 * @param station_id
	 * @param db
	 * @param observe_time
	 * @return 列分析状态
	 */
	public String elementCodeAnalysis(Map<String, Object> soil, String elementCode, Map<String, Object> sc,
			Long station_id, Db db, String observe_time) {
		// 列分析状态
		String columnStatus = "1";

		// 列时间变化比例状态
		String timeRateStatus = "1";
		// 列无变化状态
		String timeNochangeStatus = "1";

		// 列值
		double value = 0;
		// 分析系统配置
		Map<String, Long> config = getSystemConfig(db, "'asm.analyze.extremum'", "'asm.analyze.history'");
		// 是否规则分析
		int extremum = config.get("asm.analyze.extremum").intValue();
		// Both switches are read from system_config on every call, so once per valid column.
		// extremum == 1 enables the range check, and history == 1 enables both history checks.
		int history = config.get("asm.analyze.history").intValue();

		// 列值
		String valueStr = soil.get(elementCode).toString();
		log.debug("列值=" + valueStr);
		// Any "/" in the text, such as "///", marks the column missing and skips every other
		// check.
		if (valueStr.contains("/")) {
			// 缺测
			columnStatus = "2";
		}
		log.debug("缺测状态=" + columnStatus);

		if (columnStatus == "1") {
			value = Double.parseDouble(valueStr);

			boolean overLimit = false;
			if (extremum == 1) {
				// 分析是否超限
				overLimit = isOverLimit(value, Double.valueOf(sc.get("min_value").toString()),
						Double.valueOf(sc.get("max_value").toString()));
			}
			if (overLimit) {
				// 超限
				log.debug("超限");
				columnStatus = "3";
			} else {
				// The change-rate check runs first, and the no-change check runs only when the
				// rate check passes, so a column gets at most one of "41" and "4". An out-of-range
				// column gets neither.
				if (history == 1) {
					// 分析历史完整性--时间变化比例
					timeRateStatus = timeRateAnalyse(station_id, observe_time, elementCode, value,
							Double.valueOf(sc.get("time_window").toString()),
							Double.valueOf(sc.get("max_time_alter_rate").toString()),
							Double.valueOf(sc.get("max_time_alter_value").toString()), db);

					log.debug("时间一致性疑误--变化比例分析状态" + timeRateStatus);
					if (timeRateStatus == "4") {
						columnStatus = "41";
					} else {
						// 分析历史完整性--无变化
						timeNochangeStatus = timeNoChangeAnalyse(station_id, observe_time, elementCode, value,
								Double.valueOf(sc.get("max_no_change_duration").toString()), db);
						if (timeNochangeStatus == "4") {
							columnStatus = "4";
						}
					}
				}
			}
		}

		return columnStatus;
	}

	/**
	 *
	 * 描述	无变化分析
	 *
	 * @param station_id
	 * @param observe_time
	 * @param element_code
	 * @param element_value
	 * @param max_no_change_duration
	 * @param db
	 * @return 列状态
	 */
	private String timeNoChangeAnalyse(Long station_id, String observe_time, String element_code, double element_value,
			double max_no_change_duration, Db db) {
		// Flags "4" when the current value equals every usable value stored in the preceding
		// max_no_change_duration hours and there are at least that many usable values. Example
		// with duration 6: six earlier values of 20.5 and a current 20.5 give "4", while only five
		// earlier values, or one of them 20.4, give "1". A duration of 0 turns the check off.
		log.debug("时间一致性疑误--无变化分析");

		if (max_no_change_duration == 0) {
			// 系统无时间配置内无变化分析
			return "1";
		}
		String column_status = "4";

		List<Double> valueList = new ArrayList<>();
		Object obj = null;

		List<Map<String, Object>> list = getValues(element_code, station_id, observe_time, max_no_change_duration, db);
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				obj = list.get(i).get(element_code);
				double x = 0;
				// Null values, values stored as the text "null", and missing ("///") values are
				// left out of the comparison.
				if (obj != null && !"null".equals(obj) && !obj.toString().contains("/")) {
					x = Double.valueOf(obj.toString());
					valueList.add(Double.valueOf(x));
				}
			}
		}

		int size = valueList.size();
		// The count of values is compared with the duration in hours, so a history with fewer
		// usable values than hours is never flagged.
		if (size >= max_no_change_duration) {
			for (int j = 0; j < size; j++) {
				// The Double is unboxed, so this compares exact numeric values, not object
				// identity.
				if (valueList.get(j) != element_value) {
					column_status = "1";
					return column_status;
				}
			}
		} else {
			column_status = "1";
		}
		return column_status;
	}

	/**
	 *
	 * 描述	获取要素表列历史值
	 *
	 * @param element_code
	 * @param station_id
	 * @param observe_time
	 * @param max_no_change_duration
	 * @param db
	 * @return
	 */
	public List<Map<String, Object>> getValues(String element_code, Long station_id, String observe_time,
			double max_no_change_duration, Db db) {
		// Selects one column for the station over the window from observe_time minus the given
		// hours up to observe_time, excluding observe_time itself. The double is written as text,
		// so 6 appears as -6.0 in DATEADD.
		StringBuffer sql = new StringBuffer();

		String observeTimeLiteral = escapeLiteral(observe_time);
		sql.append("SELECT " + element_code);
		sql.append(" FROM oms_asm_business_data ");
		sql.append(" WHERE station_id = " + station_id);
		sql.append(" AND observe_time < '" + observeTimeLiteral + "'");
		sql.append(" AND observe_time >= DATEADD(HOUR, -" + max_no_change_duration + ", '" + observeTimeLiteral + "');");
		return db.select(sql.toString());
	}

	/**
	 * Doubles each single quote so the value stays inside one quoted SQL literal; for example, a'b
	 * becomes a''b, and a null value becomes the text null.
	 */
	private static String escapeLiteral(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 *
	 * 描述	读取系统配置信息
	 *
	 * @param db
	 * @param keys 带引号的配置编码
	 * @return 配置编码与配置值
	 */
	private Map<String, Long> getSystemConfig(Db db, String... keys) {
		// Each key must already carry its single quotes, for example "'asm.analyze.history'",
		// since the keys are joined into the IN list as given. A key with no row is simply absent
		// from the map, and config_value must parse as a long.
		StringBuffer sql = new StringBuffer("SELECT config_code,config_value from system_config WHERE config_code in ( ");
		sql.append(StringUtils.join(keys, ","));
		sql.append(")");
		List<Map<String, Object>> result = db.select(sql.toString());
		Map<String, Long> coverData = new HashMap<>();
		for (Map<String, Object> r : result) {
			coverData.put(String.valueOf(r.get("config_code")), Long.valueOf(String.valueOf(r.get("config_value"))));
		}
		return coverData;
	}

	/**
	 *
	 * 描述	查询前一次时间的记录
	 *
	 * @param station_id
	 * @param observe_time
	 * @param db
	 * @return
	 */
	private Map<String, Object> getEntityBefore(Long station_id, String observe_time, Db db) {
		Map<String, Object> data=null;
		StringBuffer sql = new StringBuffer();

		// Builds the column names avg_10cm_humidity through avg_200cm_humidity: i=1 gives
		// avg_10cm_humidity and i=20 gives avg_200cm_humidity. Only these 20 columns are read, so
		// the returned map holds humidity values only.
		sql.append("SELECT ");
		for (int i = 1; i <= 20; i++) {
			sql.append("avg_" + i + "0cm_humidity");
			if (i != 20) {
				sql.append(",");
			}
		}
		sql.append(" FROM oms_asm_business_data");
		sql.append(" WHERE station_id = " + station_id);
		// Matches only the record exactly one hour earlier; a record at any other offset is not
		// found, and null is returned.
		sql.append(" AND observe_time = DATEADD(HOUR, -1, '" + escapeLiteral(observe_time) + "')");
		List<Map<String, Object>> result = db.select(sql.toString());
		if(!result.isEmpty()){
			data=result.get(0);
		}
		return data;
	}

	/**
	 *
	 * 描述	查询台站各要素配置
	 *
	 * @param station_id
	 * @param db
	 * @return data
	 */
	private List<Map<String, Object>> getStationConfig(Long station_id, Db db) {
		// The join adds element_code from the item definition to each config row. sc.* supplies
		// valid, min_value, max_value, time_window, max_time_alter_rate, max_time_alter_value and
		// max_no_change_duration, which are read elsewhere in this class.
		String sql = "SELECT scd.element_code ,sc.* from sta_config sc INNER JOIN sta_config_item_def scd "
				+ " ON sc.station_cfg_item = scd.station_cfg_item "
				+ " where sc.station_id =" + station_id;
		
		List<Map<String, Object>> data = db.select(sql);
		return data;
	}

	/**
	 *
	 * 描述	判读是否超限
	 *
	 * @param value
	 * @param minValue
	 * @param maxValue
	 * @return true：超限
	 */
	private boolean isOverLimit(double value, double minValue, double maxValue) {
		// Limits apply only when min < max, so equal or reversed limits disable the check. The
		// lower bound itself counts as out of range but the upper bound does not: with limits 0
		// and 100, the values 0 and 100.1 are flagged and 100 is not.
		if (minValue < maxValue) {
			if ((value <= minValue) || (value > maxValue)) {
				return true;
			}
		}
		return false;
	}

	/**
	 *
	 * 描述	变化比例
	 *
	 * @param station_id
	 * @param observe_time
	 * @param element_code
	 * @param element_value
	 * @param time_window
	 * @param max_time_alter_rate
	 * @param max_time_alter_value
	 * @param db
	 * @return
	 */
	public String timeRateAnalyse(long station_id, String observe_time, String element_code, double element_value,
			double time_window, double max_time_alter_rate, double max_time_alter_value, Db db) {
		// Compares the value with the column's average over the preceding time_window hours. An
		// absolute change above max_time_alter_value flags "4"; failing that, a change above
		// max_time_alter_rate percent of the average also flags "4". Example: average 25, value
		// 30, limits 10 and 15 give a change of 5, which is within 10, but 5/25*100 = 20 exceeds
		// 15, so the result is "4".
		log.debug("时间一致性疑误--变化比例分析");
		String data_status = "1";

		double avg = 0;

		try {
			List<Map<String, Object>> list = getAvg(element_code, station_id, observe_time, time_window, db);
			if (list.size() > 0) {
				Object obj = list.get(0).get("avg");
				// AVG yields null when the window holds no usable rows, which leaves the status
				// "1".
				if (obj != null) {
					avg = Double.valueOf(obj.toString());

					double dta = Math.abs(element_value - avg);

					if (dta > max_time_alter_value) {
						log.debug("数据变化值过大");
						// 数据变化过大
						data_status = "4";
					} else {
						// A zero average skips the percentage test, which would otherwise divide
						// by zero.
						if ((avg != 0) && (dta / avg * 100 > max_time_alter_rate)) {
							log.debug("数据变化比例超过最大");
							// 未超过变化值,超过变化比例--可疑
							data_status = "4";
						}
					}

				} else {
					data_status = "1";
				}
			}
		} catch (Exception e) {
			// Any failure, including a query error, is logged and leaves "1", so the column is
			// treated as normal.
			log.error("土壤水分时间变化过大分析错误" + e.getMessage());
		}

		return data_status;
	}

	/**
	 *
	 * 描述	获取要素表列历史均值
	 *
	 * @param element_code
	 * @param station_id
	 * @param observe_time
	 * @param time_window
	 * @param db
	 * @return
	 */
	private List<Map<String, Object>> getAvg(String element_code, long station_id, String observe_time,
			double time_window, Db db) {
		StringBuffer sql = new StringBuffer();
		String observeTimeLiteral = escapeLiteral(observe_time);
		// Values containing "/" are excluded before averaging, and the text column is cast to
		// float. The window matches getValues: the preceding time_window hours, excluding
		// observe_time itself.
		sql.append("SELECT AVG(cast(" + element_code + " as float)) AS avg");
		sql.append(" FROM oms_asm_business_data ");
		sql.append(" WHERE station_id = " + station_id);
		sql.append(" AND observe_time < '" + observeTimeLiteral + "'");
		sql.append(" AND observe_time >= DATEADD(HOUR, -" + time_window + ", '" + observeTimeLiteral + "')");
		sql.append(" AND " + element_code + " not like '%/%'");
		return db.select(sql.toString());
	}

	/**
	 *
	 * 描述	插入告警
	 *
	 * @param station_id
	 * @param observe_times
	 * @param soil
	 * @param lackWarningList
	 * @param rateWarningList
	 * @param noChangeWarningList
	 * @param overLimitWarningList
	 * @param internalCheckAlarm
	 * @param stepCheckList
	 * @param db
	 * @throws ParseException
	 */
	public void insertWarnning(long station_id, String observe_times, Map<String, Object> soil, String lackWarningList,
			String rateWarningList, String noChangeWarningList, String overLimitWarningList, String internalCheckAlarm, String stepCheckList,
			Db db) throws ParseException {
		// Each non-empty list yields one warning row of its own type. Rate and no-change warnings
		// are skipped while an open warning of the same type, with status 1 or 3, exists for the
		// station within maxNoChangeDuration hours. Missing, over-limit, consistency and step-drop
		// warnings are written every time.
		Long maxAlarmLevel = null;
		Date observe_time = sdf.parse(observe_times);
		// The station-wide window is the largest max_no_change_duration of any config row. It sets
		// both the duplicate-check window and the time range of the stored data query.
		double maxNoChangeDuration = maxNoChangeDuration(station_id, db);

		if (lackWarningList != "") {
			Map<String, Object> values = new HashMap<>();
			values.put("business_time", observe_times);
			values.put("station_type", StationType.ASM_STATION);
			values.put("station_id", station_id);
			values.put("alarm_type", AlarmType.DATA_WARN_VALUE_LACK);// 缺测告警
			Long alarmLevel = AlarmLevel.getLevel(StationType.ASM_STATION, AlarmType.DATA_WARN_VALUE_LACK, db);
			values.put("alarm_level", alarmLevel);
			maxAlarmLevel = AlarmLevel.getHigherLevel(maxAlarmLevel, alarmLevel);
			values.put("warning_status", 1);
			// Drops the trailing comma left by dataStatusAnaly, so
			// "avg_10cm_volume,avg_20cm_volume," becomes "avg_10cm_volume,avg_20cm_volume".
			// generalSQL needs plain column names, and reasonListCN then maps the codes to display
			// names.
			lackWarningList = lackWarningList.substring(0, lackWarningList.length() - 1);

			String sql = generalSQL(station_id, observe_time, lackWarningList, AlarmType.DATA_WARN_VALUE_LACK,
					maxNoChangeDuration);
			values.put("data_sql", sql);
			lackWarningList = reasonListCN(lackWarningList, db);// 编码改为对应的中文意思
			Map<String, Object> station = getStation(station_id, db);
			// Template arguments are passed in this order: district names, station name and
			// number, formatted time, column names and station phone.
			String lack_warning_reason = PlaceHolder.replace(
					getAlarmModel(AlarmType.DATA_WARN_VALUE_LACK, db),
					new StringBuilder().append(station.get("city_code1")).append(station.get("town_code1")).toString(),
					new StringBuilder("自动土壤水分站:").append(station.get("sta_name")).append(":").append(station.get("sta_num")).toString(),
					sdf.format(observe_time), lackWarningList, station.get("phone"));
			values.put("warning_reason", lack_warning_reason);

			boolean success = addWarning(values, db);
			if (success) {
				log.info("土壤站产生缺测告警成功。。。");
			} else {
				log.info("土壤站产生告警失败。。。");
			}
		}

		if (rateWarningList != "") {
			Map<String, Object> values = new HashMap<>();
			values.put("business_time", observe_times);
			values.put("alarm_type", AlarmType.DATA_WARN_TIME_CHANGE_EXCEED);

			values.put("station_id", station_id);
			// This counts open warnings of the change-exceed type, not the no-change type.
			int countOfNoChangeWarn = getwarnCountByAlarmType(station_id, observe_time, maxNoChangeDuration,
					AlarmType.DATA_WARN_TIME_CHANGE_EXCEED, db);

			if (countOfNoChangeWarn == 0) {
				Long alarmLevel = AlarmLevel.getLevel(StationType.ASM_STATION, AlarmType.DATA_WARN_TIME_CHANGE_EXCEED, db);
				values.put("alarm_level", alarmLevel);
				maxAlarmLevel = AlarmLevel.getHigherLevel(maxAlarmLevel, alarmLevel);
				values.put("warning_status", 1);
				rateWarningList = rateWarningList.substring(0, rateWarningList.length() - 1);
				String sql = generalSQL(station_id, observe_time, rateWarningList,
						AlarmType.DATA_WARN_TIME_CHANGE_EXCEED, maxNoChangeDuration);
				rateWarningList = reasonListCN(rateWarningList, db);// 编码改为对应的中文意思
				Map<String, Object> station = getStation(station_id, db);
				String rate_warning_reason = PlaceHolder.replace(
						getAlarmModel(AlarmType.DATA_WARN_TIME_CHANGE_EXCEED, db), new StringBuilder()
								.append(station.get("city_code1")).append(station.get("town_code1")).toString(),
						new StringBuilder("自动土壤水分站:").append(station.get("sta_name")).append(":").append(station.get("sta_num")).toString(),
						sdf.format(observe_time), rateWarningList, station.get("phone"));
				values.put("warning_reason", rate_warning_reason);
				values.put("station_type", StationType.ASM_STATION);
				values.put("data_sql", sql);
				boolean success = addWarning(values, db);
				if (success) {
					log.info("土壤站产生变化过大告警成功。。。");
				} else {
					log.info("土壤站产生变化过大告警失败。。。");
				}
			}
		}

		if (noChangeWarningList != "") {
			Map<String, Object> values = new HashMap<>();
			values.put("business_time", observe_times);
			values.put("alarm_type", AlarmType.DATA_WARN_TIME_NO_CHANGE);
			values.put("station_id", station_id);
			int countOfNoChangeWarn = getwarnCountByAlarmType(station_id, observe_time, maxNoChangeDuration,
					AlarmType.DATA_WARN_TIME_NO_CHANGE, db);
			if (countOfNoChangeWarn == 0) {
				values.put("station_type", StationType.ASM_STATION);
				Long alarmLevel = AlarmLevel.getLevel(StationType.ASM_STATION, AlarmType.DATA_WARN_TIME_NO_CHANGE, db);
				values.put("alarm_level", alarmLevel);
				maxAlarmLevel = AlarmLevel.getHigherLevel(maxAlarmLevel, alarmLevel);
				values.put("warning_status", 1);
				noChangeWarningList = noChangeWarningList.substring(0, noChangeWarningList.length() - 1);

				String sql = generalSQL(station_id, observe_time, noChangeWarningList,
						AlarmType.DATA_WARN_TIME_NO_CHANGE, maxNoChangeDuration);
				noChangeWarningList = reasonListCN(noChangeWarningList, db);
				// The no-change template also receives maxNoChangeDuration, placed before the
				// phone number.
				Map<String, Object> station = getStation(station_id, db);
				// 无变化告警原因语句
				String noChange_warning_reason = PlaceHolder.replace(
						getAlarmModel(AlarmType.DATA_WARN_TIME_NO_CHANGE, db), new StringBuilder()
								.append(station.get("city_code1")).append(station.get("town_code1")).toString(),
						new StringBuilder("自动土壤水分站:").append(station.get("sta_name")).append(":").append(station.get("sta_num")).toString(),
						sdf.format(observe_time), noChangeWarningList, maxNoChangeDuration, station.get("phone"));
				values.put("warning_reason", noChange_warning_reason);
				values.put("data_sql", sql);
				boolean success = addWarning(values, db);
				if (success) {
					log.info("土壤站产生无变化告警成功。。。");
				} else {
					log.info("土壤站产生无变化告警失败。。。");
				}
			}
		}

		if (overLimitWarningList != "") {
			Map<String, Object> values = new HashMap<>();
			values.put("business_time", observe_times);
			values.put("alarm_type", AlarmType.DATA_WARN_EXTREME_EXCEED);
			values.put("station_id", station_id);
			values.put("station_type", StationType.ASM_STATION);
			Long alarmLevel = AlarmLevel.getLevel(StationType.ASM_STATION, AlarmType.DATA_WARN_EXTREME_EXCEED, db);
			values.put("alarm_level", alarmLevel);
			maxAlarmLevel = AlarmLevel.getHigherLevel(maxAlarmLevel, alarmLevel);
			values.put("warning_status", 1);
			overLimitWarningList = overLimitWarningList.substring(0, overLimitWarningList.length() - 1);
			String sql = generalSQL(station_id, observe_time, overLimitWarningList,
					AlarmType.DATA_WARN_EXTREME_EXCEED, maxNoChangeDuration);
			// Collects the raw reading of each out-of-range column in brackets, such as
			// "[120.5][-3]", in the same order as the codes.
			String[] overElement = overLimitWarningList.split(",");
			String orginalValue = "";
			for (int index = 0; index < overElement.length; index++) {
				orginalValue += "[" + soil.get(overElement[index]) + "]";
			}
			overLimitWarningList = reasonListCN(overLimitWarningList, db);// 编码改为对应的中文意思
			// The over-limit template receives only the time, the column names and the raw
			// readings, with no station details.
			String overLimit_warning_reason = PlaceHolder.replace(
					getAlarmModel(AlarmType.DATA_WARN_EXTREME_EXCEED, db), sdf.format(observe_time),
					overLimitWarningList, orginalValue);
			values.put("warning_reason", overLimit_warning_reason);
			values.put("data_sql", sql);
			boolean success = addWarning(values, db);
			if (success) {
				log.info("土壤站产生超限告警成功。。。");
			} else {
				log.info("土壤站产生超限告警失败。。。");
			}
		}
		
		// internalCheckAlarm is empty unless internalCheck flagged identical depth readings. No
		// data_sql is put here, so addWarning stores an empty string.
		if (!internalCheckAlarm.isEmpty()) {
			Map<String, Object> values = new HashMap<>();
			values.put("business_time", observe_times);
			values.put("alarm_type", AlarmType.DATA_WARN_UNIFIED_ERROR);
			values.put("station_id", station_id);
			values.put("station_type", StationType.ASM_STATION);
			Long alarmLevel = AlarmLevel.getLevel(StationType.ASM_STATION, AlarmType.DATA_WARN_UNIFIED_ERROR,
					db);
			values.put("alarm_level", alarmLevel);
			maxAlarmLevel = AlarmLevel.getHigherLevel(maxAlarmLevel, alarmLevel);
			values.put("warning_status", 1);
			Map<String, Object> station = getStation(station_id, db);
			String internalCheck_warning_reason = PlaceHolder.replace(
					getAlarmModel(AlarmType.DATA_WARN_UNIFIED_ERROR, db),
					new StringBuilder().append(station.get("city_code1")).append(station.get("town_code1")).toString(),
					new StringBuilder("自动土壤水分站:").append(station.get("sta_name")).append(":").append(station.get("sta_num")).toString(),
					sdf.format(observe_time), internalCheckAlarm, station.get("phone"));
			values.put("warning_reason", internalCheck_warning_reason);
			boolean success = addWarning(values, db);
			if (success) {
				log.info("土壤站产生内部一致性告警成功。。。");
			} else {
				log.info("土壤站产生内部一致性告警失败。。。");
			}
		}
		
		// Step drops share the DATA_WARN_UNIFIED_ERROR type with the consistency warning. The
		// trailing comma is not stripped here, because split in reasonListCN drops the trailing
		// empty field.
		if (!stepCheckList.isEmpty()) {
			Map<String, Object> values = new HashMap<>();
			values.put("business_time", observe_times);
			values.put("alarm_type", AlarmType.DATA_WARN_UNIFIED_ERROR);
			values.put("station_id", station_id);
			values.put("station_type", StationType.ASM_STATION);
			Long alarmLevel = AlarmLevel.getLevel(StationType.ASM_STATION, AlarmType.DATA_WARN_UNIFIED_ERROR,
					db);
			values.put("alarm_level", alarmLevel);
			maxAlarmLevel = AlarmLevel.getHigherLevel(maxAlarmLevel, alarmLevel);
			values.put("warning_status", 1);
			Map<String, Object> station = getStation(station_id, db);
			String internalCheck_warning_reason = PlaceHolder.replace(
					getAlarmModel(AlarmType.DATA_WARN_UNIFIED_ERROR, db),
					new StringBuilder().append(station.get("city_code1")).append(station.get("town_code1")).toString(),
					new StringBuilder("自动土壤水分站:").append(station.get("sta_name")).append(":").append(station.get("sta_num")).toString(),
					sdf.format(observe_time), reasonListCN(stepCheckList, db)+"相对湿度观测值突降20%", station.get("phone"));
			values.put("warning_reason", internalCheck_warning_reason);
			boolean success = addWarning(values, db);
			if (success) {
				log.info("土壤站产生stepcheck告警成功。。。");
			} else {
				log.info("土壤站产生stepcheck告警失败。。。");
			}
		}
	}

	/**
	 * The default of 6 hours applies only when the query returns no row.
	 */
	public double maxNoChangeDuration(long stationId, Db db) {
		double maxNoCD = 6;
		String sql = "SELECT max(max_no_change_duration) mn FROM " + "sta_config where station_id = " + stationId + ";";
		List<Map<String, Object>> data = db.select(sql);
		if (data.size() > 0)
			maxNoCD = Double.valueOf(data.get(0).get("mn").toString());
		return maxNoCD;
	}

	/**
	 * Builds the SELECT that is stored in the warning's data_sql, showing the flagged columns with
	 * station name and number. Each column is wrapped so that stored text 'null' shows as '-'; for
	 * example, avg_10cm_volume becomes (case when avg_10cm_volume='null' then '-' else
	 * avg_10cm_volume end) as avg_10cm_volume.
	 */
	public String generalSQL(long stationId, Date observe_time, String reasonList, long alarmType,
			double maxNoChangeDuration) {
		StringBuffer sql = new StringBuffer();
		String[] reasonCol = reasonList.split(",");
		StringBuffer list = new StringBuffer();
		for (int i = 0; i < reasonCol.length; i++) {
			list.append("(case when " + reasonCol[i] + "='null' then '-' else " + reasonCol[i] + " end) as "
					+ reasonCol[i] + ",");
		}
		reasonList = list.substring(0, list.length() - 1);

		// No-change and change-exceed warnings cover the preceding maxNoChangeDuration hours up
		// to, but excluding, the observe time; other types select only the record at that time.
		// Timestamp.toString writes the time with fractional seconds, in the form yyyy-mm-dd
		// hh:mm:ss.f.
		if (alarmType == AlarmType.DATA_WARN_TIME_NO_CHANGE
				|| alarmType == AlarmType.DATA_WARN_TIME_CHANGE_EXCEED) {
			sql.append("select b.sta_name,b.sta_num,observe_time,b.pk_id,");
			sql.append(reasonList);
			sql.append(" from oms_asm_business_data a LEFT JOIN sta_basic_info b ON a.station_id = b.pk_id where a.station_id = ");
			sql.append(stationId).append(" and observe_time < '");
			sql.append(new Timestamp(observe_time.getTime()));
			sql.append("' and observe_time >=DATEADD(HOUR, ");
			sql.append(-maxNoChangeDuration).append(",'").append(new Timestamp(observe_time.getTime()) + "')");
		} else {
			sql.append("select b.sta_name,b.sta_num,observe_time,b.pk_id,");
			sql.append(reasonList);
			sql.append(" from oms_asm_business_data a LEFT JOIN sta_basic_info b ON a.station_id = b.pk_id where a.station_id = ");
			sql.append(stationId).append(" and observe_time = '");
			sql.append(new Timestamp(observe_time.getTime()) + "'");
		}
		log.debug("warnsql" + sql.toString());
		return sql.toString();
	}

	/**
	 * Quotes each code for an IN list, so a,b gives 'a','b', then joins the matching element_name
	 * values with commas. Names come back in query order rather than input order, and a code
	 * listed twice is matched only once.
	 */
	private String reasonListCN(String reasonList, Db db) {
		String[] element_code = reasonList.split(",");
		String element_codes = new String();

		for (int i = 0; i < element_code.length; i++) {
			element_codes += ",'" + element_code[i] + "'";
		}
		// substring(1) drops the leading comma added before the first code.
		element_codes = element_codes.substring(1);
		String element_names = new String();
		String sql_code = "select element_name from sta_config_item_def where element_code in(" + element_codes + ");";
		List<Map<String, Object>> list = db.select(sql_code);
		int size = list.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				Object obj = list.get(i).get("element_name");
				String name = obj.toString();
				element_names += "," + name;
			}
		}
		return element_names.substring(1);
	}

	/**
	 * Returns the station row with the city and town district names added as city_code1 and
	 * town_code1, which the warning templates use.
	 */
	private Map<String, Object> getStation(Long station_id, Db db) {
		String sql = "select *,(select disname from sys_district where disid = city_code) as city_code1 ,(select disname from sys_district where disid = town_code) as town_code1  from sta_basic_info  where pk_id ="
				+ station_id;
		List<Map<String, Object>> data = db.select(sql);
		if (data.isEmpty()) {
			log.error("查询站点信息异常：站点【" + station_id + "】");
		}
		return data.get(0);
	}

	/**
	 * Loads the text template for the alarm type, which PlaceHolder.replace fills in
	 * insertWarnning.
	 */
	private String getAlarmModel(Long alarmType, Db db) {
		String sql = "SELECT alarm_model FROM tdd_alarm_type WHERE alarm_type =" + alarmType;
		List<Map<String, Object>> data = db.select(sql);
		if (data.isEmpty()) {
			log.error("查询告警模板错误：告警类型【" + alarmType + "】");
		}
		return data.get(0).get("alarm_model").toString();
	}

	/**
	 * Column order and value order must stay aligned. warning_time, insert_time and update_time
	 * each take the current time when they are formatted. station_type is always written as '04'
	 * here, whatever values holds. business_time, warning_reason and data_sql have their single
	 * quotes doubled, and a missing data_sql becomes an empty string.
	 */
	private boolean addWarning(Map<String, Object> values, Db db) {
		StringBuffer sql = new StringBuffer();
		sql.append("insert into warning (warning_time,insert_time,business_time,station_type,station_id,");
		sql.append("alarm_type, alarm_level,update_time,warning_reason,warning_status,data_sql)");
		sql.append("values('");
		sql.append(sdf.format(new Date()) + "','");
		sql.append(sdf.format(new Date()) + "',");
		sql.append("'" + escapeLiteral(values.get("business_time")) + "',");
		sql.append("'04',");// 土壤水分站
		sql.append(values.get("station_id") + ",");// 站点ID
		sql.append(values.get("alarm_type") + ",");// 告警类型
		sql.append(values.get("alarm_level") + ",'");// 告警等级
		sql.append(sdf.format(new Date()) + "',");// 更新时间
		sql.append("'" + String.valueOf(values.get("warning_reason")).replace("'", "''") + "',");// 告警原因语句
		sql.append(values.get("warning_status") + ",'");// 告警状态(1:未处理;2:忽略3处理中;4处理完成)
		sql.append(StringUtils.defaultString((String) values.get("data_sql")).replaceAll("'", "''"));
		sql.append("')");
		log.info("土壤插入告警语句" + sql.toString());
		boolean success = db.update(sql.toString());
		return success;
	}

	/*
	 * 根据台站id和时间点查处不同告警类型的告警数量
	 */
	public int getwarnCountByAlarmType(long station_id, Date businessTime, double max_no_change_duration,
			long alarmType, Db db) {
		// Counts warnings of one type for the station whose business_time lies after businessTime
		// minus the hours and at or before businessTime, and whose status is 1 or 3. A null count
		// reads as 0.
		StringBuffer sql = new StringBuffer();
		sql.append("select count(*) as c from warning where station_id = ").append(station_id)
				.append(" and alarm_type = ");
		sql.append(alarmType).append(" and business_time <= '").append(RealTimeAnalysisAsmData.sdf.format(businessTime));
		sql.append("' and business_time >");

		sql.append("DATEADD(HOUR," + (-max_no_change_duration) + ",'" + RealTimeAnalysisAsmData.sdf.format(businessTime) + "')");
		sql.append(" and warning_status in( ").append(1).append(" ,")
				.append(3).append(");");
		List<Map<String, Object>> data = db.select(sql.toString());
		if (data.isEmpty()) {
			log.error("查询告警数量错误：告警类型【" + alarmType + "】");
		}
		Object obj =data.get(0).get("c");
		int count =0;
		if(obj!=null){
			count=Integer.valueOf(obj.toString());
		}
		return count;
	}

}
