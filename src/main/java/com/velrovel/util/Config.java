/*
 * Other classes read their settings through this class, often in static initializers. The file is
 * loaded once into a shared Properties object, and each lookup checks a -D system property first,
 * then the file, then the caller's default.
 */
package com.velrovel.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 读取 db.properties 的配置，同名的 Java 系统属性优先
 */
public class Config {
	private static Log log = LogFactory.getLog(Config.class);
	private static Properties props = new Properties();

	static {
		// A missing file is not an error: the properties stay empty, and lookups fall back to
		// system properties or defaults.
		InputStream in = Config.class.getClassLoader().getResourceAsStream("db.properties");
		try {
			if (in != null) {
				props.load(in);
				in.close();
			}
		} catch (IOException e) {
			log.error("读取db.properties异常", e);
		}
	}

	public static String get(String key) {
		return get(key, null);
	}

	public static String get(String key, String defaultValue) {
		// For example, with -Dcimiss.timeoutInMilliSeconds=30000 set and 60000 in the file, 30000
		// wins. With neither set, the default is returned, and get(key) gives null.
		return System.getProperty(key, props.getProperty(key, defaultValue));
	}
}
