/*
 * Mirrors user and department changes, each given as a Hashtable, into the user_, contact_ and
 * organization_ tables. userOP and deptOP read isDelete and id and build a UserBean or
 * OrganizationBean from the same table. They then either delete, or ask isExistUser/isExistDept
 * whether a row exists and choose update or insert. Every helper builds SQL text with escape
 * applied to each quoted value and runs it through a new DBUtil. Helpers report failure as false
 * instead of throwing, so the dispatch methods only log it. Users are deactivated, while
 * departments are deleted outright.
 */
package com.sylarix.ldap.db;

import com.sylarix.ldap.bean.OrganizationBean;
import com.sylarix.ldap.bean.UserBean;
import com.sylarix.ldap.log.SylarixLog;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class DBOperate {
	private static final Logger logger = SylarixLog.log;

	// 转义SQL字符串字面量中的单引号，null原样返回
	private static String escape(String value) {
		// Doubling each quote keeps it inside the surrounding SQL literal, e.g. O'Neil becomes
		// O''Neil; every value placed between quotes in this class passes through here.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * 用户操作
	 * @param hashtable
	 * @throws Exception 
	 */
	public static void userOP(Hashtable hashtable) throws Exception {
		if (hashtable == null) {
			throw new NamingException("hashtable 为空！")   ;
		}
		logger.info("开始同步数据库：用户数据！");
		
		// isDelete must hold a Boolean. A missing key fails with NullPointerException on unboxing
		// and another type fails with ClassCastException, and neither is caught below, since the
		// catch only takes SQLException.
		boolean isDelete = ((Boolean) hashtable.get("isDelete")).booleanValue();
		String userId = (String) hashtable.get("id");
		
		// The bean is built from the whole table and supplies the mail, login name and user name
		// used in the SQL.
		UserBean userBean = new UserBean(hashtable);
		try{
			if(isDelete){
				logger.info("删除用户："+userId);
				/*********************************************/
				boolean isSql = deleteUser(userBean);
				if(!isSql){
					logger.error("删除用户失败！"+userId);
				}
				/********************************************/
			} else{
				// A null id makes isExistUser throw a plain Exception that leaves userOP. An
				// existing row, even one deactivated by deleteUser, leads to the update path.
				boolean isDBUser = isExistUser(userId);
				if (isDBUser) {	// 如果数据库中存在此人，修改
					logger.info("修改用户："+userId);
					/*********************************************/
					boolean isSql = updateUser(userBean);
					if(!isSql){
						logger.error("修改用户失败！"+userId);
					}
					/*********************************************/
				} else{    //如果数据库中不存在此人，添加
					logger.info("添加用户："+userId);
					/*********************************************/
					boolean isSql = addUser(userBean);
					if(!isSql){
						logger.error("添加用户失败！"+userId);
					}
					/*********************************************/
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			logger.error("执行sql过程异常！");
		}
	}
	
	/**
	 * 部门操作
	 * @param hashtable
	 * @throws Exception 
	 */
	public static void deptOP(Hashtable hashtable) throws Exception {
		if (hashtable == null) {
			throw new NamingException("hashtable 为空！")   ;
		}
		logger.info("开始同步数据库：部门数据！");
		
		boolean isDelete = ((Boolean) hashtable.get("isDelete")).booleanValue();
		String deptId = (String) hashtable.get("id");
		
		OrganizationBean orgBean = new OrganizationBean(hashtable);
		try{
			if(isDelete){
				System.out.println("删除部门："+deptId);
				/*********************************************/
				boolean isSql = deleteDept(orgBean);
				if(!isSql){
					logger.error("删除部门失败！"+deptId);
				}
				/********************************************/
			} else{
				DBUtil dbUtil = new DBUtil();
				boolean isDBDept = isExistDept(deptId);
				if (isDBDept) {	// 如果数据库中存在此部门，修改
					logger.info("修改部门："+deptId);
					/*********************************************/
					boolean isSql = updateDept(orgBean);
					if(!isSql){
						logger.error("修改部门失败！"+deptId);
					}
					/*********************************************/
				} else{    //如果数据库中不存在此部门，添加
					logger.info("添加部门："+deptId);
					/*********************************************/
					boolean isSql = addDept(orgBean);
					if(!isSql){
						logger.error("添加部门失败！"+deptId);
					}
					/*********************************************/
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			logger.error("执行sql过程异常！");
		}
	}
	
	/***************在数据库中判断时是否存在此usr***************/
	public static boolean isExistUser(String userId) throws Exception{
		if(userId == null){
			throw new Exception("传入的userId为空！");
		}
		boolean returnFlag = false;
		String sql = "select * from user_  where userid='" + escape(userId) + "'";
		DBUtil dbUtil = new DBUtil();
		ResultSet set = dbUtil.executeQuery(sql);
		// executeQuery returns null when the query fails with SQLException, so a failed lookup
		// counts as no row and the caller takes the insert path.
		if (set != null && set.next()) {
			returnFlag = true;
		}
		// Must come after set.next(), because closing the statement and connection also closes the
		// ResultSet.
		dbUtil.closeConn();
		
		return returnFlag;
	}
	
	/***************在数据库中添加一个user***************/
	public static boolean addUser(UserBean userBean){
		if(userBean == null){
			logger.error("添加用户错误：userBean为空！");
			return false;
		}
		
		boolean returnFlag = false;
		String userId = userBean.getUserId();
		if(userId == null){
			logger.error("添加用户错误：userId为空！");
			return false;
		}
		
		StringBuffer sqlUser = new StringBuffer();
		StringBuffer sqlContact = new StringBuffer();
		// The user_ and contact_ rows share userId as key: it is both userid and contactid, which
		// updateUser relies on when it updates contact_ by contactid.
		sqlUser.append("insert into user_(userid,companyid,emailaddress,active_,loginname,createdate,modifieddate) ");
		// active_ starts at 1 and deleteUser later sets it to 0; both dates come from the database
		// clock via sysdate.
		sqlUser.append(" values('" + escape(userId) + "','liferay.com','" + escape(userBean.getMail())+ "',1,'"+ escape(userBean.getLoginName())+ "',sysdate,sysdate)");
		
		sqlContact.append("insert into contact_(contactid,companyid,userid,firstname,createdate,modifieddate) ");
		sqlContact.append(" values('" + escape(userId) + "','liferay.com','" + escape(userId) + "'," + "'" + escape(userBean.getUserName()) + "',sysdate,sysdate)");
		
		// insertSql(String[]) runs these in order in one transaction, so a failed contact_ insert
		// also rolls back the user_ row and the method returns false.
		String[] sqls = new String[]{sqlUser.toString(),sqlContact.toString()};
		try{
			DBUtil dbUtil = new DBUtil();
			returnFlag = dbUtil.insertSql(sqls);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("添加用户过程异常！用户ID:" + userId);
		}
		return returnFlag;
	}
	
	/***************在数据库中删除一个user***************/
	public static boolean deleteUser(UserBean userBean){
		if(userBean == null){
			return false;
		}
		
		boolean returnFlag = false;
		String userId = userBean.getUserId();
		
		StringBuffer sqlUser = new StringBuffer();
		// A delete only marks the row inactive and stamps modifieddate; the user_ row and its
		// contact_ row stay, so isExistUser still finds them.
		sqlUser.append("update user_ set modifieddate=sysdate,active_=0 ");
		sqlUser.append(" where userid='" + escape(userId) + "'");
		
		try{
			DBUtil dbUtil = new DBUtil();
			returnFlag = dbUtil.updateSql(sqlUser.toString());
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("删除用户过程异常！用户ID:" + userId);
		}
		return returnFlag;
	}
	
	/***************在数据库中修改一个user***************/
	public static boolean updateUser(UserBean userBean){
		if(userBean == null){
			return false;
		}
		
		boolean returnFlag = false;
		String userId = userBean.getUserId();
		
		StringBuffer sqlUser = new StringBuffer();
		// modifieddate is always set first, so each optional column can be appended with a leading
		// comma. Null or empty fields are left out and keep their stored values. Example: login
		// "jdoe", mail "" and id "u1" give update user_ set modifieddate=sysdate ,loginname='jdoe'
		// where userid='u1'.
		sqlUser.append("update user_ set modifieddate=sysdate ");
		if(userBean.getLoginName() != null && !userBean.getLoginName().equals("")){
			sqlUser.append(",loginname='" + escape(userBean.getLoginName()) + "'");
		}
		if(userBean.getMail() != null && !userBean.getMail().equals("")){
			sqlUser.append(",emailaddress='" + escape(userBean.getMail()) + "'");
		}
		sqlUser.append(" where userid='" + escape(userId) + "'");
		
		StringBuffer sqlContact = null;
		// contact_ is touched only when a non-empty user name is supplied; otherwise only the
		// user_ statement runs.
		if(userBean.getUserName() != null && !userBean.getUserName().equals("")){
			sqlContact = new StringBuffer();
			sqlContact.append("update contact_ set modifieddate=sysdate ");
			if(userBean.getUserName() != null && !userBean.getUserName().equals("")){
				sqlContact.append(",firstname='" + escape(userBean.getUserName()) + "'");
			}
			sqlContact.append(" where contactid='" + escape(userId) + "'");
		}
		
		String[] sqls = null;
		// One or two statements go to updateSql(String[]), which commits them together or rolls
		// both back.
		if(sqlContact != null){
			sqls = new String[]{sqlUser.toString(),sqlContact.toString()};
		}else{
			sqls = new String[]{sqlUser.toString()};
		}
		try{
			DBUtil dbUtil = new DBUtil();
			returnFlag = dbUtil.updateSql(sqls);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("修改用户过程异常！用户ID:" + userId);
		}
		return returnFlag;
	}

	
	/***************在数据库中判断时是否存在此部门***************/
	public static boolean isExistDept(String deptId) throws Exception{
		if(deptId == null){
			throw new Exception("传入的deptId为空！");
		}
		boolean returnFlag = false;
		// Same lookup as isExistUser against organization_; a null ResultSet also counts as
		// absent.
		String sql = "select * from organization_  where organizationid='" + escape(deptId) + "'";
		DBUtil dbUtil = new DBUtil();
		ResultSet set = dbUtil.executeQuery(sql);
		if (set != null && set.next()) {
			returnFlag = true;
		}
		dbUtil.closeConn();
		
		return returnFlag;
	}
	
	/***************在数据库中添加一个部门***************/
	public static boolean addDept(OrganizationBean orgBean){
		if(orgBean == null){
			logger.error("添加部门错误：OrganizationBean为空！");
			return false;
		}
		
		boolean returnFlag = false;
		// Only a null deptId stops the insert; name and parent id go in after escaping, without
		// further checks.
		String deptId = orgBean.getDeptId();
		if(deptId == null){
			logger.error("添加部门错误：deptId为空！");
			return false;
		}
		
		StringBuffer sql = new StringBuffer();
		sql.append("insert into organization_(organizationid,companyid,parentorganizationid,name) ");
		sql.append(" values('" + escape(orgBean.getDeptId()) + "','liferay.com','" + escape(orgBean.getSuperDeptId())+ "',");
		sql.append("'"+ escape(orgBean.getDeptName()) + "')");
		try{
			DBUtil dbUtil = new DBUtil();
			// A single statement goes through insertSql(String), which opens no explicit
			// transaction; false means the insert threw and its stack trace was printed inside
			// DBUtil.
			returnFlag = dbUtil.insertSql(sql.toString());
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("添加部门过程异常！用户ID:" + deptId);
		}
		return returnFlag;
	}
	
	/***************在数据库中删除一个dept***************/
	public static boolean deleteDept(OrganizationBean orgBean){
		if(orgBean == null){
			return false;
		}
		
		boolean returnFlag = false;
		String deptId = orgBean.getDeptId();
		
		StringBuffer sql = new StringBuffer();
		// Departments are removed outright, unlike users, which deleteUser only deactivates.
		sql.append("delete from organization_");
		sql.append(" where organizationid='" + escape(deptId) + "'");
		
		try{
			DBUtil dbUtil = new DBUtil();
			returnFlag = dbUtil.updateSql(sql.toString());
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("删除部门过程异常！部门ID:" + deptId);
		}
		return returnFlag;
	}
	
	/***************在数据库中修改一个部门***************/
	public static boolean updateDept(OrganizationBean orgBean){
		if(orgBean == null){
			return false;
		}
		
		boolean returnFlag = false;
		String deptId = orgBean.getDeptId();
		
		StringBuffer sql = new StringBuffer();
		// The fixed companyid assignment gives the SET clause a first item, so name and
		// parentorganizationid can follow with leading commas; null or empty values are left out.
		// Example: name "Sales", parent "" and id "d1" set companyid and name='Sales' where
		// organizationid='d1'.
		sql.append("update organization_ set companyid='liferay.com' ");
		if(orgBean.getDeptName() != null && !orgBean.getDeptName().equals("")){
			sql.append(",name='" + escape(orgBean.getDeptName()) + "'");
		}
		if(orgBean.getSuperDeptId() != null && !orgBean.getSuperDeptId().equals("")){
			sql.append(",parentorganizationid='" + escape(orgBean.getSuperDeptId()) + "'");
		}
		sql.append(" where organizationid='" + escape(deptId) + "'");
		
		try{
			DBUtil dbUtil = new DBUtil();
			// updateSql returns true even when no row matches, since the affected-row count is not
			// checked.
			returnFlag = dbUtil.updateSql(sql.toString());
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("添加用户过程异常！部门ID:" + deptId);
		}
		return returnFlag;
	}
	
}
