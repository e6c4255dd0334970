/*
 * Keeps one shared log4j Logger for the other classes and configures log4j from
 * ../config/ldaplog4j.properties, read through ClassLoaderUtil; initLog must run before that
 * configuration takes effect.
 */
package com.sylarix.ldap.log;

import com.sylarix.ldap.util.ClassLoaderUtil;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class SylarixLog {
	static public Logger log=Logger.getLogger("");
	public static void initLog(){
		String path="../config/ldaplog4j.properties";

		Properties properties=ClassLoaderUtil.getProperties(path);
		PropertyConfigurator.configure(properties);
	}

	public static void main(String[] args) {
		initLog();
		log.error("test.......");
		log.error("233443.......");
	}
}
