/*
 * Menu tree node built from one dictionary record: the constructor copies id, text and parent and
 * splits the attributes string into leaf flag and link, while children is attached afterwards
 * through setChildren.
 */
package com.almevel.admin.funmanage.model;

import com.almevel.admin.nounmanage.model.DictContent;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

/**
 * 用户菜单树节点，由用户菜单查询（SysFunInfoMapper.getUserFun）的一条记录构造。
 * 该查询的 attributes 为 "是否叶子,链接"，逗号前为是否叶子，逗号后为链接；
 * 没有逗号时整串即为链接，attributes 为空时链接为空（FunInfoManageService.parseTree 跳过该节点）。
 */
@Schema(title = "菜单信息")
public class MenuItem {

	@Schema(title = "菜单编码")
	private String id;

	@Schema(title = "菜单名称")
	private String name;

	@Schema(title = "父菜单编码")
	private String parentId;

	@Schema(title = "是否叶子")
	private String leaf;

	@Schema(title = "链接")
	private String path;

	/**
	 * Not set by either constructor; stays null until setChildren is called.
	 */
	@Schema(title = "下级菜单")
	private List<MenuItem> children;

	public MenuItem() {
	}

	public MenuItem(DictContent data) {
		this.id = data.getId();
		this.name = data.getText();
		this.parentId = data.getParentid();
		String attributes = data.getAttributes();
		// Null attributes leave both leaf and path null.
		if (attributes != null) {
			int index = attributes.indexOf(",");
			if (index > -1) {
				this.leaf = attributes.substring(0, index);
			}
			// With no comma index is -1, so substring(0) yields the whole string as path and leaf
			// stays null; e.g. '1,/user/list' gives leaf '1' and path '/user/list', while '/home'
			// gives path '/home'.
			this.path = attributes.substring(index + 1);
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getLeaf() {
		return leaf;
	}

	public void setLeaf(String leaf) {
		this.leaf = leaf;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public List<MenuItem> getChildren() {
		return children;
	}

	public void setChildren(List<MenuItem> children) {
		this.children = children;
	}
}
