/*
 * Runs the Tianjin file parsers on fixture files and checks the rows they store. Coverage includes
 * AQI reports matched against known stations, and city and nation forecast reports split by the
 * forecast station table. It also covers three district forecast layouts plus a repair parser, and
 * service users matched to their nearest station. run resolves fixture names to paths before
 * invoking a parser. runTwiceOnQuotedName feeds a copied file whose name holds a single quote
 * twice, to show that a reread stores nothing new. Each test seeds its own tables with
 * TestDb.start.
 */
package com.velrovel.file.tianjin;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.velrovel.TestDb;
import com.velrovel.TestTransfer;

/** 文件作业：AQI、城镇报、区县预报、服务用户，数据见 src/test/resources/file/ */
public class TianjinFileJobsTest {
	private static final String PKG = "com.velrovel.file.tianjin.";
	/**
	 * The name splits on _ and - into the eleven Ffiles fields, with the final 16812 stored as 168
	 * and 12.
	 */
	private static final String CITY_FILE = "Z_SEVP_C_BABJ_20230101031500_P_RFFC-SNWFD-202301010000-16812.TXT";
	/**
	 * isTJStation marks 54517 and 54527 as Tianjin stations for the city table. 58015, with 0,
	 * ends up in the nation table.
	 */
	private static final String FORECAST_STATIONS = "insert into tbl_base_Forecast_Station(stationCode,isPlStation,isTJStation,lon,lat) values "
			+ "('54517',1,1,117.17,39.08),('54527',1,1,117.05,39.43),('58015',1,0,113.59,34.79)";

	private static String file(String name) throws Exception {
		// Resolves a classpath resource to a filesystem path. A missing fixture fails here,
		// because getResource returns null for it.
		return new File(TianjinFileJobsTest.class.getResource("/file/" + name).toURI()).getPath();
	}

	private static void run(String parser, String... files) throws Exception {
		// Replaces each name in the caller's array with its path before the call, so the array is
		// changed in place.
		for (int i = 0; i < files.length; i++) {
			files[i] = file(files[i]);
		}
		new TestTransfer().invoke(PKG + parser, files);
	}

	/** 城镇报文件的副本，文件名里带一个单引号；读两遍 */
	private static String runTwiceOnQuotedName(String parser) throws Exception {
		File dir = Files.createTempDirectory("city").toFile();
		// deleteOnExit runs in reverse order of registration. Registering the directory before the
		// file lets the file go first, so the directory is empty when it is removed.
		dir.deleteOnExit();
		// The quote goes just before the extension, turning ...-16812.TXT into ...-16812'.TXT.
		File f = new File(dir, CITY_FILE.replace(".TXT", "'.TXT"));
		Files.copy(new File(file(CITY_FILE)).toPath(), f.toPath());
		f.deleteOnExit();
		new TestTransfer().invoke(PKG + parser, f.getPath());
		new TestTransfer().invoke(PKG + parser, f.getPath());
		return f.getName();
	}

	private static List<Map<String, Object>> rows(String sql) {
		return TestDb.rows(sql);
	}

	/**
	 * String.valueOf turns a missing column or SQL null into the text null.
	 */
	private static String text(Map<String, Object> row, String col) {
		return String.valueOf(row.get(col));
	}

