/*
 * Flowchart node value object carrying its ID, display label and type plus the branch result,
 * return value and condition data read from the chart.
 */
package com.almevel.admin.sqleditor.show.model;

/**
 * 概述: 流程图节点 实体类（由流程图xml解析得到，不入库）
 */
public class SysSqlEditInsCfgNodeModel {
	//节点id
	private String id;
	//节点显示名称
	private String label;
	//结果（分支字典值）
	private String businessLogic;
	//描述
	private String description;
	//自定义结果返回值
	private String logicArgs;
	//条件
	private String linecond;
	//节点类型：start、Decinode、Task、Shape
	private String nodetype;
	/**
	 * This id is the value that an edge's source and target refer to.
	 */
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getBusinessLogic() {
		return businessLogic;
	}
	public void setBusinessLogic(String businessLogic) {
		this.businessLogic = businessLogic;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getLogicArgs() {
		return logicArgs;
	}
	public void setLogicArgs(String logicArgs) {
		this.logicArgs = logicArgs;
	}
	public String getLinecond() {
		return linecond;
	}
	public void setLinecond(String linecond) {
		this.linecond = linecond;
	}
	/**
	 * nodetype is a free string; nothing here restricts it to the listed types, so comparisons
	 * must match the exact spelling, including the capital in Decinode.
	 */
	public String getNodetype() {
		return nodetype;
	}
	public void setNodetype(String nodetype) {
		this.nodetype = nodetype;
	}
}
