/*
 * Bundles the values for a report template: single values by key, plus sheet names and data items
 * for dynamic tabs. Fields start as empty collections, so getters return non-null until a setter
 * is given null.
 */
package com.almevel.admin.excelmanage.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportData {
	private Map<String, Object> datas =new HashMap<String, Object>();//模板中单值有关数据
	private List<String> multiplesheetNames=new ArrayList<String>();//模板中动态页签表中数据的页签名集合
	private List<? extends Object> multiplesheetdataList=new ArrayList<Object>();//模板中动态页签表中的数据集合
	public Map<String, Object> getDatas() {
		return datas;
	}
	public void setDatas(Map<String, Object> datas) {
		this.datas = datas;
	}
	public List<String> getMultiplesheetNames() {
		return multiplesheetNames;
	}
	public void setMultiplesheetNames(List<String> multiplesheetNames) {
		this.multiplesheetNames = multiplesheetNames;
	}
	/**
	 * Because of the wildcard type, callers cannot add non-null items through this list; they
	 * build a list and pass it to the setter.
	 */
	public List<? extends Object> getMultiplesheetdataList() {
		return multiplesheetdataList;
	}
	public void setMultiplesheetdataList(List<? extends Object> multiplesheetdataList) {
		this.multiplesheetdataList = multiplesheetdataList;
	}


	
	
}
