-- 平台数据库表结构（SQL Server 方言）。本机在 H2 替身上建库的命令见 README。
-- 以三段名引用的库（tj_source、tj_county、zyservers）在替身上各为一个 schema。
CREATE SCHEMA tj_source;
CREATE SCHEMA tj_county;
CREATE SCHEMA zyservers;

-- 站点
CREATE TABLE station (
	station_id bigint NOT NULL PRIMARY KEY,
	station_code varchar(20) NOT NULL,
	station_name nvarchar(50),
	station_type varchar(10) NOT NULL
);

-- 到报状态
CREATE TABLE raws_arrival_report (
	id bigint IDENTITY(1,1) PRIMARY KEY,
	station_id bigint NOT NULL,
	arrival_status int,
	arrival_report_type varchar(10),
	observe_time datetime NOT NULL,
	insert_time datetime,
	raws_timing_diagram int,
	update_count int
);

-- file/tianjin/Traffic{PRCPV,TM,WP1,WS}ReportParser：交通六小时预报，列名即文件首行（StationId..V24）加 FfileTime,FbeijingTime,FinsertTime,FfileName
-- 交通预报-降水量
CREATE TABLE [tj_source].[dbo].[tbl_paser_TrafficPRCPV] (
	StationId varchar(20),
	StationName nvarchar(50),
	RoadName nvarchar(50),
	Province nvarchar(20),
	Lon varchar(20),
	Lat varchar(20),
	V06 varchar(20),
	V12 varchar(20),
	V18 varchar(20),
	V24 varchar(20),
	FfileTime datetime,
	FbeijingTime datetime,
	FinsertTime datetime,
	FfileName varchar(200)
);
-- 交通预报-温度
CREATE TABLE [tj_source].[dbo].[tbl_paser_TrafficTM] (
	StationId varchar(20),
	StationName nvarchar(50),
	RoadName nvarchar(50),
	Province nvarchar(20),
	Lon varchar(20),
	Lat varchar(20),
	V06 varchar(20),
	V12 varchar(20),
	V18 varchar(20),
	V24 varchar(20),
	FfileTime datetime,
	FbeijingTime datetime,
	FinsertTime datetime,
	FfileName varchar(200)
);
-- 交通预报-天气现象
CREATE TABLE [tj_source].[dbo].[tbl_paser_TrafficWP1] (
	StationId varchar(20),
	StationName nvarchar(50),
	RoadName nvarchar(50),
	Province nvarchar(20),
	Lon varchar(20),
	Lat varchar(20),
	V06 varchar(20),
	V12 varchar(20),
	V18 varchar(20),
	V24 varchar(20),
	FfileTime datetime,
	FbeijingTime datetime,
	FinsertTime datetime,
	FfileName varchar(200)
);
-- 交通预报-风
CREATE TABLE [tj_source].[dbo].[tbl_paser_TrafficWS] (
	StationId varchar(20),
	StationName nvarchar(50),
	RoadName nvarchar(50),
	Province nvarchar(20),
	Lon varchar(20),
	Lat varchar(20),
	V06 varchar(20),
	V12 varchar(20),
	V18 varchar(20),
	V24 varchar(20),
	FfileTime datetime,
	FbeijingTime datetime,
	FinsertTime datetime,
	FfileName varchar(200)
);

-- CollectMain：采集任务（FOnOff = '1' 的行被调度，每 FInterval 秒一次；FProtocal 为 CIMISS、HTTP 或 DATABASE）
CREATE TABLE tbl_collect_task (
	FId bigint NOT NULL PRIMARY KEY,
	FTaskName varchar(100),
	FProtocal varchar(20),
	FInterval int,
	FAddress varchar(500),
	FNativeAddress varchar(500),
	FAuthName varchar(100),
	FAuthPass varchar(100),
	FRegExp varchar(200),
	FIsIteDir varchar(10),
	FOnOff varchar(10),
	FParserClass varchar(200),
	FConvert varchar(200),
	FTableName varchar(100),
	FUpdateTime varchar(50),
	FRemoteIp varchar(50),
	FTimeDir varchar(200),
	FCompareTime varchar(50)
);

