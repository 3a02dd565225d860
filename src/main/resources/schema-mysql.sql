-- MySQL 库 tjjtqx（MariaDB）：file/tianjin/Traffic{PRCPV,TM,WP1,WS}ReportParser 的第二份入库，列同 schema.sql 的 [tj_source] 表
-- 交通预报-降水量
CREATE TABLE IF NOT EXISTS tbl_paser_TrafficPRCPV (
	StationId varchar(20),
	StationName varchar(50),
	RoadName varchar(50),
	Province varchar(20),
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
) DEFAULT CHARSET=utf8mb4;
-- 交通预报-温度
CREATE TABLE IF NOT EXISTS tbl_paser_TrafficTM (
	StationId varchar(20),
	StationName varchar(50),
	RoadName varchar(50),
	Province varchar(20),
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
) DEFAULT CHARSET=utf8mb4;
-- 交通预报-天气现象
CREATE TABLE IF NOT EXISTS tbl_paser_TrafficWP1 (
	StationId varchar(20),
	StationName varchar(50),
	RoadName varchar(50),
	Province varchar(20),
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
) DEFAULT CHARSET=utf8mb4;
-- 交通预报-风
CREATE TABLE IF NOT EXISTS tbl_paser_TrafficWS (
	StationId varchar(20),
	StationName varchar(50),
	RoadName varchar(50),
	Province varchar(20),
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
) DEFAULT CHARSET=utf8mb4;
