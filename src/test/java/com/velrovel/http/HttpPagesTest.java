package com.velrovel.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.velrovel.TestDb;
import com.velrovel.TestTransfer;
import com.velrovel.util.date.DateUtils;

import standin.CimissServer;

/** http/county 与 http/tianjin 的内网页面解析：页面由本机替身服务按 src/test/resources/www 提供 */
public class HttpPagesTest {
	private static final String[] SAVED = { "tj_county\\", "cloudImage\\", "radarImage\\", "oceanForecastFile\\" };
	private static HttpServer server;
	private static List<File> written = new ArrayList<File>();

	@BeforeClass
	public static void startServer() throws Exception {
		File dataDir = new File(HttpPagesTest.class.getResource("/www").toURI()).getParentFile();
		server = CimissServer.start(0, dataDir);
		String host = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty("http.county.fileUrl", host + "/static/file/");
		System.setProperty("http.zhishu.url", host + "/DataService/json_swaquery?areaid=101030100&datatype=index");
		System.setProperty("http.cfd.url", host + "/OceanReportWeb/oceanReport.action?areaName=%E6%9B%B9%E5%A6%83%E7%94%B8");
		System.setProperty("http.cloud.pageUrl", host + "/tcsj/satellite_cloud_image/");
		System.setProperty("http.radar.pageUrl", host + "/tcsj/radar/");
		System.setProperty("http.light.pageUrl", host + "/tcsj/lightning/");
		System.setProperty("http.ocean.pageUrl", host + "/sea/seaReport/report/ocean/index.jsp?class_id=030201");
		System.setProperty("http.ocean.downUrl", host + "/sea/seaReport/download.jsp?data_id=");
		// 按当天日期命名的文件：区域/渤海预报（各个时次），闪电首页（本月1号到今天的查询）
		String day = DateUtils.getYYYYMMDDDate();
		for (String t : new String[] { "0700", "1530" }) {
			put("quyu.txt", dataDir, "www/static/file/" + day + t + "quyu.txt");
		}
		for (String t : new String[] { "0700", "1030", "1530" }) {
			put("bohai.txt", dataDir, "www/static/file/" + day + t + "bohai.txt");
		}
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		put("lightning1.php", dataDir, "www/tcsj/lightning/lightning1.php?sday1=" + DateUtils.format(c.getTime(), "yyyy-MM-dd")
				+ "@00:00:00&sday2=" + DateUtils.getCurrentDate() + "@00:00:00");
	}

	private static void put(String template, File dataDir, String name) throws Exception {
		File f = new File(dataDir, name);
		f.getParentFile().mkdirs();
		InputStream in = HttpPagesTest.class.getResourceAsStream("/http/" + template);
		Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		in.close();
		written.add(f);
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
		for (File f : written) {
			f.delete();
		}
		// 解析类把文件下到 D:\voc\... 目录名下（Linux 上为工作目录里的相对名），测完删掉
		for (File f : new File(".").listFiles()) {
			for (String s : SAVED) {
				if (f.getName().startsWith("D:\\voc\\files\\collect\\" + s)) {
					delete(f);
				}
			}
		}
	}

	private static void delete(File f) {
		File[] in = f.listFiles();
		for (int i = 0; in != null && i < in.length; i++) {
			delete(in[i]);
		}
		f.delete();
	}

	private static List<Map<String, Object>> run(String parser, String table) throws Exception {
		new TestTransfer().invoke(parser);
		return TestDb.rows("select * from " + table);
	}

	@Test
	public void areaForecastOnceForTheFile() throws Exception {
		TestDb.start();
		String table = "[tj_county].[dbo].[tbl_parse_areaForcast]";
		List<Map<String, Object>> rows = run("com.velrovel.http.county.AreaForecastParse", table);
		assertEquals(3, rows.size());
		assertEquals("汉沽", rows.get(2).get("fareaName"));
		assertEquals("-2", rows.get(2).get("fminTemp"));
		assertEquals("4", rows.get(2).get("fmaxTemp"));
		assertEquals(3, run("com.velrovel.http.county.AreaForecastParse", table).size());
	}

