-- 上游系统数据库表结构（SQL Server 方言），供 RealTimeHourNqData、RealTimeHourBuoyStatus、SynOceanAreaTable 读取。
-- 本机替身：一个 H2 库（经 standin.SqlServerDriver），农气（nq.*）、浮标（buoy.*）、zyservers（zyservers.*）的连接都指向它；
-- zyservers 的表以三段名 [zyservers].[dbo].[t] 引用，在替身上为 schema zyservers。
CREATE SCHEMA zyservers;

-- 农气站（DsHandler.getDRUID）：状态
CREATE TABLE DATA_STAB (
	STATION_NUMBER varchar(10) NOT NULL,
	OBSERVATION_DATA_DATE datetime NOT NULL,
	SENSOR_STATUS varchar(10),
	AWS_TEMP int,
	MB_VOLTAGE int,
	SS_STATUS varchar(10)
);

-- 农气站：常规要素
CREATE TABLE DATA_DMGD (
	STATION_NUMBER varchar(10) NOT NULL,
	OBSERVATION_DATA_DATE datetime NOT NULL,
	TEMP float,
	MOST_TEMP float,
	MOST_TEMP_DATE datetime,
	LEAST_TEMP float,
	LEAST_TEMP_DATE datetime,
	WET_BALL_TEMP float,
	RELA_HUMI int,
	LEAST_RELA_HUMI int,
	LEAST_RELA_HUMI_DATE datetime,
	LAND_PT_TEMP float,
	MOST_LAND_PT_TEMP float,
	MOST_LAND_PT_TEMP_DATE datetime,
	LEAST_LAND_PT_TEMP float,
	LEAST_LAND_PT_TEMP_DATE datetime
);

-- 农气站：地温与CO2
CREATE TABLE DATA_DM4D (
	STATION_NUMBER varchar(10) NOT NULL,
	OBSERVATION_DATA_DATE datetime NOT NULL,
	LAND_5CM_TEMP float,
	LAND_10CM_TEMP float,
	LAND_15CM_TEMP float,
	LAND_20CM_TEMP float,
	LAND_30CM_TEMP float,
	LAND_40CM_TEMP float,
	LAND_50CM_TEMP float,
	CO21 float,
	LEAST_CO21 float,
	LEAST_CO21_DATE datetime
);

-- 农气站：辐射
CREATE TABLE DATA_DMRD (
	STATION_NUMBER varchar(10) NOT NULL,
	OBSERVATION_DATA_DATE datetime NOT NULL,
	GR_TC float,
	GR_MI float,
	GR_MID datetime,
	PAR_TC float,
	PAR_MI float,
	PAR_MID datetime
);

-- 浮标（DsHandler.getBUOY）：浮标编码与发送号
CREATE TABLE [BuoyCoding-Num] (
	BuoyCoding varchar(20) NOT NULL,
	BuoyNum varchar(20) NOT NULL
);

CREATE TABLE BuoyInfo (
	BuoyCoding varchar(20) NOT NULL,
	BuoyName nvarchar(50)
);

-- 浮标观测；告警字段为 int，值 1 为告警
CREATE TABLE TabOLYM (
	SendNum varchar(20) NOT NULL,
	DateTime datetime NOT NULL,
	Lon float,
	Lat float,
	Azimuth float,
	Voltage float,
	Anchor int,
	WaterAlarm int,
	DoorAlarm int,
	GPSAlarm int,
	FreeMemo int,
	SenserAlarm int
);

-- zyservers：海区预报内容的修改时间（文本 yyyy-MM-dd HH:mm:ss 可读）
CREATE TABLE [zyservers].[dbo].[预报内容修改时间] (
	LastModifyTime datetime
);

CREATE TABLE [zyservers].[dbo].[预报内容] (
	[ID] int NOT NULL,
	[站点名称] nvarchar(50),
	[预报种类ID] int,
	[预报种类] nvarchar(20),
	[时段] nvarchar(20),
	[天气] nvarchar(50),
	[风向] nvarchar(20),
	[风力] nvarchar(20),
	[最高气温] nvarchar(10),
	[最低气温] nvarchar(10),
	[气压] nvarchar(10),
	[能见度] nvarchar(20),
	[浪高] nvarchar(20),
	[浪方向] nvarchar(20),
	[周期] nvarchar(20),
	[湿球温度] nvarchar(10),
	[降水概率] nvarchar(10),
	[相对湿度] nvarchar(10),
	[平均气温] nvarchar(10),
	[天气提示] nvarchar(200),
	[排序] int,
	[早间称呼] nvarchar(20),
	[午间称呼] nvarchar(20),
	[晚间称呼] nvarchar(20)
);