-- file/tianjin: AQIReportParser, CityReportParser, NationReportParser, Tqyb1/2/3ReportParser, TqybRepairReportParser, SheQuParser
CREATE TABLE [tj_source].[dbo].[tbl_base_aqi_station] (
	fid int IDENTITY(1,1) PRIMARY KEY,
	stationCode varchar(20) NOT NULL,
	stationName nvarchar(50),
	lat decimal(10,4),
	lon decimal(10,4)
);
CREATE TABLE [tj_source].[dbo].[tbl_parse_aqi] (
	stationCode varchar(20), lat varchar(20), lon varchar(20), aqi varchar(20), aqiLevel nvarchar(20), pm2 varchar(20),
	pm10 varchar(20), co varchar(20), no2 varchar(20), o3 varchar(20), file1 nvarchar(50), so2 varchar(20),
	updateTime datetime, insertTime datetime
);
-- 城镇报站点：CityReportParser / NationReportParser 读主库的表，SheQuParser 读 tj_source 的表
CREATE TABLE tbl_base_Forecast_Station (
	Id int IDENTITY(1,1) PRIMARY KEY,
	stationCode varchar(20) NOT NULL,
	stationName nvarchar(50),
	isPlStation int,
	isTJStation int,
	lon decimal(10,4),
	lat decimal(10,4)
);
CREATE TABLE [tj_source].[dbo].[tbl_base_Forecast_Station] (
	Id int IDENTITY(1,1) PRIMARY KEY,
	stationCode varchar(20) NOT NULL,
	stationName nvarchar(50),
	isPlStation int,
	isTJStation int,
	lon decimal(10,4),
	lat decimal(10,4)
);
CREATE TABLE [tj_source].[dbo].[tbl_base_gis_stations] (
	stationCode varchar(20) NOT NULL,
	stationName nvarchar(50),
	stationType int,
	lon decimal(10,4),
	lat decimal(10,4)
);
CREATE TABLE tbl_parse_CityReportJxh (
	Ffiles1 varchar(20), Ffiles2 varchar(20), Ffiles3 varchar(20), Ffiles4 varchar(20), Ffiles5 varchar(20),
	Ffiles6 varchar(20), Ffiles7 varchar(20), Ffiles8 varchar(20), Ffiles9 varchar(20), Ffiles10 varchar(20),
	Ffiles11 varchar(20), Ftitle1 varchar(20), Ftitle2 varchar(20), Ftitle3 varchar(20), Ftitle4 varchar(20),
	Ftitle5 nvarchar(50), Ftitle6 varchar(20), Ftitle7 varchar(20), Ftitle8 varchar(20), FstationCode varchar(20),
	Flon varchar(20), Flat varchar(20), Fautitude varchar(20), Fstation5 varchar(20), Fstation6 varchar(20),
	FstationName nvarchar(50), Fhours varchar(20), Ftemperature varchar(20), FrelativeHumidity varchar(20),
	Fwind varchar(20), FwindSpeed varchar(20), FairPressure varchar(20), Frainfall varchar(20),
	FcloudAlways varchar(20), FlowCloud varchar(20), FweatherPhenomenon varchar(20), Fvisibility varchar(20),
	FhighestTemperature varchar(20), FminimumTemperature varchar(20), FmaximumRelativeHumidity varchar(20),
	FleastRelativeHumidity varchar(20), FtotalPrecipitation24 varchar(20), FtotalPrecipitation12 varchar(20),
	FtotalCloud12 varchar(20), FlowCloud12 varchar(20), FweatherPhenomenon12 varchar(20), Fwind12 varchar(20),
	FwindSpeed12 varchar(20),
	FworldTime datetime, FbeijingTime datetime, insertTime datetime, FfileName varchar(100)
);
CREATE TABLE tbl_parse_NationReportJxh (
	Ffiles1 varchar(20), Ffiles2 varchar(20), Ffiles3 varchar(20), Ffiles4 varchar(20), Ffiles5 varchar(20),
	Ffiles6 varchar(20), Ffiles7 varchar(20), Ffiles8 varchar(20), Ffiles9 varchar(20), Ffiles10 varchar(20),
	Ffiles11 varchar(20), Ftitle1 varchar(20), Ftitle2 varchar(20), Ftitle3 varchar(20), Ftitle4 varchar(20),
	Ftitle5 nvarchar(50), Ftitle6 varchar(20), Ftitle7 varchar(20), Ftitle8 varchar(20), FstationCode varchar(20),
	Flon varchar(20), Flat varchar(20), Fautitude varchar(20), Fstation5 varchar(20), Fstation6 varchar(20),
	FstationName nvarchar(50), Fhours varchar(20), Ftemperature varchar(20), FrelativeHumidity varchar(20),
	Fwind varchar(20), FwindSpeed varchar(20), FairPressure varchar(20), Frainfall varchar(20),
	FcloudAlways varchar(20), FlowCloud varchar(20), FweatherPhenomenon varchar(20), Fvisibility varchar(20),
	FhighestTemperature varchar(20), FminimumTemperature varchar(20), FmaximumRelativeHumidity varchar(20),
	FleastRelativeHumidity varchar(20), FtotalPrecipitation24 varchar(20), FtotalPrecipitation12 varchar(20),
	FtotalCloud12 varchar(20), FlowCloud12 varchar(20), FweatherPhenomenon12 varchar(20), Fwind12 varchar(20),
	FwindSpeed12 varchar(20),
	FworldTime datetime, FbeijingTime datetime, insertTime datetime, FfileName varchar(100)
);
CREATE TABLE [tj_source].[dbo].[tbl_parse_tqyb1] (
	fcity nvarchar(20), fdateDesc nvarchar(20), fweatherDesc nvarchar(50), frainPrec nvarchar(20), fwindDirec nvarchar(20),
	fwindPower nvarchar(50), fmaxTemp nvarchar(20), fminTemp nvarchar(20), fminRH nvarchar(20), fmaxRH nvarchar(20),
	fbeijingTime datetime, fupateTime datetime, ftimeFrame int, fwarningContent nvarchar(200), fybContent nvarchar(200),
	ftimeContent nvarchar(20)
);
CREATE TABLE [tj_source].[dbo].[tbl_parse_tqyb2] (
	fcity nvarchar(20), fdateDesc nvarchar(20), fweatherDesc nvarchar(50), frainPrec nvarchar(20), fwindDirec nvarchar(20),
	fwindPower nvarchar(50), fmaxTemp nvarchar(20), fminTemp nvarchar(20), fminRH nvarchar(20), fmaxRH nvarchar(20),
	fbeijingTime datetime, fupateTime datetime, ftimeFrame int, fwarningContent nvarchar(200), fybContent nvarchar(200),
	ftimeContent nvarchar(20)
);
CREATE TABLE [tj_source].[dbo].[tbl_parse_tqyb3] (
	fcity nvarchar(20), fdateDesc nvarchar(20), fweatherDesc nvarchar(50), frainPrec nvarchar(20), fwindDirec nvarchar(20),
	fwindPower nvarchar(50), fmaxTemp nvarchar(20), fminTemp nvarchar(20), fminRH nvarchar(20), fmaxRH nvarchar(20),
	fbeijingTime datetime, fupateTime datetime, ftimeFrame int, fwarningContent nvarchar(200), fybContent nvarchar(200),
	ftimeContent nvarchar(20)
);
CREATE TABLE [tj_source].[dbo].[tbl_port_serviceUser] (
	fid int IDENTITY(1,1) PRIMARY KEY,
	fname nvarchar(50),
	fbelongArea nvarchar(50),
	flon varchar(20),
	flat varchar(20),
	fstationCode varchar(20),
	ftype int
);

-- http/county AreaForecastParse, BohaiForecastParse; http/tianjin CaoFeiDianDataParse, CloudParse, RadarParse, LightParse, DocmentLightParse, OceanForecastParse, ZhishuParse
-- 滨海新区区域精细化预报 / 渤海精细化预报（ffileName 已有则不再解析）
CREATE TABLE [tj_county].[dbo].[tbl_parse_areaForcast] (
	fareaName nvarchar(50), fupdateTime nvarchar(50), finsertTime datetime, ftime varchar(10), ftimeName nvarchar(50),
	fweek nvarchar(10), fhour int, fweather nvarchar(50), fwindd nvarchar(50), fmaxTemp varchar(20), fminTemp varchar(20),
	ffileName varchar(100)
);
CREATE TABLE [tj_county].[dbo].[tbl_parse_bohaiForcast] (
	fareaName nvarchar(50), fupdateTime nvarchar(50), finsertTime datetime, ftime varchar(10), ftimeName nvarchar(50),
	fweek nvarchar(10), fhour int, fweather nvarchar(50), fwindd nvarchar(50), fwave nvarchar(50), ffileName varchar(100)
);
-- 曹妃甸七天预报详表（fforcastTime 与最近一次相同则不入库）
CREATE TABLE [tj_source].[dbo].[tbl_parse_cfdReport] (
	ftimeContent nvarchar(50), fweather nvarchar(50), fwindd nvarchar(50), fwindl nvarchar(50), fmaxTemp varchar(20),
	fminTemp varchar(20), fwaveHight nvarchar(50), fvisible nvarchar(50), fforcastTime nvarchar(50), finsertTime datetime, fhour int
);
-- 云图 / 雷达图（最近 300 个文件名已有则跳过）
CREATE TABLE [tj_source].[dbo].[tbl_parse_cloud] (
	FName varchar(200), FPath nvarchar(500), FinsertTime datetime, FupdateTime datetime, ftype varchar(10)
);
CREATE TABLE [tj_source].[dbo].[tbl_parse_radar] (
	FName varchar(200), FPath nvarchar(500), FinsertTime datetime, FupdateTime datetime, ftype varchar(10)
);
-- 闪电（从最近一条的 happenTime 起查询）
CREATE TABLE [tj_source].[dbo].[tbl_parse_light] (
	happenTime datetime, lon varchar(20), lat varchar(20), strength varchar(20), degree varchar(20), wucha varchar(20),
	area nvarchar(100)
);
-- 全国海洋共享系统近海海区预报（ffileName 与最近一次相同则不下载）
CREATE TABLE [tj_source].[dbo].[tbl_data_oceanForcast_gxParse] (
	fforcastTime nvarchar(50), finsertTime datetime, fstationName nvarchar(50), fhour varchar(10), fweather nvarchar(50),
	fwindD nvarchar(50), fwindL nvarchar(50), fvisibility nvarchar(50), fwaveHeight varchar(20), ffileName varchar(100),
	ftimeName nvarchar(50)
);
-- 生活指数
CREATE TABLE [tj_source].[dbo].[tbl_parse_lifeIndex] (
	fname nvarchar(50), fnameOther nvarchar(50), fshortName varchar(20), flevel nvarchar(50), fcontent nvarchar(500),
	finserttime datetime
);