	@Test
	public void aqiKnownStationsAndRereadReplacesHour() throws Exception {
		// 1003A 的行少了 SO2，跳过；同一次运行里下一个文件照读，排在前面的别的文件（名字里没有时次）也不妨碍
		TestDb.start("insert into [tj_source].[dbo].[tbl_base_aqi_station](stationCode) values ('1001A'),('1002A '),('1003A')");
		// tqyb1.txt comes first and the AQI file is passed twice. Two rows rather than four show
		// that the second read replaced the hour's rows.
		run("AQIReportParser", "tqyb1.txt", "aqi_2023010108.txt", "aqi_2023010108.txt");
		List<Map<String, Object>> r = rows("select * from [tj_source].[dbo].[tbl_parse_aqi] order by stationCode");
		assertEquals(2, r.size());
		// updateTime is the yyyyMMddHH hour taken from the AQI file name, read back with a .0
		// fraction.
		assertEquals("1001A|39.10|117.15|85|良|62|90|0.9|45|30|PM2.5|12|2023-01-01 08:00:00.0", text(r.get(0), "stationCode") + "|"
				+ text(r.get(0), "lat") + "|" + text(r.get(0), "lon") + "|" + text(r.get(0), "aqi") + "|" + text(r.get(0), "aqiLevel") + "|"
				+ text(r.get(0), "pm2") + "|" + text(r.get(0), "pm10") + "|" + text(r.get(0), "co") + "|" + text(r.get(0), "no2") + "|"
				+ text(r.get(0), "o3") + "|" + text(r.get(0), "file1") + "|" + text(r.get(0), "so2") + "|" + text(r.get(0), "updateTime"));
		// The second station's primary pollutant field holds the dash as stored text.
		assertEquals("—", text(r.get(1), "file1"));
	}

	@Test
	public void cityStoresTianjinStations() throws Exception {
		TestDb.start(FORECAST_STATIONS);
		run("CityReportParser", CITY_FILE);
		List<Map<String, Object>> r = rows("select * from tbl_parse_CityReportJxh order by FstationCode, Fhours");
		// Three rows come from the two Tianjin stations only; 58015 is left for the nation parser.
		assertEquals(3, r.size());
		Map<String, Object> m = r.get(1);
		assertEquals("54517 24 3.0 65 200 3.1 1021.0 0.1 40 20 2 15.0 6.0 -3.0 85 45 0.1 0.1 40 20 07 200 3.1", text(m, "FstationCode") + " "
				+ text(m, "Fhours") + " " + text(m, "Ftemperature") + " " + text(m, "FrelativeHumidity") + " " + text(m, "Fwind") + " "
				+ text(m, "FwindSpeed") + " " + text(m, "FairPressure") + " " + text(m, "Frainfall") + " " + text(m, "FcloudAlways") + " "
				+ text(m, "FlowCloud") + " " + text(m, "FweatherPhenomenon") + " " + text(m, "Fvisibility") + " "
				+ text(m, "FhighestTemperature") + " " + text(m, "FminimumTemperature") + " " + text(m, "FmaximumRelativeHumidity") + " "
				+ text(m, "FleastRelativeHumidity") + " " + text(m, "FtotalPrecipitation24") + " " + text(m, "FtotalPrecipitation12") + " "
				+ text(m, "FtotalCloud12") + " " + text(m, "FlowCloud12") + " " + text(m, "FweatherPhenomenon12") + " " + text(m, "Fwind12")
				+ " " + text(m, "FwindSpeed12"));
		assertEquals("Z SEVP C BABJ 20230101031500 P RFFC SNWFD 202301010000 168 12", text(m, "Ffiles1") + " " + text(m, "Ffiles2") + " "
				+ text(m, "Ffiles3") + " " + text(m, "Ffiles4") + " " + text(m, "Ffiles5") + " " + text(m, "Ffiles6") + " " + text(m, "Ffiles7")
				+ " " + text(m, "Ffiles8") + " " + text(m, "Ffiles9") + " " + text(m, "Ffiles10") + " " + text(m, "Ffiles11"));
		assertEquals("ZCZC FSCI50 BABJ 010000 2023010100时公共服务产品 SNWFD 2023010100 3", text(m, "Ftitle1") + " " + text(m, "Ftitle2") + " "
				+ text(m, "Ftitle3") + " " + text(m, "Ftitle4") + " " + text(m, "Ftitle5") + " " + text(m, "Ftitle6") + " " + text(m, "Ftitle7")
				+ " " + text(m, "Ftitle8"));
		// FbeijingTime is FworldTime plus 8 hours. FfileName keeps the bare name, not the full
		// path that run passed in.
		assertEquals("117.17 39.08 2.5 2 21 2023-01-01 00:00:00.0 2023-01-01 08:00:00.0 " + CITY_FILE, text(m, "Flon") + " " + text(m, "Flat")
				+ " " + text(m, "Fautitude") + " " + text(m, "Fstation5") + " " + text(m, "Fstation6") + " " + text(m, "FworldTime") + " "
				+ text(m, "FbeijingTime") + " " + text(m, "FfileName"));
	}

