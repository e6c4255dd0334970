/*
 * Runs directory-to-database sync on its own thread. initController does one directory-sync search
 * over organizational units and users; then rounds every 60 seconds send back the cookie from the
 * previous response so that only changed entries return. For each entry a map of id, delete flag
 * and attribute values is built. The map goes to DBOperate.userOP when the name starts with "CN",
 * or to DBOperate.deptOP when it starts with "OU". The connection, filter, search controls and
 * cookie are fields set by initController and reused by every ListenerLdapChange round, so run
 * starts rounds only after initController succeeds, and closes the connection when the loop ends.
 */
package com.sylarix.ldap.control;

import com.sylarix.ldap.db.DBOperate;
import com.sylarix.ldap.log.SylarixLog;
import com.sylarix.ldap.util.FileUtil;
import com.sylarix.ldap.util.LdapUtil;
import com.sylarix.ldap.util.StringUtril;
import com.sun.jndi.ldap.ctl.DirSyncControl;
import com.sun.jndi.ldap.ctl.DirSyncResponseControl;

import java.util.Hashtable;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

import org.apache.log4j.Logger;

public class LdapServiceRun extends Thread {
	/**
	 * Counts the entries seen in the current search. initController starts from the field's
	 * initial 0, and each round resets it.
	 */
	int totalResults = 0;
	LdapContext ctx;
	/**
	 * Holds the latest cookie taken from a DirSyncResponseControl. It stays null if the initial
	 * response carries none.
	 */
	byte[] cookie;
	NamingEnumeration answer = null;
	String searchFilter;
	SearchControls searchCtls;
	Control[] rspCtls;
	/**
	 * Set by LdapListener when the web application stops; the thread then ends after its round.
	 */
	volatile boolean stopped;

	@Override
	public void run() {
		// Without a finished initial pass there is no cookie for the rounds, so the thread ends.
		if (this.initController()) {
			// Runs until stopped. Each round catches its own exceptions, so one failed round does
			// not end the thread.
			while (!stopped) {
				this.ListenerLdapChange();
			}
		}
		// Also runs when initController failed after creating the context, so that connection is
		// still closed.
		try {
			if (ctx != null) {
				ctx.close();
			}
		} catch (NamingException e) {
			logger.error("关闭ldap连接异常：" + e);
		}
	}

	private static final Logger logger = SylarixLog.log;

