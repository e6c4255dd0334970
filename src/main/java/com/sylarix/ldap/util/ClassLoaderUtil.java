package com.sylarix.ldap.util;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * Opens files by a path relative to the class path root that holds the project's classes, so
 * "../config/x" is the config folder beside the classes folder (WEB-INF/config in the war).
 */
public class ClassLoaderUtil {

	/**
	 * 打开文件，打不开时返回null
	 */
	public static InputStream getStream(String path) {
		try {
			URL root = ClassLoaderUtil.class.getProtectionDomain().getCodeSource().getLocation();
			return new URL(root, path).openStream();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 读取Properties文件，打不开时返回空的Properties
	 */
	public static Properties getProperties(String path) {
		Properties properties = new Properties();
		InputStream is = getStream(path);
		if (is != null) {
			try {
				properties.load(is);
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return properties;
	}
}
