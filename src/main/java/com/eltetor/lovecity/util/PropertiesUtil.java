/*
 * Reads one key from a properties resource on the classpath, loading the file again on every call.
 */
package com.eltetor.lovecity.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtil {
	/**
	 * 获取配置文件的Value值
	 * 
	 * @param key
	 * @return
	 */
	public static String getValue(String key) {
		Properties pro = new Properties();
		// This stays "error" only if loading throws IOException; a key missing from the file gives
		// null instead.
		String value = "error";
		try (InputStream in = PropertiesUtil.class.getResourceAsStream("/assets/system.properties")) {
			pro.load(in);
			value = pro.getProperty(key);

		} catch (IOException e) {
		}
		return value;
	}
}