	private boolean initController() {
		SylarixLog.initLog();
		logger.info("=====================启动控制器....开始=======================");
		try {
			Hashtable st = FileUtil.getInstance().getInitHashtable();
			ctx = new InitialLdapContext(LdapUtil.getInitHashtable(
					(String) st.get("ldapUser"),
					(String) st.get("ldapPassword"),
					(String) st.get("ldapUrl")), null);

			// Create the search controls
			searchCtls = new SearchControls();

			// Specify the attributes to be returned
			String returnedAtts[] = { "cn", "displayName", "sn", "mail", "ou",
					"superDeptId" };
			searchCtls.setReturningAttributes(returnedAtts);

			// Specify the search scope
			searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);

			Control[] ctls = { new DirSyncControl() };
			ctx.setRequestControls(ctls);

			String modifyTimeStamp = (String) st.get("ldapLastModifyTime");// 从配置文件中读取修改时间
			String signFlag = ">=";
			if ("*".equals(modifyTimeStamp)) {// 如果上次修改时间设置为*则激活全量查询
				signFlag = "=";
			}
			searchFilter = "(&(|(objectClass=organizationalUnit)(objectClass=user))(modifyTimestamp"
					+ signFlag + modifyTimeStamp + "))";
			answer = ctx.search(LdapUtil.searchBase, searchFilter,
					searchCtls);

			while (answer.hasMoreElements()) {
				SearchResult sr = (SearchResult) answer.next();
				totalResults++;
				// flag 为CN是用户 flag为OU是部门
				String flag = sr.getName().substring(0, 2);
				Attributes attrs = sr.getAttributes();

				Hashtable newhashtable = new Hashtable();
				// 是否删除
				boolean isDelete = StringUtril.isDelete(sr.getName());
				String id = null;
				if (isDelete) {
					id = StringUtril.getID(StringUtril.getDeleteDnName(sr
							.getName()));
				} else {
					id = StringUtril.getID(sr.getName());
				}

				newhashtable.put("isDelete", isDelete);
				newhashtable.put("id", id);
				// For deleted entries the map carries only isDelete and id, so DBOperate receives
				// no attribute values for them.
				if (attrs != null && !isDelete) {
					try {
						for (NamingEnumeration ae = attrs.getAll(); ae
								.hasMore();) {

							String attributeValue = null;
							Attribute attr = (Attribute) ae.next();
							logger.info("Attribute: " + attr.getID());
							for (NamingEnumeration e = attr.getAll(); e
									.hasMoreElements();) {
								attributeValue = e.next().toString();
								logger.info("   " + attributeValue);
							}
							if (attributeValue != null) {// 无值的属性不放入
								newhashtable.put(attr.getID(), attributeValue);
							}
						}
					} catch (NullPointerException e) {
						System.err.println();
					}
				}

				if ("CN".equals(flag)) {
					logger.info("更新的是用户：" + sr.getName());
					DBOperate.userOP(newhashtable);
				} else if ("OU".equals(flag)) {
					logger.info("更新的是部门：" + sr.getName());
					DBOperate.deptOP(newhashtable);
				}
			}

			logger.info("Current results: " + totalResults);

			// Examine the dirsync response control
			if ((rspCtls = ctx.getResponseControls()) != null) {
				System.out.println("Response Controls: " + rspCtls.length);
				for (int i = 0; i < rspCtls.length; i++) {
					if (rspCtls[i] instanceof DirSyncResponseControl) {
						DirSyncResponseControl rspCtl = (DirSyncResponseControl) rspCtls[i];
						cookie = rspCtl.getCookie();
						logger.info("Flag: " + rspCtl.getFlag());
						logger.info("Length: " + rspCtl.getMaxReturnLength());
						logger.info("Cookie: " + cookie.toString());
					}
				}
			}
			logger.info("======================启动控制器....完毕========================");
			// Returns true whenever the search finished, even if no response control supplied a
			// cookie.
			return true;
		} catch (Exception e) {
			logger.error("Problem searching directory: " + e);
			return false;
		}
	}

	/**
	 * Each call is one round: search with the current cookie, send each change to the database,
	 * store the new cookie, then sleep. Any exception in the round, including one from DBOperate,
	 * is printed and logged. When the round fails before its response controls are read, cookie
	 * keeps its old value, so the next round asks from the same point.
	 */
	private void ListenerLdapChange() {

		try {
			totalResults = 0;
			// Rebuilt every round because the cookie changes. ctx sends these request controls
			// with the search that follows.
			ctx.setRequestControls(new Control[] { new DirSyncControl(
					1, Integer.MAX_VALUE, cookie, true) });

			// Rounds use LdapUtil.searchBase, as the initial pass does.
			answer = ctx.search(LdapUtil.searchBase, searchFilter, searchCtls);
			while (answer.hasMoreElements()) {
				SearchResult sr = (SearchResult) answer.next();
				totalResults++;
				// As in the initial pass, a name shorter than two characters throws; here that
				// ends only this round.
				String flag = sr.getName().substring(0, 2);
				Attributes attrs = sr.getAttributes();// 获取结果属性

				Hashtable hashtable = new Hashtable();
				boolean isDelete = StringUtril.isDelete(sr.getName());
				String id = null;
				if (isDelete) {
					id = StringUtril.getID(StringUtril
							.getDeleteDnName(sr.getName()));
				} else {
					id = StringUtril.getID(sr.getName());
				}

				hashtable.put("isDelete", isDelete);
				hashtable.put("id", id);
				if (attrs != null && !isDelete) {
					try {
						for (NamingEnumeration ae = attrs.getAll(); ae
								.hasMore();) {

							String attributeValue = null;
							Attribute attr = (Attribute) ae.next();
							logger.info("Attribute: " + attr.getID());
							for (NamingEnumeration e = attr.getAll(); e
									.hasMoreElements();) {
								attributeValue = e.next().toString();
								logger.info("   " + attributeValue);
							}
							if (attributeValue != null) {// 无值的属性不放入
								hashtable.put(attr.getID(), attributeValue);
							}
						}
					} catch (NullPointerException e) {
						System.err.println();
					}
				}
				if ("CN".equals(flag)) {
					logger.info("更新的是用户：" + sr.getName());
					DBOperate.userOP(hashtable);
				} else if ("OU".equals(flag)) {
					logger.info("更新的是部门：" + sr.getName());
					DBOperate.deptOP(hashtable);
				}
			}

			if (totalResults != 0) {
				logger.info("Recently Modified: " + totalResults);
			}
			// Examine the dirsync response control
			// 此处获取到每次返回的cookie
			if ((rspCtls = ctx.getResponseControls()) != null) {
				for (int i = 0; i < rspCtls.length; i++) {
					if (rspCtls[i] instanceof DirSyncResponseControl) {
						DirSyncResponseControl rspCtl = (DirSyncResponseControl) rspCtls[i];
						cookie = rspCtl.getCookie();
					}
				}
			}
			// Thread.sleep throws at once when the interrupt flag is already set. So an interrupt
			// from LdapListener that arrives during the search still ends this sleep immediately.
			try {
				// An interrupt is only logged; the round then ends and run starts the next one,
				// unless the thread was stopped.
				Thread.sleep(60000);// 系统间隔时间 60秒
			} catch (InterruptedException e) {
				logger.info("sleep interrupted");
			}
		} catch (Exception E) {
			E.printStackTrace();
			logger.error("监听ldap数据变化过程异常！！！");
		}

	}

	/**
	 * Calls run directly, so the sync loop runs on the main thread. Nothing sets stopped here, so
	 * it runs until the process ends or initialization fails.
	 */
	public static void main(String[] args) {
		LdapServiceRun serviceRun=new LdapServiceRun();
		serviceRun.run();
	}

}