-- 风廓线 wprd：RealTimeDataReportWprd（到报行，101 状态文件 / 102 产品文件）、RealTimeMinuteWprdData 分发的 FftParse、ObsParse、RadParse、StatusParse_K
CREATE TABLE oms_wprd_arrival_report (
	id bigint IDENTITY(1,1) PRIMARY KEY,
	station_id bigint NOT NULL,
	arrival_report_type varchar(10),
	observe_time datetime NOT NULL,
	insert_time datetime,
	update_time datetime,
	arrival_status int,
	warn_status int,
	data_status int,
	wprd_timing_diagram int,
	wprd_timing_diagram_detail int,
	remark nvarchar(200),
	update_count int DEFAULT 0
);
-- FFT 文件头
CREATE TABLE oms_wprd_fft_observe_data (
	id bigint IDENTITY(1,1) PRIMARY KEY,
	station_id bigint,
	observe_time datetime,
	FileID varchar(8),
	VersionNo float,
	FileHeaderLength bigint,
	StationNumber varchar(16),
	Ae int,
	AgcWast float,
	AngleE float,
	AngleW float,
	AngleS float,
	AngleN float,
	AngleR float,
	AngleL float,
	ScanBeamN int,
	SampleP int,
	WaveLength int,
	Prp float,
	PusleW float,
	HBeamW int,
	VBeamW int,
	TranPp float,
	TranAp float,
	StartSamplBin int,
	EndSamplBin int,
	BinLength int,
	BinNum int,
	Observe_beginTime datetime,
	TimeP int,
	SMillisecond bigint,
	Calibration int,
	BeamfxChange int,
	Observe_endTime datetime,
	NNtr int,
	Ntr int,
	Fft int,
	SpAver int,
	AzimuthE float,
	AzimuthW float,
	AzimuthS float,
	AzimuthN float
);
-- HOBS/ROBS/OOBS 产品文件：头信息一行，数据每层一行（缺测为 /////，故用文本）
CREATE TABLE oms_wprd_product_observe_data (
	id bigint IDENTITY(1,1) PRIMARY KEY,
	station_id bigint,
	station_code varchar(20),
	observe_time datetime,
	file_arrival_time datetime,
	dataType varchar(20),
	versionNo varchar(20),
	longitude varchar(20),
	latitude varchar(20),
	elevation varchar(20),
	radarType varchar(20)
);
CREATE TABLE oms_wprd_obs_data (
	id bigint IDENTITY(1,1) PRIMARY KEY,
	wprd_product_observe_data_id bigint,
	high varchar(20),
	wHDirection varchar(20),
	wHVelocity varchar(20),
	wVVelocity varchar(20),
	HReliability varchar(20),
	VReliability varchar(20),
	Cn varchar(20)
);
-- RAD 文件：站点参数、模式参数、模型观测、各波束高度层数据
CREATE TABLE oms_wprd_rad_stationparam (
	id bigint IDENTITY(1,1) PRIMARY KEY,
	station_id bigint,
	station_code varchar(20),
	observe_time datetime,
	elevation varchar(20),
	radarType varchar(20)
);
CREATE TABLE oms_wprd_rad_modelparam (
	id bigint IDENTITY(1,1) PRIMARY KEY,
	wprd_rad_stationparam_id bigint,
	modelLevel int,
	antenna varchar(20),
	kxWastage varchar(20),
	ELIAngle varchar(20),
	WLIAngle varchar(20),
	SLIAngle varchar(20),
	NLIAngle varchar(20),
	MRLIAngle varchar(20),
	MCLIAngle varchar(20),
	waveBeam varchar(20),
	samplingRate varchar(20),
	waveLength varchar(20),
	pulseRate varchar(20),
	pulseWidth varchar(20),
	HWaveBeamWidth varchar(20),
	VWaveBeamWidth varchar(20),
	XMTR_PEAK_PWR varchar(20),
	XMTR_AVG_PWR varchar(20),
	beginHigh varchar(20),
	endHigh varchar(20)
);
CREATE TABLE oms_wprd_rad_model_observe (
	id bigint IDENTITY(1,1) PRIMARY KEY,
	wprd_rad_modelparam_id bigint,
	timeSource varchar(20),
	observeBeginTime varchar(20),
	observeEndTime varchar(20),
	flagStatus varchar(20),
	unCoherentAccumulate varchar(20),
	CoherentAccumulate varchar(20),
	FftCount varchar(20),
	PA varchar(20),
	waveBeamFlag varchar(20),
	EWaveBeam varchar(20),
	WWaveBeam varchar(20),
	SWaveBeam varchar(20),
	NWaveBeam varchar(20)
);
CREATE TABLE oms_wprd_rad_high_data (
	id bigint IDENTITY(1,1) PRIMARY KEY,
	wprd_rad_model_observe_id bigint,
	waveNum varchar(10),
	high varchar(20),
	velocityWidth varchar(20),
	XZB varchar(20),
	JXVelocity varchar(20)
);
-- STA 状态文件：文件头、子系统、部件（文本字段按文件里的定长读出，含补位字节）
CREATE TABLE oms_wprd_status_data (
	id bigint IDENTITY(1,1) PRIMARY KEY,
	station_id bigint,
	observe_time datetime,
	stationNumber varchar(16),
	radarType nvarchar(16),
	altitude varchar(16),
	radarstatus int,
	subsysNum int,
	country nvarchar(16),
	province nvarchar(16),
	station nvarchar(16),
	longitude varchar(16),
	latitude varchar(16),
	subsys0 int,
	subsys1 int,
	subsys2 int,
	subsys3 int,
	subsys4 int,
	subsys5 int,
	subsys6 int,
	subsys7 int,
	subsys8 int,
	subsys9 int,
	subsys10 int,
	temp varchar(40)
);
CREATE TABLE oms_wprd_status_system (
	id bigint IDENTITY(1,1) PRIMARY KEY,
	wprd_status_data_id bigint,
	sysCode int,
	partnum int,
	temp varchar(40)
);
CREATE TABLE oms_wprd_status_part (
	id bigint IDENTITY(1,1) PRIMARY KEY,
	wprd_status_system_id bigint,
	partCode int,
	statusFlag int
);

