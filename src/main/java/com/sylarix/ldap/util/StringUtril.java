/*
 * Small helpers for directory names: cutting a name at a deletion marker, spotting a Deleted
 * Objects suffix and taking the value of the first component.
 */
package com.sylarix.ldap.util;

import com.sylarix.ldap.log.SylarixLog;

import org.apache.log4j.Logger;

public class StringUtril {
	private static final Logger logger=SylarixLog.log;
	public static String getDeleteDnName(String srcStr){
		if(srcStr==null){
			return null;
		}
		String deleteString="\nDEL:";
		int flag=srcStr.indexOf(deleteString);
		// Keeps the text before the first newline that is followed by DEL:.
		return srcStr.substring(0,flag);
	}
	public static boolean isDelete(String srcStr){
		if(srcStr==null){
			return false;
		}
		String deleteString="CN=Deleted Objects";
		if(srcStr.length()<deleteString.length()){
			return false;
		}
		String endStr=srcStr.substring(srcStr.length()-deleteString.length(),srcStr.length());
		if(endStr.equals(deleteString)){
			return true;
		}
		return false;
	}
	public static String getID(String srcStr){
		if(srcStr==null){
			return null;
		}
		String deleteString=",";
		int flag=srcStr.indexOf(deleteString);
		if(flag<1){
			flag=srcStr.length();
		}
		// Skips the first three characters, so "CN=Tom,OU=x" gives "Tom". With no comma, or one at
		// index 0, the result runs to the end.
		return srcStr.substring(3,flag);
	}

	public static void main(String[] args) {
		SylarixLog.initLog();
		String srcStr="CN=张三  DEL: ";
		logger.info(getID(srcStr.trim()));
	}

}
