/*
 * Copies the body of a URL into a named file, creating the target folder first if it is missing.
 */
package com.velrovel.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 下载文件到本地目录
 */
public class DownLoadUtil {

	public static void download(String url, String fileName, String dir) throws IOException {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		// A separator is added only when dir lacks one, so 'out' and 'out/' both put the file
		// inside out.
		if (!dir.endsWith("/") && !dir.endsWith("\\")) {
			dir = dir + File.separator;
		}
		InputStream in = new URL(url).openStream();
		// An existing file with the same name is overwritten.
		OutputStream out = new FileOutputStream(dir + fileName);
		try {
			byte[] b = new byte[2048];
			int len;
			while ((len = in.read(b)) != -1) {
				out.write(b, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
