/*
 * Runs SQL over connections from the shared DBConnectManager. executeQuery keeps its connection
 * and statement in instance fields so the caller can read the ResultSet; the caller must then call
 * closeConn on the same instance. The update and insert methods open a connection per call and
 * close it on every path. They report the outcome as true or false rather than throwing. Batch
 * versions turn off autocommit, so all their statements commit together or are rolled back
 * together.
 */
package com.sylarix.ldap.db;

import com.sylarix.ldap.log.SylarixLog;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Logger;

public class DBUtil {
	
	private static final Logger logger = SylarixLog.log;
	/**
	 * Static, so the manager, and with it the driver load, is set up once when this class is
	 * initialised.
	 */
	private static DBConnectManager connectManager = DBConnectManager.getInstance();
	private Connection conn1 = null;
	private Statement stmt1 = null;

	
	/**
	 * SQLException is logged and null returned, while other exceptions from getConnection
	 * propagate. Each call replaces conn1 and stmt1, so an instance holds one open query at a
	 * time.
	 */
	public ResultSet executeQuery(String sql) throws Exception {
		ResultSet rs = null;

		try {
			conn1 = connectManager.getConnection();
			logger.info("DBBean:executeQuery:" + conn1);
			stmt1 = conn1.createStatement();
			logger.info("DBBean:executeQuery:" + sql);
			rs = stmt1.executeQuery(sql);
		} catch (SQLException ex) {
			logger.error("数据库连接组件executeQuery: " + ex.getMessage());
		}
		return rs;
	}

	//更新一条sql语句
	public boolean updateSql(String sql) {
		
		// conn and stmt are fresh locals, so every call opens and closes its own connection.
		Connection conn = null;
		Statement stmt = null;
		try {
			if (conn == null || conn.isClosed()) {	
				conn = connectManager.getConnection();
			}
			if (stmt == null) {
				stmt = conn.createStatement();
			}
			logger.info(sql);
			stmt.executeUpdate(sql);
			close(conn,stmt);
		} catch (Exception ex) {
			ex.printStackTrace();
			close(conn,stmt);
			return false;
		} finally {
			// close runs again here after the try or catch already called it; the isClosed guard
			// skips the connection, and under JDBC closing a closed Statement has no effect.
			close(conn,stmt);
		}
		return true;
	}
	
	//更新多条sql语句
	public boolean updateSql(String[] sqls) {
		Connection conn = null;
		Statement stmt = null;	
		try {
			if (conn == null || conn.isClosed()) {
				conn = connectManager.getConnection();
				conn.setAutoCommit(false);
			}
			if (stmt == null) {
				stmt = conn.createStatement();
			}
			// Autocommit is off, so the statements run trimmed, in array order, as one
			// transaction; the first failure skips the rest and jumps to rollback.
			for (int i = 0; i < sqls.length; i++) {
				logger.info(sqls[i].trim());
				stmt.executeUpdate(sqls[i].trim());
			}
			conn.commit();
			// Autocommit is restored after the commit so the connection is closed in its default
			// mode.
			conn.setAutoCommit(true);
			close(conn,stmt);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.error("事务失败！！！");
			try {
				// If getConnection itself failed, conn is still null and this call throws; the
				// inner catch then returns false as well.
				conn.rollback();
				conn.setAutoCommit(true);
				close(conn,stmt);
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				close(conn,stmt);			
				return false;
			}
		} finally {
			close(conn,stmt);	
		}

	}
	
	
	//插入一条sql语句
	public boolean insertSql(String sql) {
		
		Connection conn = null;
		Statement stmt = null;
		try {
			if (conn == null || conn.isClosed()) {	
				conn = connectManager.getConnection();
			}
			if (stmt == null) {
				stmt = conn.createStatement();
			}
			logger.info(sql);
			stmt.executeUpdate(sql);
			close(conn,stmt);
		} catch (Exception ex) {
			ex.printStackTrace();
			close(conn,stmt);
			return false;
		} finally {
			close(conn,stmt);
		}
		return true;
	}
	
	//插入多条sql语句
	public boolean insertSql(String[] sqls) {
		Connection conn = null;
		Statement stmt = null;	
		try {
			if (conn == null || conn.isClosed()) {
				conn = connectManager.getConnection();
				conn.setAutoCommit(false);
			}
			if (stmt == null) {
				stmt = conn.createStatement();
			}
			for (int i = 0; i < sqls.length; i++) {
				logger.info(sqls[i].trim());
				stmt.executeUpdate(sqls[i].trim());
			}
			conn.commit();
			conn.setAutoCommit(true);
			close(conn,stmt);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.error("事务失败！！！");
			try {
				conn.rollback();
				conn.setAutoCommit(true);
				close(conn,stmt);
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				close(conn,stmt);			
				return false;
			}
		} finally {
			close(conn,stmt);	
		}

	}
	
	//插入多条sql语句
	public boolean insertSql(Vector sql) {
		Connection conn = null;
		Statement stmt = null;	
		try {
			if (conn == null || conn.isClosed()) {
				conn = connectManager.getConnection();
				conn.setAutoCommit(false);
			}
			if (stmt == null) {
				stmt = conn.createStatement();
			}
			for (int i = 0; i < sql.size(); i++) {
				logger.info(sql.elementAt(i).toString().trim());
				stmt.executeUpdate(sql.elementAt(i).toString().trim());
			}
			conn.commit();
			conn.setAutoCommit(true);
			close(conn,stmt);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.error("事务失败！！！");
			try {
				conn.rollback();
				conn.setAutoCommit(true);
				close(conn,stmt);
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				close(conn,stmt);			
				return false;
			}
		} finally {
			close(conn,stmt);	
		}

	}
	
	// 关闭数据库连接
	public void close(Connection conn,Statement stmt) {
		try {
			if(stmt != null) {
				stmt.close();
			}
			
			if (conn != null && !conn.isClosed()) {
				logger.info("关闭连接");
				conn.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.error("Connection or Statement close is failed!!!");
		}
	}


	/**
	 * Closes the fields set by executeQuery. Errors in the first attempt are ignored, and the
	 * finally block closes both again; the fields keep their references afterwards.
	 */
	public void closeConn() {
		try {
			if (stmt1 != null) {
				stmt1.close();
			}

			if (conn1 != null) {

				logger.info("DBBean:closeConn:" + conn1);
				conn1.close();
			}
		} catch (Exception ex) {
		} finally {
			try {
				if (stmt1 != null)
					stmt1.close();
				if (conn1 != null)
					conn1.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	/**
	 * Running this initialises DBUtil's static fields first, so the DBConnectManager instance is
	 * created and the driver load attempted before logging is set up.
	 */
	public static void main(String[] args) {
	
		//初始化log
		SylarixLog.initLog();
		Logger logger = SylarixLog.log;
		logger.info("test.....");
	}
}
