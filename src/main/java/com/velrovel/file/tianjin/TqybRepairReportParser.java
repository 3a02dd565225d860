/*
 * Loads weather forecast text files into one of three tables, chosen by whether the file name
 * contains "1", "2" or "3", checked in that order. parse turns paths into SourceFile entries, and
 * analyticalSourceData deletes today's rows for the three fcity values before reading each file.
 * It then splits the file into city blocks, turns each comma-separated forecast row into a column
 * map and hands rows for those cities to saveTqyb. saveTqyb quotes the values into an INSERT for
 * the matching table.
 */
package com.velrovel.file.tianjin;

import com.velrovel.AbstractParser;
import com.velrovel.util.date.DateUtils;
import com.velrovel.util.date.FileUtils;
import com.velrovel.util.date.SourceFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TqybRepairReportParser extends AbstractParser {
	private static Log log = LogFactory.getLog(TqybRepairReportParser.class);

	/**
	 * Converts every "/" to the platform separator before taking the name, so "in/a1.txt" on
	 * Windows gives name "a1.txt"; the name alone drives table selection later.
	 */
	public void parse(List<String> files) {
		List<SourceFile> listSourceFileEntity = new ArrayList<SourceFile>();
		for (int i = 0; i < files.size(); i++) {
			SourceFile sfe = new SourceFile();
			sfe.setFilePath(files.get(i).replace("/", File.separator));
			sfe.setName(sfe.getFilePath().substring(sfe.getFilePath().lastIndexOf(File.separator) + 1, sfe.getFilePath().length()));
			listSourceFileEntity.add(sfe);
		}
		this.analyticalSourceData(listSourceFileEntity);
	}

	private void analyticalSourceData(List<SourceFile> listSorcefile) {
		// A null or empty list does nothing, so no delete runs.
		if (listSorcefile == null || listSorcefile.size() <= 0) {
			return;
		}
		// Taken once per call, so every row written in this pass shares the same fupateTime.
		String updateTime = DateUtils.getCurrentSFMDate();
		// Row counter within a city block; a city line sets it back to 0, and every data row adds
		// one even when the row is not saved.
		int fram = 0;
		for (int i = 0; i < listSorcefile.size(); i++) {
			SourceFile sorcefile = listSorcefile.get(i);
			String finame = sorcefile.getName();
			// The delete runs before the file is read, so the file's rows replace any inserted
			// since midnight today; it runs even when the file later proves too short to parse.
			if (finame.indexOf("1") >= 0) {
				String deSql = "delete from [tj_source].[dbo].[tbl_parse_tqyb1]   "
						+ "where (fcity = '大港' or fcity = '汉沽' or fcity = '塘沽') and fupateTime > '" + DateUtils.getCurrentDate()
						+ " 00:00:00' ";
				db.update(deSql);
			} else if (finame.indexOf("2") >= 0) {
				String deSql = "delete from [tj_source].[dbo].[tbl_parse_tqyb2]   "
						+ "where (fcity = '大港' or fcity = '汉沽' or fcity = '塘沽') and fupateTime > '" + DateUtils.getCurrentDate()
						+ " 00:00:00' ";
				db.update(deSql);
			} else if (finame.indexOf("3") >= 0) {
				String deSql = "delete from [tj_source].[dbo].[tbl_parse_tqyb3]  "
						+ " where (fcity = '大港' or fcity = '汉沽' or fcity = '塘沽') and fupateTime > '" + DateUtils.getCurrentDate()
						+ " 00:00:00' ";
				db.update(deSql);
			}

			log.info("【采集模块】开始解析补漏文件-天气预报" + sorcefile.getName() + "文件");
			// Each line of the file is read as GBK text.
			String[] content = FileUtils.readTxtLines(sorcefile.getFilePath(), "gbk");
			String beijingTime = "";
			String dayd = "";
			String dated = "";
			String ybContent = "";
			String warningContent = "";
			String city = "";
			// Files of three lines or fewer are skipped, though the success message below is still
			// logged.
			if (content != null && content.length > 3) {
				// The first line must hold at least two whitespace-separated tokens: a date, which
				// becomes fbeijingTime at midnight, and the forecast text stored as fybContent.
				beijingTime = content[0].split("\\s+")[0].trim() + " 00:00:00";
				dated = content[0].split("\\s+")[0].trim();
				dayd = DateUtils.getDateDayAdd(dated, 0);
				ybContent = content[0].split("\\s+")[1];
				// Only the second line is checked for the warning marker; when present, the whole
				// line becomes fwarningContent for every row of the file.
				if (content[1].contains("警报")) {
					warningContent = content[1];
				}
				for (int j = 1; j < content.length; j++) {
					String str = content[j].trim();
					// Any line without a comma, blank lines included, is taken as a new city
					// header with spaces removed, which restarts the row counter.
					if (str.indexOf(",") < 0 && str.split("\\s+").length > 0) {
						city = str.replace(" ", "");
						fram = 0;
					} else if (str.indexOf("预报员") >= 0 || str.indexOf("警报") >= 0) {

					} else {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("fbeijingTime", beijingTime);
						map.put("fwarningContent", warningContent);
						map.put("fybContent", ybContent);
						// A row needs a date token plus a comma-separated field list; with only
						// one token all forecast columns are stored as empty strings.
						if (str.split("\\s+").length > 1) {
							String[] data = str.split("\\s+")[1].split(",");															
							if (data != null && data.length > 1) {
								// The first comma item is always the weather text; every other
								// column starts empty so the INSERT never reads a missing key.
								map.put("fweatherDesc", data[0].trim());
								map.put("frainPrec", "");
								map.put("fwindDirec", "");
								map.put("fwindPower", "");
								map.put("fmaxTemp", "");
								map.put("fminTemp", "");
								map.put("fmaxRH", "");
								map.put("fminRH", "");
								for (int k = 1; k < data.length; k++) {
									if (data[k].indexOf("概率") >= 0) {
										// The precipitation item keeps only what follows its
										// label, for example a probability item with a trailing
										// "20%" gives "20%".
										map.put("frainPrec", data[k].replace("降水概率", "").trim());
									}
									 String dataT = data[k];
									 // Gust markers are removed first so the last wind character
									 // found belongs to the direction, not the gust text.
									 String windT = dataT.replace("阵风", "");
									
									// Direction is everything up to and including the last wind
									// character; for an item of direction text, wind character,
									// then "3-4级", direction is that leading part and power is
									// "3-4级". An item with the level character but no wind
									// character gives an empty direction.
									if (windT.indexOf("风") >= 0||windT.indexOf("级")>0) {
										map.put("fwindDirec",
												windT.substring(0, windT.lastIndexOf("风") + 1));
										if (dataT.split("风").length > 1) {
											map.put("fwindPower",
													dataT.replace(windT.substring(0,
															windT.lastIndexOf("风")
																	+ 1),
													""));
										}
									}

									if (data[k].indexOf("℃") >= 0) {
										// An item with the temperature sign counts as the maximum
										// only when the "high" character appears after the first
										// position, as in "最高25℃" giving "25℃"; otherwise it is
										// the minimum.
										if (data[k].indexOf("高") > 0) {
											map.put("fmaxTemp", data[k].replace("最高", "").trim());
										} else {
											map.put("fminTemp", data[k].replace("最低", "").trim());
										}
									}

									if (data[k].indexOf("湿度") >= 0) {
										// Humidity items are split the same way, using the "large"
										// character after the first position to pick fmaxRH.
										if (data[k].indexOf("大") > 0) {
											map.put("fmaxRH", data[k].replace("最大相对湿度", "").trim());
										} else {
											map.put("fminRH", data[k].replace("最小相对湿度", "").trim());
										}
									}
								}
							} else {
								map.put("fweatherDesc", data[0].trim());
								map.put("frainPrec", "");
								map.put("fwindDirec", "");
								map.put("fwindPower", "");
								map.put("fmaxTemp", "");
								map.put("fminTemp", "");
								map.put("fmaxRH", "");
								map.put("fminRH", "");
							}
						} else {
							map.put("fweatherDesc", "");
							map.put("frainPrec", "");
							map.put("fwindDirec", "");
							map.put("fwindPower", "");
							map.put("fmaxTemp", "");
							map.put("fminTemp", "");
							map.put("fmaxRH", "");
							map.put("fminRH", "");
						}

						map.put("fcity", city);
						// The leading token of the row is stored as its date description.
						map.put("fdateDesc", str.split("\\s+")[0]);
						map.put("ftimeFrame", fram);
						map.put("fupateTime", updateTime);
						// The row counter maps to a period label relative to the file's date: file
						// kind 1 covers counters 0 to 5, kind 2 covers 0 to 7 and kind 3 covers 0
						// to 11. For example, kind 2 with counter 3 gives the getDateDayAdd value
						// for one day after dated plus "日白天". Higher counters leave ftimeContent
						// unset.
						if (sorcefile.getName().indexOf("1") >= 0) {
							if (fram == 0) {
								map.put("ftimeContent", dayd + "日上午");
							} else if (fram == 1) {
								map.put("ftimeContent", dayd + "日下午");
							} else if (fram == 2) {
								map.put("ftimeContent", dayd + "日上半夜");
							} else if (fram == 3) {
								map.put("ftimeContent", DateUtils.getDateDayAdd(dated, 1) + "日下半夜");
							} else if (fram == 4) {
								map.put("ftimeContent", DateUtils.getDateDayAdd(dated, 1) + "日白天");
							} else if (fram == 5) {
								map.put("ftimeContent", DateUtils.getDateDayAdd(dated, 1) + "日晚上");
							}
						} else if (sorcefile.getName().indexOf("2") >= 0) {
							if (fram == 0) {
								map.put("ftimeContent", dayd + "日下午");
							} else if (fram == 1) {
								map.put("ftimeContent", dayd + "日上半夜");
							} else if (fram == 2) {
								map.put("ftimeContent", DateUtils.getDateDayAdd(dated, 1) + "日下半夜");
							} else if (fram == 3) {
								map.put("ftimeContent", DateUtils.getDateDayAdd(dated, 1) + "日白天");
							} else if (fram == 4) {
								map.put("ftimeContent", DateUtils.getDateDayAdd(dated, 1) + "日晚上");
							} else if (fram == 5) {
								map.put("ftimeContent", DateUtils.getDateDayAdd(dated, 2) + "日白天");
							} else if (fram == 6) {
								map.put("ftimeContent", DateUtils.getDateDayAdd(dated, 2) + "日晚上");
							} else if (fram == 7) {
								map.put("ftimeContent", DateUtils.getDateDayAdd(dated, 3) + "日白天");
							}
						} else if (sorcefile.getName().indexOf("3") >= 0) {
							if (fram == 0) {
								map.put("ftimeContent", dayd + "日上半夜");
							} else if (fram == 1) {
								map.put("ftimeContent", DateUtils.getDateDayAdd(dated, 1) + "日下半夜");
							} else if (fram == 2) {
								map.put("ftimeContent", DateUtils.getDateDayAdd(dated, 1) + "日上午");
							} else if (fram == 3) {
								map.put("ftimeContent", DateUtils.getDateDayAdd(dated, 1) + "日下午");
							} else if (fram == 4) {
								map.put("ftimeContent", DateUtils.getDateDayAdd(dated, 1) + "日晚上");
							} else if (fram == 5) {
								map.put("ftimeContent", DateUtils.getDateDayAdd(dated, 2) + "日白天");
							} else if (fram == 6) {
								map.put("ftimeContent", DateUtils.getDateDayAdd(dated, 2) + "日晚上");
							} else if (fram == 7) {
								map.put("ftimeContent", DateUtils.getDateDayAdd(dated, 3) + "日白天");
							} else if (fram == 8) {
								map.put("ftimeContent", DateUtils.getDateDayAdd(dated, 4) + "日");
							} else if (fram == 9) {
								map.put("ftimeContent", DateUtils.getDateDayAdd(dated, 5) + "日");
							} else if (fram == 10) {
								map.put("ftimeContent", DateUtils.getDateDayAdd(dated, 6) + "日");
							} else if (fram == 11) {
								map.put("ftimeContent", DateUtils.getDateDayAdd(dated, 7) + "日");
							}
						}

						// Incremented before the city check so row positions stay aligned for
						// every city, saved or not.
						fram = fram + 1;
						// Only the three city values that the delete step clears are written.
						if (city.equals("塘沽") || city.equals("汉沽") || city.equals("大港")) {
							saveTqyb(map, sorcefile.getName());
						}
					}
				}
			}
			log.info("【采集模块】补漏文件-天气预报" + sorcefile.getName() + "文件,解析成功,入库成功！");
		}
	}

	/**
	 * Returns false only for a null map; otherwise it returns true, even when the name contains
	 * none of the three digits and no INSERT runs.
	 */
	public boolean saveTqyb(Map<String, Object> map,String filename) {
		if (map == null) {
			return false;
		}
		// Escape single quotes so values cannot break out of the SQL string literals
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			if (entry.getValue() instanceof String) {
				entry.setValue(((String) entry.getValue()).replace("'", "''"));
			}
		}
		// Table choice follows the same digit order as the delete step, so rows go to the table
		// that was just cleared.
		if (filename.indexOf("1") >= 0) {
			// The column list puts fminRH before fmaxRH, and the values follow that same order.
			String sql = "INSERT INTO [tj_source].[dbo].[tbl_parse_tqyb1] " + "([fcity],[fdateDesc] ,"
					+ "[fweatherDesc],[frainPrec] ,[fwindDirec],[fwindPower] ,"
					+ "[fmaxTemp],[fminTemp] ,[fminRH],[fmaxRH],[fbeijingTime] ," + "[fupateTime],[ftimeFrame],"
					+ "[fwarningContent],[fybContent],[ftimeContent])" + "  VALUES" + "('" + map.get("fcity") + "'," + "'" + map.get("fdateDesc")
					+ "'," + "'" + map.get("fweatherDesc") + "'," + "'" + map.get("frainPrec") + "'," + "'" + map.get("fwindDirec") + "'," + "'"
					+ map.get("fwindPower") + "'," + "'" + map.get("fmaxTemp") + "'," + "'" + map.get("fminTemp") + "'," + "'"
					+ map.get("fminRH") + "'," + "'" + map.get("fmaxRH") + "'," + "'" + map.get("fbeijingTime") + "'," + "'"
					+ map.get("fupateTime") + "'," + "'" + map.get("ftimeFrame") + "'," + "'" + map.get("fwarningContent") + "',"
					+ "'" + map.get("fybContent") + "',"+ "'" + map.get("ftimeContent") + "')";
			db.update(sql);
		} else if (filename.indexOf("2") >= 0) {
			String sql = "INSERT INTO [tj_source].[dbo].[tbl_parse_tqyb2] " + "([fcity],[fdateDesc] ,"
					+ "[fweatherDesc],[frainPrec] ,[fwindDirec],[fwindPower] ,"
					+ "[fmaxTemp],[fminTemp] ,[fminRH],[fmaxRH],[fbeijingTime] ," + "[fupateTime],[ftimeFrame],"
					+ "[fwarningContent],[fybContent],[ftimeContent])" + "  VALUES" + "('" + map.get("fcity") + "'," + "'"
					+ map.get("fdateDesc") + "'," + "'" + map.get("fweatherDesc") + "'," + "'" + map.get("frainPrec") + "'," + "'"
					+ map.get("fwindDirec") + "'," + "'" + map.get("fwindPower") + "'," + "'" + map.get("fmaxTemp") + "'," + "'"
					+ map.get("fminTemp") + "'," + "'" + map.get("fminRH") + "'," + "'" + map.get("fmaxRH") + "'," + "'"
					+ map.get("fbeijingTime") + "'," + "'" + map.get("fupateTime") + "'," + "'" + map.get("ftimeFrame") + "',"
					+ "'" + map.get("fwarningContent") + "'," + "'" + map.get("fybContent") + "'," + "'" + map.get("ftimeContent")
					+ "')";
			db.update(sql);
		} else if (filename.indexOf("3") >= 0) {
			String sql = "INSERT INTO [tj_source].[dbo].[tbl_parse_tqyb3] " + "([fcity],[fdateDesc] ,"
					+ "[fweatherDesc],[frainPrec] ,[fwindDirec],[fwindPower] ,"
					+ "[fmaxTemp],[fminTemp] ,[fminRH],[fmaxRH],[fbeijingTime] ," + "[fupateTime],[ftimeFrame],"
					+ "[fwarningContent],[fybContent],[ftimeContent])" + "  VALUES" + "('" + map.get("fcity") + "'," + "'" + map.get("fdateDesc")
					+ "'," + "'" + map.get("fweatherDesc") + "'," + "'" + map.get("frainPrec") + "'," + "'" + map.get("fwindDirec") + "',"
					+ "'" + map.get("fwindPower") + "'," + "'" + map.get("fmaxTemp") + "'," + "'" + map.get("fminTemp") + "',"
					+ "'" + map.get("fminRH") + "'," + "'" + map.get("fmaxRH") + "'," + "'" + map.get("fbeijingTime") + "',"
					+ "'" + map.get("fupateTime") + "'," + "'" + map.get("ftimeFrame") + "'," + "'" + map.get("fwarningContent") + "',"	+ "'" + map.get("fybContent") + "',"+ "'" + map.get("ftimeContent") + "')";
			db.update(sql);
		}
		return true;
	}
}
