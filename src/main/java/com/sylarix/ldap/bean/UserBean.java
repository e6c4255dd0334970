package com.sylarix.ldap.bean;

import java.util.Hashtable;

/**
 * 映射用户信息表
 */
public class UserBean{

	
	/**
	 * Builds a user from a directory-change table: "id" becomes userId, "mail" becomes mail,
	 * "cn" becomes loginName and "displayName" becomes userName. A missing key leaves that field
	 * null.
	 */
	public UserBean(Hashtable ht){
		this.userId = (String) ht.get("id");
		this.mail = (String) ht.get("mail");
		this.loginName = (String) ht.get("cn");
		this.userName = (String) ht.get("displayName");
	}
	/**
	 * 用户ID 
	 */
	private String userId;

	/**
	 * 邮箱 
	 */
	private String mail;

	/**
	 * 登录名 
	 */
	private String loginName;

	/**
	 * 用户姓名 
	 */
	private String userName;

	public String getUserId() {
		return this.userId;
	}
	public String getMail() {
		return this.mail;
	}
	public String getLoginName() {
		return this.loginName;
	}
	public String getUserName() {
		return this.userName;
	}
}