-- 公用（土壤 asm、大气成分 atco、GPS、探空 lradar 读取；其他作业只需 ALTER TABLE 补列）：系统参数、台站基本信息、行政区、台站要素质控配置、告警
CREATE TABLE system_config (
	config_code varchar(100) NOT NULL PRIMARY KEY,
	config_value varchar(100)
);
CREATE TABLE sta_basic_info (
	pk_id bigint NOT NULL PRIMARY KEY,
	sta_num varchar(20),
	sta_name nvarchar(50),
	sta_eqm_type_code varchar(10),
	city_code varchar(20),
	town_code varchar(20),
	phone varchar(50)
);
CREATE TABLE sys_district (
	disid varchar(20) NOT NULL PRIMARY KEY,
	disname nvarchar(50)
);
-- 质控要素定义（element_code 为业务表列名）
CREATE TABLE sta_config_item_def (
	station_cfg_item bigint NOT NULL PRIMARY KEY,
	element_code varchar(50),
	element_name nvarchar(50)
);
-- 台站各要素质控配置（valid=1 时分析；min_value < max_value 时查超限；时长单位小时）
CREATE TABLE sta_config (
	id bigint IDENTITY(1,1) PRIMARY KEY,
	station_id bigint NOT NULL,
	station_cfg_item bigint NOT NULL,
	valid int,
	min_value float,
	max_value float,
	time_window float,
	max_time_alter_rate float,
	max_time_alter_value float,
	max_no_change_duration float
);
CREATE TABLE warning (
	warning_id bigint IDENTITY(1,1) PRIMARY KEY,
	warning_time datetime,
	insert_time datetime,
	business_time datetime,
	station_type varchar(10),
	station_id bigint,
	alarm_type bigint,
	alarm_level bigint,
	update_time datetime,
	warning_reason nvarchar(1000),
	warning_status int,
	data_sql nvarchar(max)
);
-- 告警类型与模板（{..} 占位符按代码给出的参数顺序替换）
CREATE TABLE tdd_alarm_type (
	alarm_type bigint NOT NULL PRIMARY KEY,
	alarm_name nvarchar(50),
	alarm_model nvarchar(500)
);
-- 各站类的告警级别（10 严重、20 一般、30 轻微）
CREATE TABLE sta_alarm_config (
	station_type varchar(10) NOT NULL,
	alarm_type bigint NOT NULL,
	alarm_level bigint
);

-- CIMISS 接口账号（全部 cimiss/pasom 作业只读第一行；wsdl 指向 standin.CimissServer）
CREATE TABLE tbl_base_cimiss (
	id bigint IDENTITY(1,1) PRIMARY KEY,
	userId varchar(50),
	userPwd varchar(50),
	wsdl varchar(200),
	targetNamespace varchar(200),
	timeoutInMilliSeconds varchar(20)
);

