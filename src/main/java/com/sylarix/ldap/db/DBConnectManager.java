/*
 * Supplies JDBC connections to the database layer. One shared instance is created on first use,
 * and its constructor loads the driver class. Each getConnection call reads dbUrl, dbUser and
 * dbPassword from the table FileUtil returns, then opens a new connection through DriverManager.
 * Failures are logged through getErrorMessage, and connection failures are also rethrown to the
 * caller.
 */
package com.sylarix.ldap.db;

import com.sylarix.ldap.log.SylarixLog;
import com.sylarix.ldap.util.FileUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Hashtable;

import org.apache.log4j.Logger;

public class DBConnectManager{
	private static final Logger logger = SylarixLog.log;

	private final String DRIVER_NAME = "oracle.jdbc.driver.OracleDriver";
	private String url;
	private String user;
	private String password;
	private Connection myConnection = null;
	
	private static DBConnectManager dbConnectManager;
	
	/**
	 * Creates the instance on the first call and returns that same object afterwards; DBUtil
	 * reaches it through its static field.
	 */
	public static DBConnectManager getInstance(){
		if(dbConnectManager == null){
			dbConnectManager = new DBConnectManager();
		}
		return dbConnectManager;
	}

	public DBConnectManager() {
		try {
			Class.forName(DRIVER_NAME);
		} catch (java.lang.ClassNotFoundException ex) {
			logger.error(getErrorMessage(ex,"The Driver loaded error,please contact to your Software Designer!"));
		}
	}

	/**
	 * Joins the prefix and the exception message with no separator, e.g. prefix "X" and message
	 * "boom" give "Xboom".
	 */
	public String getErrorMessage(Exception ex, String alarmMessage) {
		StringBuffer errorStringBuffer = new StringBuffer();
		errorStringBuffer.append(alarmMessage);
		errorStringBuffer.append(ex.getMessage());
		return errorStringBuffer.toString();
	}

	public Connection getConnection() throws Exception {
		Hashtable st = FileUtil.getInstance().getInitHashtable();
		url = (String) st.get("dbUrl");
		user = (String) st.get("dbUser");
		password = (String) st.get("dbPassword");	
		try {
			myConnection = DriverManager.getConnection(url, user, password);
		} catch (Exception ex) {
			logger
					.error(getErrorMessage(ex,
							"Can not get connection,please contact to your Software Designer!")
							.toString());
			throw ex;
		}
		// Only the latest connection is kept in myConnection, and that is the one close() acts on.
		return myConnection;
	}

	public void close() throws SQLException {
		if (myConnection != null) {
			myConnection.close();
		}
	}

}