	@Test
	public void nationStoresOtherStationsAndTianjinOnesAsCity() throws Exception {
		TestDb.start(FORECAST_STATIONS);
		run("NationReportParser", CITY_FILE);
		List<Map<String, Object>> r = rows("select * from tbl_parse_NationReportJxh order by Fhours");
		// Only 58015, the one station with isTJStation 0, lands in the nation table, with two rows
		// ordered by Fhours.
		assertEquals(2, r.size());
		assertEquals("58015 24 8.5 14 113.59", text(r.get(1), "FstationCode") + " " + text(r.get(1), "Fhours") + " "
				+ text(r.get(1), "Ftemperature") + " " + text(r.get(1), "FweatherPhenomenon12") + " " + text(r.get(1), "Flon"));
		// The same run also fills the city table with the Tianjin stations' three rows.
		assertEquals(3, rows("select * from tbl_parse_CityReportJxh").size());
	}

	@Test
	public void cityQuotedFileNameStoredOnceOnRereading() throws Exception {
		TestDb.start(FORECAST_STATIONS);
		String name = runTwiceOnQuotedName("CityReportParser");
		List<Map<String, Object>> r = rows("select FfileName from tbl_parse_CityReportJxh");
		// Three rows after two runs show the reread added none. The stored name keeps its quote.
		assertEquals(3, r.size());
		assertEquals(name, text(r.get(0), "FfileName"));
	}

	@Test
	public void nationQuotedFileNameStoredOnceOnRereading() throws Exception {
		TestDb.start(FORECAST_STATIONS);
		String name = runTwiceOnQuotedName("NationReportParser");
		List<Map<String, Object>> r = rows("select FfileName from tbl_parse_NationReportJxh");
		assertEquals(2, r.size());
		assertEquals(name, text(r.get(0), "FfileName"));
		assertEquals(3, rows("select * from tbl_parse_CityReportJxh").size());
	}

	/**
	 * Columns printed by tqyb(), in this order; ftimeContent ends each output line.
	 */
	private static final String[] TQYB = { "fcity", "fdateDesc", "fweatherDesc", "frainPrec", "fwindDirec", "fwindPower", "fmaxTemp",
			"fminTemp", "fmaxRH", "fminRH", "fbeijingTime", "ftimeFrame", "fwarningContent", "fybContent", "ftimeContent" };

	private static String tqyb(String table) {
		StringBuilder out = new StringBuilder();
		for (Map<String, Object> m : rows("select * from [tj_source].[dbo].[" + table + "] order by fcity, ftimeFrame")) {
			for (String col : TQYB) {
				// A SQL null would print as null, so the empty fields in the expectations are
				// stored empty strings.
				out.append(m.get(col)).append(col.equals("ftimeContent") ? "\n" : "|");
			}
		}
		return out.toString();
	}

	@Test
	public void tqyb1() throws Exception {
		TestDb.start();
		run("Tqyb1ReportParser", "tqyb1.txt");
		String t = "2023-01-01 00:00:00.0|";
		// A district line without the usual fields, like the last one here, keeps its whole text
		// in fdateDesc and leaves the other fields empty. ftimeFrame counts a district's periods
		// from 0.
		assertEquals("塘沽|今天白天|阴|30%|东风|1-2级|4℃||||" + t + "0|寒潮蓝色警报,请注意防范|预报员张三|1日上午\n"
				+ "市区|今天白天|晴|10%|北风|3-4级阵风5级|5℃||80%||" + t + "0|寒潮蓝色警报,请注意防范|预报员张三|1日上午\n"
				+ "市区|今天夜间|多云|20%|南风|2级||-3℃||40%|" + t + "1|寒潮蓝色警报,请注意防范|预报员张三|1日下午\n"
				+ "西青|今天白天,多云|||||||||" + t + "0|寒潮蓝色警报,请注意防范|预报员张三|1日上午\n", tqyb("tbl_parse_tqyb1"));
	}