-- 土壤水分 asm：RealTimeDataReportAsm（到报行 041）、RealTimeHourAsmData + RealTimeAnalysisAsmData（业务数据、质控状态、告警）
CREATE TABLE oms_asm_arrival_report (
	id bigint IDENTITY(1,1) PRIMARY KEY,
	station_id bigint NOT NULL,
	arrival_report_type varchar(10),
	observe_time datetime NOT NULL,
	insert_time datetime,
	arrival_status int,
	data_status int,
	asm_timing_diagram int,
	remark nvarchar(200)
);
-- 各层（10..200cm）值以文本存放，缺测为 ///
CREATE TABLE oms_asm_business_data (
	asm_business_data_id bigint IDENTITY(1,1) PRIMARY KEY,
	station_id bigint NOT NULL,
	observe_time datetime NOT NULL,
	insert_time datetime,
	avg_10cm_volume varchar(20), avg_10cm_humidity varchar(20), avg_10cm_weight varchar(20), avg_10cm_valid varchar(20),
	avg_20cm_volume varchar(20), avg_20cm_humidity varchar(20), avg_20cm_weight varchar(20), avg_20cm_valid varchar(20),
	avg_30cm_volume varchar(20), avg_30cm_humidity varchar(20), avg_30cm_weight varchar(20), avg_30cm_valid varchar(20),
	avg_40cm_volume varchar(20), avg_40cm_humidity varchar(20), avg_40cm_weight varchar(20), avg_40cm_valid varchar(20),
	avg_50cm_volume varchar(20), avg_50cm_humidity varchar(20), avg_50cm_weight varchar(20), avg_50cm_valid varchar(20),
	avg_60cm_volume varchar(20), avg_60cm_humidity varchar(20), avg_60cm_weight varchar(20), avg_60cm_valid varchar(20),
	avg_70cm_volume varchar(20), avg_70cm_humidity varchar(20), avg_70cm_weight varchar(20), avg_70cm_valid varchar(20),
	avg_80cm_volume varchar(20), avg_80cm_humidity varchar(20), avg_80cm_weight varchar(20), avg_80cm_valid varchar(20),
	avg_90cm_volume varchar(20), avg_90cm_humidity varchar(20), avg_90cm_weight varchar(20), avg_90cm_valid varchar(20),
	avg_100cm_volume varchar(20), avg_100cm_humidity varchar(20), avg_100cm_weight varchar(20), avg_100cm_valid varchar(20),
	avg_110cm_volume varchar(20), avg_110cm_humidity varchar(20), avg_110cm_weight varchar(20), avg_110cm_valid varchar(20),
	avg_120cm_volume varchar(20), avg_120cm_humidity varchar(20), avg_120cm_weight varchar(20), avg_120cm_valid varchar(20),
	avg_130cm_volume varchar(20), avg_130cm_humidity varchar(20), avg_130cm_weight varchar(20), avg_130cm_valid varchar(20),
	avg_140cm_volume varchar(20), avg_140cm_humidity varchar(20), avg_140cm_weight varchar(20), avg_140cm_valid varchar(20),
	avg_150cm_volume varchar(20), avg_150cm_humidity varchar(20), avg_150cm_weight varchar(20), avg_150cm_valid varchar(20),
	avg_160cm_volume varchar(20), avg_160cm_humidity varchar(20), avg_160cm_weight varchar(20), avg_160cm_valid varchar(20),
	avg_170cm_volume varchar(20), avg_170cm_humidity varchar(20), avg_170cm_weight varchar(20), avg_170cm_valid varchar(20),
	avg_180cm_volume varchar(20), avg_180cm_humidity varchar(20), avg_180cm_weight varchar(20), avg_180cm_valid varchar(20),
	avg_190cm_volume varchar(20), avg_190cm_humidity varchar(20), avg_190cm_weight varchar(20), avg_190cm_valid varchar(20),
	avg_200cm_volume varchar(20), avg_200cm_humidity varchar(20), avg_200cm_weight varchar(20), avg_200cm_valid varchar(20)
);
-- 各列质控状态：1 正常，2 缺测，3 超限，4 无变化，41 变化过大，24 突降，5 无配置
CREATE TABLE oms_asm_business_data_status (
	id bigint IDENTITY(1,1) PRIMARY KEY,
	asm_business_data_id bigint NOT NULL,
	avg_10cm_volume int, avg_10cm_humidity int, avg_10cm_weight int, avg_10cm_valid int,
	avg_20cm_volume int, avg_20cm_humidity int, avg_20cm_weight int, avg_20cm_valid int,
	avg_30cm_volume int, avg_30cm_humidity int, avg_30cm_weight int, avg_30cm_valid int,
	avg_40cm_volume int, avg_40cm_humidity int, avg_40cm_weight int, avg_40cm_valid int,
	avg_50cm_volume int, avg_50cm_humidity int, avg_50cm_weight int, avg_50cm_valid int,
	avg_60cm_volume int, avg_60cm_humidity int, avg_60cm_weight int, avg_60cm_valid int,
	avg_70cm_volume int, avg_70cm_humidity int, avg_70cm_weight int, avg_70cm_valid int,
	avg_80cm_volume int, avg_80cm_humidity int, avg_80cm_weight int, avg_80cm_valid int,
	avg_90cm_volume int, avg_90cm_humidity int, avg_90cm_weight int, avg_90cm_valid int,
	avg_100cm_volume int, avg_100cm_humidity int, avg_100cm_weight int, avg_100cm_valid int,
	avg_110cm_volume int, avg_110cm_humidity int, avg_110cm_weight int, avg_110cm_valid int,
	avg_120cm_volume int, avg_120cm_humidity int, avg_120cm_weight int, avg_120cm_valid int,
	avg_130cm_volume int, avg_130cm_humidity int, avg_130cm_weight int, avg_130cm_valid int,
	avg_140cm_volume int, avg_140cm_humidity int, avg_140cm_weight int, avg_140cm_valid int,
	avg_150cm_volume int, avg_150cm_humidity int, avg_150cm_weight int, avg_150cm_valid int,
	avg_160cm_volume int, avg_160cm_humidity int, avg_160cm_weight int, avg_160cm_valid int,
	avg_170cm_volume int, avg_170cm_humidity int, avg_170cm_weight int, avg_170cm_valid int,
	avg_180cm_volume int, avg_180cm_humidity int, avg_180cm_weight int, avg_180cm_valid int,
	avg_190cm_volume int, avg_190cm_humidity int, avg_190cm_weight int, avg_190cm_valid int,
	avg_200cm_volume int, avg_200cm_humidity int, avg_200cm_weight int, avg_200cm_valid int
);
INSERT INTO sta_config_item_def (station_cfg_item, element_code, element_name) VALUES
	(1,'avg_10cm_volume','10cm体积含水量'), (2,'avg_10cm_humidity','10cm相对湿度'), (3,'avg_10cm_weight','10cm重量含水率'), (4,'avg_10cm_valid','10cm有效水分贮存量'),
	(5,'avg_20cm_volume','20cm体积含水量'), (6,'avg_20cm_humidity','20cm相对湿度'), (7,'avg_20cm_weight','20cm重量含水率'), (8,'avg_20cm_valid','20cm有效水分贮存量'),
	(9,'avg_30cm_volume','30cm体积含水量'), (10,'avg_30cm_humidity','30cm相对湿度'), (11,'avg_30cm_weight','30cm重量含水率'), (12,'avg_30cm_valid','30cm有效水分贮存量'),
	(13,'avg_40cm_volume','40cm体积含水量'), (14,'avg_40cm_humidity','40cm相对湿度'), (15,'avg_40cm_weight','40cm重量含水率'), (16,'avg_40cm_valid','40cm有效水分贮存量'),
	(17,'avg_50cm_volume','50cm体积含水量'), (18,'avg_50cm_humidity','50cm相对湿度'), (19,'avg_50cm_weight','50cm重量含水率'), (20,'avg_50cm_valid','50cm有效水分贮存量'),
	(21,'avg_60cm_volume','60cm体积含水量'), (22,'avg_60cm_humidity','60cm相对湿度'), (23,'avg_60cm_weight','60cm重量含水率'), (24,'avg_60cm_valid','60cm有效水分贮存量'),
	(25,'avg_70cm_volume','70cm体积含水量'), (26,'avg_70cm_humidity','70cm相对湿度'), (27,'avg_70cm_weight','70cm重量含水率'), (28,'avg_70cm_valid','70cm有效水分贮存量'),
	(29,'avg_80cm_volume','80cm体积含水量'), (30,'avg_80cm_humidity','80cm相对湿度'), (31,'avg_80cm_weight','80cm重量含水率'), (32,'avg_80cm_valid','80cm有效水分贮存量'),
	(33,'avg_90cm_volume','90cm体积含水量'), (34,'avg_90cm_humidity','90cm相对湿度'), (35,'avg_90cm_weight','90cm重量含水率'), (36,'avg_90cm_valid','90cm有效水分贮存量'),
	(37,'avg_100cm_volume','100cm体积含水量'), (38,'avg_100cm_humidity','100cm相对湿度'), (39,'avg_100cm_weight','100cm重量含水率'), (40,'avg_100cm_valid','100cm有效水分贮存量'),
	(41,'avg_110cm_volume','110cm体积含水量'), (42,'avg_110cm_humidity','110cm相对湿度'), (43,'avg_110cm_weight','110cm重量含水率'), (44,'avg_110cm_valid','110cm有效水分贮存量'),
	(45,'avg_120cm_volume','120cm体积含水量'), (46,'avg_120cm_humidity','120cm相对湿度'), (47,'avg_120cm_weight','120cm重量含水率'), (48,'avg_120cm_valid','120cm有效水分贮存量'),
	(49,'avg_130cm_volume','130cm体积含水量'), (50,'avg_130cm_humidity','130cm相对湿度'), (51,'avg_130cm_weight','130cm重量含水率'), (52,'avg_130cm_valid','130cm有效水分贮存量'),
	(53,'avg_140cm_volume','140cm体积含水量'), (54,'avg_140cm_humidity','140cm相对湿度'), (55,'avg_140cm_weight','140cm重量含水率'), (56,'avg_140cm_valid','140cm有效水分贮存量'),
	(57,'avg_150cm_volume','150cm体积含水量'), (58,'avg_150cm_humidity','150cm相对湿度'), (59,'avg_150cm_weight','150cm重量含水率'), (60,'avg_150cm_valid','150cm有效水分贮存量'),
	(61,'avg_160cm_volume','160cm体积含水量'), (62,'avg_160cm_humidity','160cm相对湿度'), (63,'avg_160cm_weight','160cm重量含水率'), (64,'avg_160cm_valid','160cm有效水分贮存量'),
	(65,'avg_170cm_volume','170cm体积含水量'), (66,'avg_170cm_humidity','170cm相对湿度'), (67,'avg_170cm_weight','170cm重量含水率'), (68,'avg_170cm_valid','170cm有效水分贮存量'),
	(69,'avg_180cm_volume','180cm体积含水量'), (70,'avg_180cm_humidity','180cm相对湿度'), (71,'avg_180cm_weight','180cm重量含水率'), (72,'avg_180cm_valid','180cm有效水分贮存量'),
	(73,'avg_190cm_volume','190cm体积含水量'), (74,'avg_190cm_humidity','190cm相对湿度'), (75,'avg_190cm_weight','190cm重量含水率'), (76,'avg_190cm_valid','190cm有效水分贮存量'),
	(77,'avg_200cm_volume','200cm体积含水量'), (78,'avg_200cm_humidity','200cm相对湿度'), (79,'avg_200cm_weight','200cm重量含水率'), (80,'avg_200cm_valid','200cm有效水分贮存量');
-- 到报时效（分钟，max_delayed 为天；任一为 0 时一律及时）与质控开关（1 开）
INSERT INTO system_config (config_code, config_value) VALUES
	('asm.arrival.timely', '60'), ('asm.arrival.delayed', '180'), ('asm.arrival.max_delayed', '1'),
	('asm.analyze.extremum', '1'), ('asm.analyze.history', '1');
