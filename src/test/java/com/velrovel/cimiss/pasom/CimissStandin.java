/*
 * Each instance owns a new temp directory and a CimissServer on a system-chosen free port (0) that
 * serves files from it. Tests write record files with put, insert baseRow into tbl_base_cimiss so
 * the jobs call that port, and must call stop in a finally block. hour builds whole-hour time
 * strings that are used both inside records and in expected rows.
 */
package com.velrovel.cimiss.pasom;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import com.sun.net.httpserver.HttpServer;

import standin.CimissServer;

/** 测试用：在临时目录起 CIMISS 替身（standin.CimissServer），作业的记录写成该目录下的 json 文件 */
public class CimissStandin {
	private final File dir;
	private final HttpServer server;

	public CimissStandin() throws IOException {
		dir = Files.createTempDirectory("cimiss").toFile();
		server = CimissServer.start(0, dir);
	}

	/** tbl_base_cimiss 的一行，指向本替身 */
	public String baseRow() {
		// The port is read from the running server, so the row is valid only between the
		// constructor and stop.
		return "insert into tbl_base_cimiss(userId,userPwd,wsdl,targetNamespace,timeoutInMilliSeconds) values ('u','p',"
				+ "'http://127.0.0.1:" + server.getAddress().getPort() + "/cimiss-web/services/ws','http://ws.api.cimiss.cma.cn/','5000')";
	}

	/** 写入一个记录文件，json 为 JSON 数组 */
	public void put(String name, String json) throws IOException {
		// Overwrites any earlier file of the same name, which lets a test change what the server
		// returns between two job runs.
		Files.write(new File(dir, name).toPath(), json.getBytes("UTF-8"));
	}

	public void stop() {
		server.stop(0);
	}

	/** 本机（北京）时间 back 小时前的整点，yyyy-MM-dd HH:00:00；back 为 8 时即 CIMISS 的世界时 */
	public static String hour(int back) {
		// At 14:37 local time, hour(8) gives today 06:00:00 and hour(0) gives 14:00:00. Calendar
		// rolls the date back when back crosses midnight, and the HH:00:00 pattern drops minutes
		// and seconds.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.HOUR_OF_DAY, -back);
		return new SimpleDateFormat("yyyy-MM-dd HH:00:00").format(c.getTime());
	}
}
