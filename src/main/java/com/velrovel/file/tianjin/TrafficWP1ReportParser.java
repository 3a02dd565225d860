/*
 * Turns GBK comma-separated weather-phenomenon forecast files into database rows for entries whose
 * fourth field ends with 天津. The paths passed to parse become SourceFile objects, and
 * analyticalSourceData processes them one at a time. It derives two timestamps from the
 * underscore-split file name, maps each kept row by the header's column names, and adds four fixed
 * columns. The resulting rows are sent through sqlCreate to db.update and then to update, which
 * runs them as one transaction on a pooled MySQL connection cached in a static map.
 */
package com.velrovel.file.tianjin;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.velrovel.AbstractParser;
import com.velrovel.util.Config;
import com.velrovel.util.date.DateUtils;
import com.velrovel.util.date.FileUtils;
import com.velrovel.util.date.SourceFile;

import java.beans.PropertyVetoException;
import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TrafficWP1ReportParser extends AbstractParser {

	private static Log log = LogFactory.getLog(TrafficWP1ReportParser.class);
	/**
	 * Holds at most one pooled data source per class, created lazily and shared across instances.
	 */
	private static Map<String, Object> pool = new HashMap<String, Object>();

	/**
	 * The name is the text after the last separator, or the whole path if none is found.
	 */
	@Override
	public void parse(List<String> list) {
		log.info("【采集模块】交通六小时预报-天气现象,开始解析！");
		List<SourceFile> sourceFiles = new ArrayList<SourceFile>();
		for(int i = 0; i < list.size(); i++){
			SourceFile sourceFile = new SourceFile();
			String filepath = list.get(i).replace("/", File.separator);
			sourceFile.setFilePath(filepath);// 设置文件路径
			sourceFile.setName(filepath.substring(filepath.lastIndexOf(File.separator) + 1, filepath.length()));// 设置文件名称
			sourceFiles.add(sourceFile);
		}
		analyticalSourceData(sourceFiles);
	}

	// 解析文件内容
	private void analyticalSourceData(List<SourceFile> sourceFiles) {
		// Every file is wrapped in its own try, so an error logs and the next file is still
		// parsed.
		if (sourceFiles != null && sourceFiles.size() > 0) {
			for (int i = 0; i < sourceFiles.size(); i++) {
				try {

					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					SourceFile sorcefile = sourceFiles.get(i);
					log.info("【采集模块】交通预报-天气现象" + sorcefile.getName()
							+ "文件,开始解析！");
					String[] content = FileUtils.readTxtLines(		// 读取内容
							sorcefile.getFilePath(), "gbk");
					// 从文件名中取北京时间和生成时间
					String fileName = sorcefile.getName();
					String[] fileN = fileName.split("_");
					// Field 12 of the underscore split gives the forecast time; a short name or
					// token throws and the file is skipped.
					String beijingt = fileN[12];// 获取北京时间
					// yyyyMMddHHmm becomes yyyy-MM-dd HH:mm:00, with the seconds fixed at zero.
					String beijingTime = beijingt.substring(0,4)+"-"+beijingt.substring(4,6)+"-"+beijingt.substring(6,8)+" "+beijingt.substring(8,10)+":"+beijingt.substring(10,12)+":00";//北京时间
					String filen = fileN[4];// 获取生成时间
					// Field 4 holds seconds as well: yyyyMMddHHmmss becomes yyyy-MM-dd HH:mm:ss.
					String fileTime = filen.substring(0,4)+"-"+filen.substring(4,6)+"-"+filen.substring(6,8)+" "+filen.substring(8,10)+":"+filen.substring(10,12)+":"+filen.substring(12,14);//生成时间
					String insertTime = DateUtils.getCurrentSFMDate();//入库时间
					String elements = "";
					
					if (content != null && content.length > 0) {
						for (int j = 0; j < content.length; j++) {
							String[] column = content[0].split(",");
							elements = content[0] + ",FfileTime,FbeijingTime,FinsertTime,FfileName";
							if(j != 0){
							String[] value = content[j].split(",");
								if (value.length > 3 && value[3].endsWith("天津")) {
									Map<String, Object> map = new HashMap<String, Object>();
									for (int k = 0; k < value.length; k++) {
										// Values pair with header names by index, so a row with
										// extra fields throws and drops the file, and a duplicate
										// name keeps its later value.
										map.put(column[k], value[k]);
									}
									map.put("FfileTime", fileTime);
									map.put("FbeijingTime", beijingTime);
									map.put("FinsertTime", insertTime);
									map.put("FfileName", fileName);
									list.add(map);
								}
							}
						}
						// Nothing is written for a file with no matching rows; otherwise db is
						// called first with the bracketed table name, then update with the plain
						// one.
						if (list != null && list.size() > 0) {
							// 入库操作
							db.update(sqlCreate(list, elements, "[tj_source].[dbo].[tbl_paser_TrafficWP1]", log));
							this.update(sqlCreate(list, elements, "tbl_paser_TrafficWP1", log));
						}
					}
					
					// Reached whenever no exception escaped, whether or not update reported
					// success.
					log.info("【采集模块】交通六小时预报-天气现象" + sorcefile.getName() + "文件,解析成功,入库成功！");
				} catch (Exception e) {
					log.error("error:" + e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}

	private Connection getConnection() {
		Connection conn = null;
		DataSource ds = this.getDataSource();
		if (ds != null) {
			try {
				conn = ds.getConnection();
			} catch (SQLException se) {
				log.error(se);
			}
		}
		return conn;
	}

	// 连接池
	private DataSource getDataSource() {
		// The first call creates and caches the pool; a failed driver setting is only logged and
		// the source is cached anyway.
		ComboPooledDataSource dataSource = null;
		if (pool.containsKey("newSysTableDs")) {
			dataSource = (ComboPooledDataSource) pool.get("newSysTableDs");
		} else {
			dataSource = new ComboPooledDataSource();
			try {
				dataSource.setDriverClass("com.mysql.jdbc.Driver");
				dataSource.setJdbcUrl(Config.get("tjjtqx.url", "jdbc:mysql://192.168.12.20/tjjtqx"));
				dataSource.setUser(Config.get("tjjtqx.user"));
				dataSource.setPassword(Config.get("tjjtqx.password"));
			} catch (PropertyVetoException pve) {
				log.error(pve);
			}
			pool.put("newSysTableDs", dataSource);
		}
		return dataSource;
	}

	/**
	 * Runs the statements on one connection with auto-commit off and commits once, so either all
	 * of them apply or a rollback follows an exception.
	 */
	public boolean update(String[] strSql) {
		Connection con = null;
		Statement stmt = null;
		boolean blnResult = true;
		try {

			con = getConnection();
			con.setAutoCommit(false);
			stmt = con.createStatement();
			for (int i = 0; i < strSql.length; i++) {
				stmt.execute(strSql[i]);
			}
			con.commit();
			stmt.close();

		} catch (SQLException sqlex) {
			blnResult = false;
			log.error(sqlex);
		} catch (Exception ex) {
			blnResult = false;
			log.error(ex);
		} finally {
			try {
				if (!blnResult)
					con.rollback();
				// The pooled connection gets auto-commit back before close, ready for its next
				// user.
				con.setAutoCommit(true);
			} catch (Exception e) {
				blnResult = false;
				log.error(e);
			} finally {
				try {
					con.close();
				} catch (Exception e) {
					blnResult = false;
					log.error(e);
				}
			}

		}
		// False if executing, committing, rolling back, resetting or closing failed.
		return blnResult;
	}

}