-- 土壤站（04）告警：8 缺测、9 超限、10 无变化、11 变化过大、74 内部一致性/突降
INSERT INTO tdd_alarm_type (alarm_type, alarm_name, alarm_model) VALUES
	(8, '缺测', '{地区}{站点}在{时间}的{要素}缺测，请联系{电话}'),
	(9, '超限', '{时间}{要素}超出阈值范围，观测值{观测值}'),
	(10, '无变化', '{地区}{站点}在{时间}的{要素}已{时长}小时无变化，请联系{电话}'),
	(11, '变化过大', '{地区}{站点}在{时间}的{要素}变化过大，请联系{电话}'),
	(74, '内部一致性', '{地区}{站点}在{时间}数据可疑：{原因}，请联系{电话}');
INSERT INTO sta_alarm_config (station_type, alarm_type, alarm_level) VALUES
	('04', 8, 20), ('04', 9, 20), ('04', 10, 30), ('04', 11, 30), ('04', 74, 20);

-- 大气成分 atco：RealTimeDataReportAtco（每站每个观测项目一组到报行）、RealTimeHourAtcoData（气溶胶质量浓度行）
CREATE TABLE oms_atco_arrival_report (
	id bigint IDENTITY(1,1) PRIMARY KEY,
	station_id bigint NOT NULL,
	arrival_report_type varchar(10),
	observe_time datetime NOT NULL,
	insert_time datetime,
	update_time datetime,
	arrival_status int,
	data_status int,
	atco_timing_diagram int,
	remark nvarchar(200)
);
-- 观测项目定义（arrival_report_type 即项目编码；只读 level = 3）
CREATE TABLE oms_atco_observe_item_def (
	atco_observe_item_def_id bigint NOT NULL PRIMARY KEY,
	name nvarchar(50),
	code varchar(20),
	string_regx varchar(100),
	divided_code varchar(20),
	position_id varchar(10),
	position_time varchar(10),
	arrival_report_type varchar(10),
	level int
);
-- 台站所配观测项目（station_id 即 sta_basic_info.pk_id 与 station.station_id）
CREATE TABLE oms_atco_observe_item (
	id bigint IDENTITY(1,1) PRIMARY KEY,
	station_id bigint NOT NULL,
	atco_observe_item_def_id bigint NOT NULL
);
CREATE TABLE oms_atco_observe_pmmul (
	id bigint IDENTITY(1,1) PRIMARY KEY,
	station_id bigint NOT NULL,
	local_insert_time datetime,
	observe_time datetime,
	insert_time datetime,
	data_status int,
	minute_observe_time datetime,
	item_code int,
	station_code varchar(20),
	pmmul_station_code varchar(20),
	pmmul_item_code int,
	pmmul_year int,
	pmmul_pm10_density float, pmmul_pm25_density float, pmmul_pm1_density float,
	pmmul_pm10_udid varchar(20), pmmul_pm25_udid varchar(20), pmmul_pm1_udid varchar(20),
	pmmul_pm10_rain float, pmmul_pm10_temp float, pmmul_pm10_pressure float, pmmul_pm10_humidity float,
	pmmul_pm25_rain float, pmmul_pm25_temp float, pmmul_pm25_pressure float, pmmul_pm25_humidity float,
	pmmul_pm1_rain float, pmmul_pm1_temp float, pmmul_pm1_pressure float, pmmul_pm1_humidity float
);
-- CIMISS 取数的项目：气溶胶质量浓度（CAWN_CHN_PMM_MIN）、能见度（CAWN_CHN_VIS）、散射（CAWN_CHN_NEP）
INSERT INTO oms_atco_observe_item_def (atco_observe_item_def_id, name, code, string_regx, divided_code, position_id, position_time, arrival_report_type, level) VALUES
	(1, '气溶胶质量浓度', 'A0104', '', '', '', '', 'A0104', 3), (2, '气溶胶质量浓度', 'B0104', '', '', '', '', 'B0104', 3),
	(3, '气溶胶质量浓度', 'C0102', '', '', '', '', 'C0102', 3), (4, '能见度', 'A0105', '', '', '', '', 'A0105', 3),
	(5, '能见度', 'C0104', '', '', '', '', 'C0104', 3), (6, '浊度计散射系数', 'B0101', '', '', '', '', 'B0101', 3),
	(7, '浊度计散射系数', 'C0103', '', '', '', '', 'C0103', 3);

-- GPS 水汽 gps：RealTimeDataReportGps（到报行 071）、RealTimeHourGpsData + RealTimeAnalysisGpsData
CREATE TABLE oms_gps_arrival_report (
	id bigint IDENTITY(1,1) PRIMARY KEY,
	station_id bigint NOT NULL,
	arrival_report_type varchar(10),
	observe_time datetime NOT NULL,
	insert_time datetime,
	update_time datetime,
	arrival_status int,
	file_format_status int,
	gps_timing_diagram int,
	remark nvarchar(200)
);
INSERT INTO system_config (config_code, config_value) VALUES
	('gps.arrival.timely', '120'), ('gps.arrival.delayed', '240'), ('gps.arrival.max_delayed', '1');

-- 探空 lradar：RealTimeDataReportLRadar（到报行 091，每天 2/8/14/20 时）、RealTimeHourLRadarData、RealTimeLRadarInfoData
CREATE TABLE lradar_arrival_report (
	lradar_arrival_report_id bigint NOT NULL PRIMARY KEY,
	station_id bigint NOT NULL,
	arrival_report_type varchar(10),
	observe_time datetime NOT NULL,
	insert_time datetime,
	arrival_status int, data_status int, station_status int, warn_status int,
	ttaa_status int, ttbb_status int, ttcc_status int, ttdd_status int,
	ppaa_status int, ppbb_status int, ppcc_status int, ppdd_status int,
	file_format_status int,
	lradar_timing_diagram int
);
-- 探空站观测时次（1 观测、0 不观测）
CREATE TABLE lradar_station (
	station_id bigint NOT NULL PRIMARY KEY,
	is_2_observe int, is_8_observe int, is_14_observe int, is_20_observe int
);
CREATE TABLE lradar_status_param_file (
	lradar_status_param_file_id bigint NOT NULL PRIMARY KEY,
	station_id bigint NOT NULL,
	file_time datetime,
	local_insert_time datetime,
	insert_time datetime
);
CREATE TABLE lradar_spherical_coord_rec (
	lradar_spherical_coord_rec_id bigint NOT NULL PRIMARY KEY,
	lradar_status_param_file_id bigint NOT NULL,
	elevation varchar(20)
);
-- 探空参数（UPAR_CHN_PARA），值按 CIMISS 文本存放
CREATE TABLE lradar_sounding_data_file (
	id bigint IDENTITY(1,1) PRIMARY KEY,
	station_id bigint NOT NULL,
	file_time datetime,
	local_insert_time datetime,
	insert_time datetime,
	longitude varchar(20), latitude varchar(20), elevation varchar(20), sounding_system_model varchar(20),
	sounding_system_antanna_height varchar(20), sounding_instrument_model varchar(20), instrument_num varchar(30),
	discharge_times varchar(20), ball_weight varchar(20), addition_weight varchar(20), total_lift varchar(20),
	net_lift varchar(20), avg_raising_speed varchar(20), temp_base_value varchar(20), temp_instrument_value varchar(20),
	temp_diff_value varchar(20), press_base_value varchar(20), press_instrument_value varchar(20),
	press_diff_value varchar(20), humidity_base_value varchar(20), humidity_instrument_value varchar(20),
	humidity_diff_value varchar(20), humidity_check_result varchar(20), discharge_utc_time varchar(30),
	discharge_local_time varchar(30), sounding_stop_utc_time varchar(30), winddetecting_stop_utc_time varchar(30),
	sounding_stop_reason varchar(20), winddetecting_stop_reason varchar(20), sounding_stop_elevation varchar(20),
	winddetecting_stop_elevation varchar(20), sun_angle varchar(20), surface_temp varchar(20),
	surface_press varchar(20), surface_humidity varchar(20), surface_wind_direction varchar(20),
	surface_wind_velocity varchar(20), visibility varchar(20), cloud_1 varchar(20), cloud_2 varchar(20),
	cloud_3 varchar(20), low_cloud_amount varchar(20), cloud_amount varchar(20), weather_1 varchar(20),
	weather_2 varchar(20), weather_3 varchar(20), direction_angle varchar(20), elevation_angle varchar(20),
	distance varchar(20)
);
INSERT INTO system_config (config_code, config_value) VALUES
	('lradar.init.ahead.days', '3'), ('lradar.first.start.days', '7');