	@Test
	public void tqyb2() throws Exception {
		TestDb.start();
		run("Tqyb2ReportParser", "tqyb2.txt");
		String t = "2023-01-31 00:00:00.0|";
		assertEquals("市区|今天下午|晴||北风|2级|3℃||||" + t + "0||预报员李四|31日下午\n"
				+ "市区|今天夜间|多云||南风|1级||-5℃|||" + t + "1||预报员李四|31日上半夜\n"
				+ "市区|明天后半夜|阴||东风|2级||-6℃|||" + t + "2||预报员李四|1日下半夜\n"
				+ "汉沽|今天下午|小雨|60%|西风|4级|2℃||||" + t + "0||预报员李四|31日下午\n"
				+ "西青|今天下午,多云|||||||||" + t + "0||预报员李四|31日下午\n", tqyb("tbl_parse_tqyb2"));
	}

	@Test
	public void tqyb3() throws Exception {
		TestDb.start();
		run("Tqyb3ReportParser", "tqyb3.txt");
		String t = "2023-01-31 00:00:00.0|";
		assertEquals("宝坻|今天夜间,多云|||||||||" + t + "0||预报员王五|31日上半夜\n"
				+ "蓟州|今天夜间|小雪||北风|3级||-8℃|||" + t + "0||预报员王五|31日上半夜\n"
				+ "蓟州|明天后半夜|多云||北风|2级||-9℃|||" + t + "1||预报员王五|1日下半夜\n", tqyb("tbl_parse_tqyb3"));
	}

	@Test
	public void tqybRepairStoresDistrictsInTableOfFileNumber() throws Exception {
		TestDb.start();
		// Reads both files in one run. Each file's rows go to the table named by its number, with
		// one district kept from each.
		run("TqybRepairReportParser", "tqyb1.txt", "tqyb2.txt");
		assertEquals("塘沽|今天白天|阴|30%|东风|1-2级|4℃||||2023-01-01 00:00:00.0|0|寒潮蓝色警报,请注意防范|预报员张三|1日上午\n",
				tqyb("tbl_parse_tqyb1"));
		assertEquals("汉沽|今天下午|小雨|60%|西风|4级|2℃||||2023-01-31 00:00:00.0|0||预报员李四|31日下午\n", tqyb("tbl_parse_tqyb2"));
	}

	@Test
	public void shequUsersGetNearestStation() throws Exception {
		TestDb.start("insert into [tj_source].[dbo].[tbl_base_gis_stations](stationCode,stationType,lon,lat) values ('A001',0,117.21,39.13),('A002',1,117.41,39.31)",
				"insert into [tj_source].[dbo].[tbl_base_Forecast_Station](stationCode,isPlStation,lon,lat) values ('54527',0,117.40,39.30)");
		// SheQuParser takes its input from the shequ.file system property rather than from
		// arguments. The property stays set for later tests in the same JVM.
		System.setProperty("shequ.file", file("shequ.TXT"));
		run("SheQuParser");
		List<Map<String, Object>> r = rows("select * from [tj_source].[dbo].[tbl_port_serviceUser] order by fid");
		assertEquals(3, r.size());
		// Leading spaces in the name, area and coordinates are kept. The first user, at
		// 117.20/39.12, gets A001, the closest of the seeded points.
		assertEquals(" 张三  和平区  117.20  39.12 A001 1", text(r.get(0), "fname") + " " + text(r.get(0), "fbelongArea") + " "
				+ text(r.get(0), "flon") + " " + text(r.get(0), "flat") + " " + text(r.get(0), "fstationCode") + " " + text(r.get(0), "ftype"));
		// A user with a blank longitude gets no station, stored as null.
		assertEquals(" 王五| | 39.20|null", text(r.get(1), "fname") + "|" + text(r.get(1), "flon") + "|" + text(r.get(1), "flat") + "|" + text(r.get(1), "fstationCode"));
		// The third user is matched to forecast station 54527, so forecast stations count as
		// candidates along with the GIS stations.
		assertEquals(" 李四 54527", text(r.get(2), "fname") + " " + text(r.get(2), "fstationCode"));
	}
}
