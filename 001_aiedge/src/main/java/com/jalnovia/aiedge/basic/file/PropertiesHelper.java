/*
 * Loads one properties file as UTF-8 into an in-memory Properties at construction, looking first
 * on the classpath and then on the file system, and answers key lookups from it.
 */
package com.jalnovia.aiedge.basic.file;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 读取properties配置文件
 */
public class PropertiesHelper {

	private Properties properties = new Properties();

	/**
	 * 先在classpath中查找，找不到再按文件路径打开；文件不存在时抛出FileNotFoundException
	 */
	public PropertiesHelper(String name) throws Exception {
		InputStream in = this.getClass().getClassLoader().getResourceAsStream(name);
		if(in==null)in=new FileInputStream(name);
		// The reader wraps whichever stream was opened, so try-with-resources closes it on both
		// paths.
		try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			properties.load(reader);
		}
	}

	public String getProperty(String key) {
		return properties.getProperty(key);
	}

	public String getProperty(String key, String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}
}
