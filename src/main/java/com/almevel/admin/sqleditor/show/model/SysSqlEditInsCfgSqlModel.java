/*
 * Holds codes and string fragments tied to one editor, with fields named after statement clauses
 * such as from, where and group, plus a map of where entries and a left, right and compare
 * condition triple. It is a plain mutable bean: every field has a getter and a setter, and nothing
 * is computed inside it.
 */
package com.almevel.admin.sqleditor.show.model;

import com.almevel.common.base.BasePageModel;

import java.util.HashMap;
import java.util.Map;

public class SysSqlEditInsCfgSqlModel extends BasePageModel {
	
	private String editorcode;

	private String targettab;
	private String targetCode;

	/**
	 * The key codes and the statement fragments default to the empty string, so unset ones add
	 * nothing when concatenated. A null field would instead insert the text null.
	 */
	private String pkcode = "";
	
	private String unpkcode="";
	
	private String pkstat="";
	
	private String unpkstat="";
	
	private String groupstat="";

	private String wherestat="";

	/**
	 * Starts as an empty HashMap and is returned without copying, so entries put through
	 * getWhereMap land in this model.
	 */
	private Map<String,String> whereMap = new HashMap<>();

	private String fromstat="";

	/**
	 * Unlike the fragments, leftcond, rightcond, compare, editorcode, targettab and targetCode
	 * have no default and stay null until set.
	 */
	private String leftcond;

	private String rightcond;

	private String compare;

	private String datascope="";

	
	
	public String getCompare() {
		return compare;
	}



	public void setCompare(String compare) {
		this.compare = compare;
	}



	public String getLeftcond() {
		return leftcond;
	}



	public void setLeftcond(String leftcond) {
		this.leftcond = leftcond;
	}



	public String getRightcond() {
		return rightcond;
	}



	public void setRightcond(String rightcond) {
		this.rightcond = rightcond;
	}



	public String getTargetCode() {
		return targetCode;
	}



	public void setTargetCode(String targetCode) {
		this.targetCode = targetCode;
	}



	public String getTargettab() {
		return targettab;
	}



	public void setTargettab(String targettab) {
		this.targettab = targettab;
	}



	public String getEditorcode() {
		return editorcode;
	}


	public void setEditorcode(String editorcode) {
		this.editorcode = editorcode;
	}


	public String getPkcode() {
		return pkcode;
	}


	public void setPkcode(String pkcode) {
		this.pkcode = pkcode;
	}


	public String getUnpkcode() {
		return unpkcode;
	}


	public void setUnpkcode(String unpkcode) {
		this.unpkcode = unpkcode;
	}


	public String getPkstat() {
		return pkstat;
	}


	public void setPkstat(String pkstat) {
		this.pkstat = pkstat;
	}


	public String getUnpkstat() {
		return unpkstat;
	}


	public void setUnpkstat(String unpkstat) {
		this.unpkstat = unpkstat;
	}


	public String getGroupstat() {
		return groupstat;
	}


	public void setGroupstat(String groupstat) {
		this.groupstat = groupstat;
	}


	public String getWherestat() {
		return wherestat;
	}


	public String getDatascope() {
		return datascope;
	}


	public void setDatascope(String datascope) {
		this.datascope = datascope;
	}


	public void setWherestat(String wherestat) {
		this.wherestat = wherestat;
	}


	public String getFromstat() {
		return fromstat;
	}


	public void setFromstat(String fromstat) {
		this.fromstat = fromstat;
	}

	public Map<String, String> getWhereMap() {
		return whereMap;
	}

	public void setWhereMap(Map<String, String> whereMap) {
		this.whereMap = whereMap;
	}
}
