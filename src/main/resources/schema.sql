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
