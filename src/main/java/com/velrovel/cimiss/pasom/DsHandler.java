/*
 * Builds one Druid pool per upstream source on the first request and keeps it in a static field,
 * so every DsHandler instance returns that same pool afterwards.
 */
package com.velrovel.cimiss.pasom;

import com.alibaba.druid.pool.DruidDataSource;
import com.velrovel.util.Config;

/**
 * 上游数据库连接池：农气（DRUID）与浮标（BUOY），连接参数来自 db.properties
 */
public class DsHandler {
	private static DruidDataSource druid;
	private static DruidDataSource buoy;

	public synchronized DruidDataSource getDRUID() {
		if (druid == null) {
			druid = create("nq");
		}
		return druid;
	}

	public synchronized DruidDataSource getBUOY() {
		if (buoy == null) {
			buoy = create("buoy");
		}
		return buoy;
	}

	/**
	 * Keys are the prefix plus a suffix, so prefix nq reads nq.driverClass, nq.url, nq.user and
	 * nq.password. A missing key passes null to the pool.
	 */
	private static DruidDataSource create(String prefix) {
		DruidDataSource ds = new DruidDataSource();
		ds.setDriverClassName(Config.get(prefix + ".driverClass"));
		ds.setUrl(Config.get(prefix + ".url"));
		ds.setUsername(Config.get(prefix + ".user"));
		ds.setPassword(Config.get(prefix + ".password"));
		return ds;
	}
}
