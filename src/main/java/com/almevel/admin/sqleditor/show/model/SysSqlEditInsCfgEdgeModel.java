/*
 * Flowchart edge value object linking a source node to a target node by ID, together with its
 * label, description and condition text.
 */
package com.almevel.admin.sqleditor.show.model;

/**
 * 概述: 流程图连线 实体类（由流程图xml解析得到，不入库）
 */
public class SysSqlEditInsCfgEdgeModel {
	//连线id
	private String id;
	//连线显示名称
	private String label;
	//描述
	private String description;
	//连线条件
	private String lineCondition;
	//起始节点id
	private String source;
	//目标节点id
	private String target;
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
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * The condition text is stored as given; it is not parsed here.
	 */
	public String getLineCondition() {
		return lineCondition;
	}
	public void setLineCondition(String lineCondition) {
		this.lineCondition = lineCondition;
	}
	/**
	 * source and target hold values that match a node's id.
	 */
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getTarget() {
		return target;
	}
	public void setTarget(String target) {
		this.target = target;
	}
}