-- nq/RealTimeDataReportNq、nq/RealTimeHourNqData（农气站 station_type '17'）、buoy/RealTimeHourBuoyStatus、database/tianjin/SynOceanAreaTable；上游库的表见 schema-upstream.sql
-- 农气站到报（类型 171）：RealTimeDataReportNq 预置每小时一行，RealTimeHourNqData 观测入库后更新为到报
CREATE TABLE oms_nq_arrival_report (
	id bigint IDENTITY(1,1) PRIMARY KEY,
	station_id bigint NOT NULL,
	arrival_report_type varchar(10),
	observe_time datetime NOT NULL,
	insert_time datetime,
	update_time datetime,
	arrival_status int,
	file_format_status int,
	nq_timing_diagram int,
	remark nvarchar(50)
);
-- 农气站状态（status 2：任一状态值为 '0'；各值按文本存）
CREATE TABLE oms_nq_observe_data_status (
	id bigint IDENTITY(1,1) PRIMARY KEY,
	station_id bigint NOT NULL,
	status varchar(2),
	observe_time datetime NOT NULL,
	STATION_NUMBER varchar(10),
	CREATE_DATE datetime,
	SENSOR_STATUS varchar(10),
	AWS_TEMP varchar(6),
	MB_VOLTAGE varchar(6),
	SS_STATUS varchar(10)
);
-- 农气站观测（*_DATE、GR_MID、PAR_MID 为 CONVERT(varchar(12), x, 108) 得到的时刻文本）
CREATE TABLE oms_nq_observe_data (
	id bigint IDENTITY(1,1) PRIMARY KEY,
	station_id bigint NOT NULL,
	observe_time datetime NOT NULL,
	locat varchar(2),
	insert_time datetime,
	TEMP float,
	MOST_TEMP float,
	MOST_TEMP_DATE varchar(12),
	LEAST_TEMP float,
	LEAST_TEMP_DATE varchar(12),
	WET_BALL_TEMP float,
	RELA_HUMI float,
	LEAST_RELA_HUMI float,
	LEAST_RELA_HUMI_DATE varchar(12),
	LAND_PT_TEMP float,
	MOST_LAND_PT_TEMP float,
	MOST_LAND_PT_TEMP_DATE varchar(12),
	LEAST_LAND_PT_TEMP float,
	LEAST_LAND_PT_TEMP_DATE varchar(12),
	LAND_5CM_TEMP float,
	LAND_10CM_TEMP float,
	LAND_15CM_TEMP float,
	LAND_20CM_TEMP float,
	LAND_30CM_TEMP float,
	LAND_40CM_TEMP float,
	LAND_50CM_TEMP float,
	GR_TC float,
	GR_MI float,
	GR_MID varchar(12),
	PAR_TC float,
	PAR_MI float,
	PAR_MID varchar(12),
	CO21 float,
	LEAST_CO21 float,
	LEAST_CO21_DATE varchar(12)
);
-- 浮标站：sta_basic_info 中 sta_eqm_type_code '03' 且 sta_eqm_type_detail_code '1'，sta_raws_info.SendNum 为上游 TabOLYM 的发送号
ALTER TABLE sta_basic_info ADD sta_eqm_code varchar(20);
ALTER TABLE sta_basic_info ADD sta_eqm_type_detail_code varchar(10);
CREATE TABLE sta_raws_info (
	station_id bigint NOT NULL,
	SendNum varchar(20)
);
-- 浮标站状态（status 2：任一告警字段为 1；status1..status10 依次为 Lon,Lat,Azimuth,Voltage,Anchor,WaterAlarm,DoorAlarm,GPSAlarm,FreeMemo,SenserAlarm 的文本，空值为 ///）
CREATE TABLE oms_raws_status_data (
	id bigint IDENTITY(1,1) PRIMARY KEY,
	station_id bigint NOT NULL,
	station_code varchar(20),
	station_type varchar(10),
	observe_time datetime NOT NULL,
	insert_time datetime,
	status varchar(2),
	status1 varchar(30),
	status2 varchar(30),
	status3 varchar(30),
	status4 varchar(30),
	status5 varchar(30),
	status6 varchar(30),
	status7 varchar(30),
	status8 varchar(30),
	status9 varchar(30),
	status10 varchar(30),
	sendNum varchar(20)
);
-- 海区预报（自 zyservers 复制；值全按文本存，fforTime 为上游修改时间的文本 yyyy-MM-dd HH:mm:ss，按 MAX 比较）
CREATE TABLE [tj_source].[dbo].[tbl_data_ocean_area] (
	fstationName nvarchar(50),
	ftypeID nvarchar(10),
	ftype nvarchar(20),
	ftimeSige nvarchar(20),
	fweather nvarchar(50),
	fwindd nvarchar(20),
	fwinds nvarchar(20),
	fmaxTemp nvarchar(10),
	fminTemp nvarchar(10),
	fpress nvarchar(10),
	fvisible nvarchar(20),
	fwaveH nvarchar(20),
	fwaveHDir nvarchar(20),
	fperiod nvarchar(20),
	fdryTemp nvarchar(10),
	fprobabilityPre nvarchar(10),
	fhumidity nvarchar(10),
	fvagTemp nvarchar(10),
	ftempHint nvarchar(200),
	fsort nvarchar(10),
	fmorning nvarchar(20),
	fnooning nvarchar(20),
	feveing nvarchar(20),
	fforTime varchar(19),
	finsertTime datetime,
	fsign nvarchar(10)
);

