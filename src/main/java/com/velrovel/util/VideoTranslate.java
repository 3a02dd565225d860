/*
 * Converts one file into another by running an external program named by the ffmpeg key of an ini
 * file, which is read as Java properties. Success is judged by the program's exit code.
 */
package com.velrovel.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 视频格式转换：调用 config.ini 中 ffmpeg= 指定的转换程序
 */
public class VideoTranslate {
	private static Log log = LogFactory.getLog(VideoTranslate.class);
	private String ffmpeg;

	public VideoTranslate(String iniPath) {
		Properties ini = new Properties();
		try {
			InputStream in = new FileInputStream(iniPath);
			ini.load(in);
			in.close();
		} catch (IOException e) {
			log.error("读取视频转换配置失败:" + iniPath, e);
		}
		// If the file is unreadable or lacks the key, the plain command ffmpeg is used and must be
		// on the PATH.
		ffmpeg = ini.getProperty("ffmpeg", "ffmpeg");
	}

	/**
	 * 把 src 转为 dest，等待转换结束
	 */
	public boolean convert(String src, String dest) {
		try {
			// -y lets the program overwrite dest. Its combined output goes to dest plus '.log', so
			// the process never blocks on an unread pipe.
			Process p = new ProcessBuilder(ffmpeg, "-y", "-i", src, dest).redirectErrorStream(true)
					.redirectOutput(new File(dest + ".log")).start();
			int code = p.waitFor();
			// The log is removed once the process ends, so only the exit code remains; the result
			// is true only for exit code 0.
			new File(dest + ".log").delete();
			log.info("视频转换 " + src + " -> " + dest + " : " + code);
			return code == 0;
		} catch (Exception e) {
			log.error("视频转换失败:" + src, e);
			return false;
		}
	}
}
