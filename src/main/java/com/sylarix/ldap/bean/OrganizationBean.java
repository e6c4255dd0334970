/*
 * Holds one department record as plain mutable fields with getter and setter pairs and no
 * validation, so any field may be null. The Hashtable constructor fills only the ID, name and
 * parent ID, reading the keys "id", "displayName" and "superDeptId", which are the same keys the
 * directory-sync threads put into each entry's map. Every other field stays null until its setter
 * is called.
 */
package com.sylarix.ldap.bean;

import java.util.Date;
import java.util.Hashtable;

/**
 * 映射组织信息表
 */
public class OrganizationBean{

	
	/**
	 * A missing key leaves its field null. A value that is not a String makes the cast throw
	 * ClassCastException, for example a Boolean stored under one of these keys. A null map throws
	 * NullPointerException on the first get.
	 */
	public OrganizationBean(Hashtable ht){
		this.setDeptId((String) ht.get("id"));
		this.setDeptName((String) ht.get("displayName"));
		this.setSuperDeptId((String) ht.get("superDeptId"));
	}
	/**
	 * Leaves all eleven fields null, for callers that fill the bean through setters.
	 */
	public OrganizationBean(){};
	/**
	 * 部门ID 
	 */
	private String deptId;

	/**
	 * 部门名称 
	 */
	private String deptName;

	/**
	 *  部门代码
	 */
	private String deptCode;

	/**
	 * 部门级别 
	 */
	private String deptLevel;

	/**
	 * 部门地区 
	 */
	private String deptArea;

	/**
	 *  部门电话 
	 */
	private String telephoneNumber;

	/**
	 * 上级部门ID  
	 */
	private String superDeptId;

	/**
	 * 部门负责人  
	 */
	private String managerId;

	/**
	 *  部门来源
	 */
	private String fromUnit;

	/**
	 * 部门标志
	 */
	private String flags; 

	/**
	 * 最后修改时间
	 */
	private Date modifyTime;
	
	/**部门ID 
	 * @param deptId
	 */
	public void setDeptId(String deptId) {
		this.deptId = deptId;
	} 
	public String getDeptId() {
		return this.deptId;
	}
	/**部门名称 
	 * @param deptName
	 */
	public void setDeptName(String deptName) {
		this.deptName = deptName;
	} 
	public String getDeptName() {
		return this.deptName;
	}
	/** 部门代码
	 * @param deptCode
	 */
	public void setDeptCode(String deptCode) {
		this.deptCode = deptCode;
	} 
	public String getDeptCode() {
		return this.deptCode;
	}
	/**部门级别 
	 * @param deptLevel
	 */
	public void setDeptLevel(String deptLevel) {
		this.deptLevel = deptLevel;
	} 
	public String getDeptLevel() {
		return this.deptLevel;
	}
	/**部门地区 
	 * @param deptArea
	 */
	public void setDeptArea(String deptArea) {
		this.deptArea = deptArea;
	} 
	public String getDeptArea() {
		return this.deptArea;
	}
	/** 部门电话 
	 * @param telephoneNumber
	 */
	public void setTelephoneNumber(String telephoneNumber) {
		this.telephoneNumber = telephoneNumber;
	} 
	public String getTelephoneNumber() {
		return this.telephoneNumber;
	}
	/**上级部门ID  
	 * @param superDeptId
	 */
	public void setSuperDeptId(String superDeptId) {
		this.superDeptId = superDeptId;
	} 
	public String getSuperDeptId() {
		return this.superDeptId;
	}
	/**部门负责人  
	 * @param managerId
	 */
	public void setManagerId(String managerId) {
		this.managerId = managerId;
	} 
	public String getManagerId() {
		return this.managerId;
	}
	/** 部门来源
	 * @param fromUnit
	 */
	public void setFromUnit(String fromUnit) {
		this.fromUnit = fromUnit;
	} 
	public String getFromUnit() {
		return this.fromUnit;
	}
	/**部门标志 
	 * @param flags
	 */
	public void setFlags(String flags) {
		this.flags = flags;
	} 
	public String getFlags() {
		return this.flags;
	}
	/**最后修改时间 
	 * @param modifyTime
	 */
	public void setModifyTime(Date modifyTime) {
		// Stores the given Date reference itself, so later changes a caller makes to that Date
		// object are seen through getModifyTime.
		this.modifyTime = modifyTime;
	} 
	public Date getModifyTime() {
		return this.modifyTime;
	}
}