-- 地面站小时资料 RealTimeHourNationData、RealTimeHourAreaData、station/RealTime{Nation,Area}Station[Last24Hour]、
-- 补漏 RealTimeDataRecord（写 oms_ 表）。观测值列为文本（缺测写 //），质控码列为整数；*_OTime 时间列为 4 位文本 hhmm。
-- 地面观测小时数据
CREATE TABLE raws_observe_data (
	id bigint IDENTITY(1,1) PRIMARY KEY,
	station_id bigint,
	observe_time datetime,
	WindDirect varchar(20),
	WindVelocity varchar(20),
	WindDirect10 varchar(20),
	WindVelocity10 varchar(20),
	MaxWindD varchar(20),
	MaxWindV varchar(20),
	TimeMaxWind varchar(20),
	InstantWindD varchar(20),
	InstantWindV varchar(20),
	ExMaxWindD varchar(20),
	ExMaxWindV varchar(20),
	TimeExMaxWind varchar(20),
	Precipitation varchar(20),
	Precipitation3 varchar(20),
	Precipitation6 varchar(20),
	Precipitation12 varchar(20),
	Precipitation24 varchar(20),
	DryBulTemp varchar(20),
	MaxTemp varchar(20),
	TimeMaxTemp varchar(20),
	MinTemp varchar(20),
	TimeMinTemp varchar(20),
	RelHumidity varchar(20),
	MinRelHumidity varchar(20),
	TimeMinRelH varchar(20),
	VapourPress varchar(20),
	DewTemp varchar(20),
	StationPress varchar(20),
	MaxPSta varchar(20),
	TimeMaxPSta varchar(20),
	MinPSta varchar(20),
	TimeMinPSta varchar(20),
	SurfaceTemp varchar(20),
	SurfaceMaxTemp varchar(20),
	TimeSurMaxTemp varchar(20),
	SurfaceMinTemp varchar(20),
	TimeSurMinTemp varchar(20),
	Temp5cm varchar(20),
	Temp10cm varchar(20),
	Temp15cm varchar(20),
	Temp20cm varchar(20),
	Temp40cm varchar(20),
	Temp80cm varchar(20),
	Temp160cm varchar(20),
	Temp320cm varchar(20),
	SeaLevelPress varchar(20),
	CloudAmount varchar(20),
	LowCloudAmount varchar(20),
	CloudHeight varchar(20),
	CloudShape varchar(20),
	GrassSurTemp varchar(20),
	GrassSurMaxTemp varchar(20),
	TimeGrassSurMaxTemp varchar(20),
	GrassSurMinTemp varchar(20),
	TimeGrassSurMinTemp varchar(20),
	Visibility varchar(20),
	MinVisibility varchar(20),
	TimeMinVisibility varchar(20),
	EvagaugeAmount varchar(20),
	local_insert_time datetime,
	locat varchar(2),
	insert_time datetime
);
-- 地面观测数据质控码
CREATE TABLE raws_observe_data_status (
	id bigint IDENTITY(1,1) PRIMARY KEY,
	WindDirect int,
	WindVelocity int,
	WindDirect10 int,
	WindVelocity10 int,
	MaxWindD int,
	MaxWindV int,
	TimeMaxWind int,
	InstantWindD int,
	InstantWindV int,
	ExMaxWindD int,
	ExMaxWindV int,
	TimeExMaxWind int,
	Precipitation int,
	DryBulTemp int,
	MaxTemp int,
	TimeMaxTemp int,
	MinTemp int,
	TimeMinTemp int,
	MinRelHumidity int,
	TimeMinRelH int,
	VapourPress int,
	DewTemp int,
	Visibility int,
	MinVisibility int,
	TimeMinVisibility int,
	SYNOP int,
	raws_observe_data_id bigint
);
-- 补漏入库的观测数据、质控码
CREATE TABLE oms_raws_observe_data (
	id bigint IDENTITY(1,1) PRIMARY KEY,
	station_id bigint,
	observe_time datetime,
	WindDirect varchar(20),
	WindVelocity varchar(20),
	WindDirect10 varchar(20),
	WindVelocity10 varchar(20),
	MaxWindD varchar(20),
	MaxWindV varchar(20),
	TimeMaxWind varchar(20),
	InstantWindD varchar(20),
	InstantWindV varchar(20),
	ExMaxWindD varchar(20),
	ExMaxWindV varchar(20),
	TimeExMaxWind varchar(20),
	Precipitation varchar(20),
	Precipitation3 varchar(20),
	Precipitation6 varchar(20),
	Precipitation12 varchar(20),
	Precipitation24 varchar(20),
	DryBulTemp varchar(20),
	MaxTemp varchar(20),
	TimeMaxTemp varchar(20),
	MinTemp varchar(20),
	TimeMinTemp varchar(20),
	RelHumidity varchar(20),
	MinRelHumidity varchar(20),
	TimeMinRelH varchar(20),
	VapourPress varchar(20),
	DewTemp varchar(20),
	StationPress varchar(20),
	MaxPSta varchar(20),
	TimeMaxPSta varchar(20),
	MinPSta varchar(20),
	TimeMinPSta varchar(20),
	SurfaceTemp varchar(20),
	SurfaceMaxTemp varchar(20),
	TimeSurMaxTemp varchar(20),
	SurfaceMinTemp varchar(20),
	TimeSurMinTemp varchar(20),
	Temp5cm varchar(20),
	Temp10cm varchar(20),
	Temp15cm varchar(20),
	Temp20cm varchar(20),
	Temp40cm varchar(20),
	Temp80cm varchar(20),
	Temp160cm varchar(20),
	Temp320cm varchar(20),
	SeaLevelPress varchar(20),
	CloudAmount varchar(20),
	LowCloudAmount varchar(20),
	CloudHeight varchar(20),
	CloudShape varchar(20),
	GrassSurTemp varchar(20),
	GrassSurMaxTemp varchar(20),
	TimeGrassSurMaxTemp varchar(20),
	GrassSurMinTemp varchar(20),
	TimeGrassSurMinTemp varchar(20),
	Visibility varchar(20),
	MinVisibility varchar(20),
	TimeMinVisibility varchar(20),
	EvagaugeAmount varchar(20),
	local_insert_time datetime,
	locat varchar(2),
	insert_time datetime
);
CREATE TABLE oms_raws_observe_data_status (
	id bigint IDENTITY(1,1) PRIMARY KEY,
	WindDirect int,
	WindVelocity int,
	WindDirect10 int,
	WindVelocity10 int,
	MaxWindD int,
	MaxWindV int,
	TimeMaxWind int,
	InstantWindD int,
	InstantWindV int,
	ExMaxWindD int,
	ExMaxWindV int,
	TimeExMaxWind int,
	Precipitation int,
	DryBulTemp int,
	MaxTemp int,
	TimeMaxTemp int,
	MinTemp int,
	TimeMinTemp int,
	MinRelHumidity int,
	TimeMinRelH int,
	VapourPress int,
	DewTemp int,
	Visibility int,
	MinVisibility int,
	TimeMinVisibility int,
	SYNOP int,
	raws_observe_data_id bigint
);
-- 补漏入库的到报状态（与 raws_arrival_report 同列）
CREATE TABLE oms_raws_arrival_report (
	id bigint IDENTITY(1,1) PRIMARY KEY,
	station_id bigint NOT NULL,
	arrival_status int,
	arrival_report_type varchar(10),
	observe_time datetime NOT NULL,
	insert_time datetime,
	raws_timing_diagram int,
	update_count int
);
-- 漏报站点补漏任务：ftype 1 国家站 2 区域站，fstationTime 为 cimiss 的 [起,止) 世界时，flag 0 待补 1 补漏中（有的插入不写 flag，取默认 0）
CREATE TABLE tbl_collect_station_record_update (
	fstationStr varchar(4000),
	fstationTime varchar(40),
	ftype varchar(2),
	insertTime varchar(19),
	flag varchar(2) DEFAULT '0'
);