	@Test
	public void bohaiForecastOnceForTheFile() throws Exception {
		TestDb.start();
		String table = "[tj_county].[dbo].[tbl_parse_bohaiForcast]";
		List<Map<String, Object>> rows = run("com.velrovel.http.county.BohaiForecastParse", table);
		assertEquals(2, rows.size());
		assertEquals("浪高1.5米", rows.get(1).get("fwave"));
		assertEquals(2, run("com.velrovel.http.county.BohaiForecastParse", table).size());
	}

	@Test
	public void caoFeiDianEachTableOnceAndOnlyNewForecasts() throws Exception {
		TestDb.start();
		String table = "[tj_source].[dbo].[tbl_parse_cfdReport] order by fhour, ftimeContent";
		List<Map<String, Object>> rows = run("com.velrovel.http.tianjin.CaoFeiDianDataParse", table);
		assertEquals(3, rows.size());
		assertEquals("1日白天", rows.get(0).get("ftimeContent"));
		assertEquals("4日白天", rows.get(1).get("ftimeContent"));
		assertEquals("2024-01-01 08:00", rows.get(2).get("fforcastTime"));
		assertEquals(3, run("com.velrovel.http.tianjin.CaoFeiDianDataParse", table).size());
	}

	@Test
	public void cloudImagesDownloadedOnce() throws Exception {
		TestDb.start();
		String table = "[tj_source].[dbo].[tbl_parse_cloud] order by FName";
		List<Map<String, Object>> rows = run("com.velrovel.http.tianjin.CloudParse", table);
		assertEquals(3, rows.size());
		assertEquals("3d", rows.get(0).get("ftype"));
		assertEquals("ir1", rows.get(1).get("ftype"));
		for (Map<String, Object> r : rows) {
			assertTrue(new File(r.get("FPath").toString()).isFile());
		}
		assertEquals(3, run("com.velrovel.http.tianjin.CloudParse", table).size());
	}

	@Test
	public void radarImagesDownloadedOnce() throws Exception {
		TestDb.start();
		String table = "[tj_source].[dbo].[tbl_parse_radar] order by FName";
		List<Map<String, Object>> rows = run("com.velrovel.http.tianjin.RadarParse", table);
		assertEquals(2, rows.size());
		assertEquals("2016-01-01 20:06:00", rows.get(1).get("FupdateTime").toString().substring(0, 19));
		assertTrue(new File(rows.get(1).get("FPath").toString()).isFile());
		assertEquals(2, run("com.velrovel.http.tianjin.RadarParse", table).size());
	}

	@Test
	public void lightningFollowsTheNextPage() throws Exception {
		TestDb.start();
		List<Map<String, Object>> rows = run("com.velrovel.http.tianjin.LightParse", "[tj_source].[dbo].[tbl_parse_light] order by happenTime");
		assertEquals(3, rows.size());
		assertEquals("武清区", rows.get(0).get("area"));
	}

	@Test
	public void documentLightningFollowsTheNextPage() throws Exception {
		TestDb.start();
		List<Map<String, Object>> rows = run("com.velrovel.http.tianjin.DocmentLightParse", "[tj_source].[dbo].[tbl_parse_light] order by happenTime");
		assertEquals(3, rows.size());
		assertEquals("-25.3", rows.get(1).get("strength"));
	}

	@Test
	public void oceanForecastOnceForTheFile() throws Exception {
		TestDb.start();
		String table = "[tj_source].[dbo].[tbl_data_oceanForcast_gxParse]";
		List<Map<String, Object>> rows = run("com.velrovel.http.tianjin.OceanForecastParse", table);
		assertEquals(3, rows.size());
		assertEquals("渤海", rows.get(1).get("fstationName"));
		assertEquals("1.5-1.8", rows.get(1).get("fwaveHeight"));
		assertEquals(3, run("com.velrovel.http.tianjin.OceanForecastParse", table).size());
	}

	@Test
	public void lifeIndices() throws Exception {
		TestDb.start();
		List<Map<String, Object>> rows = run("com.velrovel.http.tianjin.ZhishuParse", "[tj_source].[dbo].[tbl_parse_lifeIndex] order by fshortName");
		assertEquals(2, rows.size());
		assertEquals("穿衣指数", rows.get(0).get("fname"));
	}
}
