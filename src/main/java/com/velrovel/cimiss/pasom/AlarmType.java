/*
 * Numeric alarm type codes, grouped by the comments into source, data, arrival, offline,
 * automatic-station, device and quality-check alarms, plus two message templates. The codes are
 * not contiguous, and one group's values can sit in several ranges, but every long code here is
 * distinct. As longs, they can be passed as the Long alarmType that AlarmLevel.getLevel matches in
 * sta_alarm_config.
 */
package com.velrovel.cimiss.pasom;

public class AlarmType {
    // 源告警
	public static final long SRC_WARN_TCP = 1;
	public static final long SRC_WARN_DB = 2;
	public static final long SRC_WARN_FTP = 3;
	public static final long SRC_WARN_WINSHR = 4;
	public static final long SRC_WARN_RADAR = 5;
	
	//资料告警
	public static final long DATA_WARN_ILLEGAL_OB_TIME = 15;
	/**
	 * The data alarms here run 15 to 19. The quality-check data alarms further down use 8 to 14,
	 * 53 to 75, 78 and 79.
	 */
	public static final long DATA_WARN_ILLEGAL_FORMAT = 16;
	public static final long DATA_WARN_UNKNOWN_STATION= 17;
	public static final long DATA_WARN_NO_CONFIG_DATA = 18;
	public static final long DATA_WARN_INTERFACE  = 19;
	
	//迟到告警
	public static final long ARRIVAL_WARN_AHEAD = 21;
	/**
	 * The arrival no-data codes are scattered: 23 to 29, 48 to 51, 76, 77 and 80 to 82. A new code
	 * must not reuse a value from any group.
	 */
	public static final long ARRIVAL_WARN_NO_DATA = 23;
	public static final long ARRIVAL_WARN_LACK = 24;
	public static final long ARRIVAL_WARN_LRADAR_NODATA = 25;
	public static final long ARRIVAL_WARN_SRADAR_NODATA = 28;
	public static final long ARRIVAL_WARN_SRADAR_PRODUCT_NODATA = 29;
	public static final long ARRIVAL_WARN_SRADAR_P_NODATA = 80;
	public static final long ARRIVAL_WARN_WIND_NODATA = 27;
	public static final long ARRIVAL_WARN_FLASH_NO_PROBE_DATA = 26;
	public static final long ARRIVAL_WARN_SOIL_NODATA = 50;
	public static final long ARRIVAL_WARN_AWS_NODATA = 51;
	public static final long ARRIVAL_WARN_NODATA_TOTAL = 48;
	public static final long ARRIVAL_WARN_NODATA_MANY = 49;
	public static final long ARRIVAL_WARN_ATCO_NODATA = 77;
	public static final long ARRIVAL_WARN_FLASH_NODATA = 82;
	public static final long ARRIVAL_WARN_GPS_NODATA = 81;
	public static final long ARRIVAL_WARN_WPRD_NODATA = 76;
	
	/**
	 * The delay codes 22 and 47 sit apart from the no-data codes above.
	 */
	public static final long ARRIVAL_WARN_DELAY = 22;
	public static final long ARRIVAL_WARN_TIMES_DELAY = 47;
	
	//离线告警
	public static final long OFFLINE_WARN_TOTAL = 31;
	/**
	 * Offline alarms use 31 and 32, and the automatic-station alarms that follow use 36 to 39.
	 */
	public static final long OFFLINE_WARN_STATION = 32;
	
	//自动站专有告警
	public static final long AUTO_WARN_POWER = 36;
	public static final long AUTO_WARN_GATHERER = 37;
	public static final long AUTO_WARN_SENSOR = 38;
	public static final long AUTO_WARN_NET = 39;
	
	/**
	 * Device-status alarms take values from 40 to 46, and 44 and 45 are not used here.
	 */
	public static final long SRADAR_WARN_PARAM_EXCEED = 40;
	public static final long FLASH_SELF_CHECK_FAIL = 43;
	public static final long LRADAR_WARN_STATUS = 46;
	public static final long SRADAR_WARN_STANDBY = 41;
	public static final long SRADAR_WARN_FILE = 42;
	/**
	 * This is a message string, not a code. Its brace-wrapped placeholders name fields such as the
	 * device alarm code, station name and observation time.
	 */
	public static final String SRADAR_WARN_FILE_MODEL_CANCLE = "[{设备告警代码}]:{站点名称} {观测时间} 解除报警, {中文告警信息}";
	
	public static final long ARRIVAL_REPORT_NO_RELATION = 52;
	/**
	 * Goes with code 52 above. Its first placeholder joins station type name, station name and
	 * station code with colons.
	 */
	public static final String ARRIVAL_REPORT_NO_RELATION_MODEL = "后台系统监控发现{站点类型名称:站点名称:站点编码}在{观测时间}到报表无对应数据";
	
	// 资料告警
	
    public static final long DATA_WARN_VALUE_LACK = 8;

    public static final long DATA_WARN_EXTREME_EXCEED = 9;

    public static final long DATA_WARN_TIME_NO_CHANGE = 10;

    public static final long DATA_WARN_TIME_CHANGE_EXCEED = 11;

    public static final long DATA_WARN_SPACE_NO_ZERO = 12;

    public static final long DATA_WARN_SPACE_CHANGE_EXCEED = 13;

    public static final long DATA_WARN_INNER_ACCORDANCE = 14;
    
    /**
     * From here on, most checks come in doubt, warn and error levels, for example regional extreme
     * 53, 54, 55. Time-varying has only doubt 56 and error 57.
     */
    public static final long DATA_WARN_REGEXTREME_DOUBT = 53;
    
    public static final long DATA_WARN_REGEXTREME_WARN = 54;
    
    public static final long DATA_WARN_REGEXTREME_ERROR = 55;
    
    public static final long DATA_WARN_TIMEVARYING_DOUBT = 56;
    
    public static final long DATA_WARN_TIMEVARYING_ERROR = 57;
    
    public static final long DATA_WARN_CONTINUITY_VALIDLACK = 58;
    
    public static final long DATA_WARN_CONTINUITY_WARN = 59;
    
    public static final long DATA_WARN_CONTINUITY_ERROR = 60;
    
    public static final long DATA_WARN_SPACECONSISTENCY_DOUBT = 61;
    
    public static final long DATA_WARN_SPACECONSISTENCY_WARN = 62;
    
    public static final long DATA_WARN_4DSPACECONSISTENCY_WARN = 63;
    
    public static final long DATA_WARN_COMPREHENSIVE_DOUBT = 64;
    
    public static final long DATA_WARN_COMPREHENSIVE_WARN = 65;
    
    public static final long DATA_WARN_COMPREHENSIVE_ERROR = 66;
    
    public static final long DATA_WARN_COMPREHENSIVE_RESULTNUM = 67;
    
    public static final long DATA_WARN_GROUNDTEMP_FLOORERROR = 68;
    
    public static final long DATA_WARN_REGLOAD_MONTHERROR = 69;
    
    public static final long DATA_WARN_REGLOAD_FILEERROR = 70;
    
    public static final long DATA_WARN_REGLOAD_PARAMERROR = 71;
    
    public static final long DATA_WARN_UNIFIED_DOUBT = 72;
    
    public static final long DATA_WARN_UNIFIED_WARN = 73;
    
    public static final long DATA_WARN_UNIFIED_ERROR = 74;
    
    public static final long DATA_WARN_UNIFIED_SYSERROR = 75;
    
    public static final long DATA_WARN_HOPPING_LEVELERROR = 78;
    
    public static final long DATA_WARN_HOPPING_ERROR = 79;
    
}
