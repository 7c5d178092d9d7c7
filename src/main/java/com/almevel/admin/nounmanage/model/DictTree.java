/*
 * Represents one node of a dictionary tree for front-end tree and select widgets, built from a
 * DictContent. The entry's id fills both key and value, and its text fills both title and label.
 * Nesting lives in children, which DictItem.dictFilter fills as it links each node under its
 * parent.
 */
package com.almevel.admin.nounmanage.model;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.List;

@Schema(title = "字典树信息")
public class DictTree implements Serializable {

    private static final long  serialVersionUID = -2678508459620955703L;

    @Schema(title = "唯一")
    private String             key;

    @Schema(title = "字典值")
    private String             value;

    @Schema(title = " 展示内容 tree/treeSelect使用")
    private String             title;

    @Schema(title = "展示内容 checkbox/select/radio 使用")
    private String             label;

    @Schema(title = "是否被选中")
    private boolean            checked;

    @Schema(title = "上级代码")
    private String             parentKey;

    @Schema(title = "节点的自定义属性")
    private String             attribute;

    /**
     * Stays null for a node with no children; dictFilter creates the list when it adds the first
     * child.
     */
    @Schema(title = "下级节点列表")
    private List<DictTree> children;

    public DictTree() {

    }

    /**
     * Copies only id, text, checked, parentid and attributes; nounlevel, readonly, state and
     * iconCls are not carried over, and children starts as null.
     */
    public DictTree(DictContent data) {
        this.key = data.getId();
        this.value = data.getId();
        this.title = data.getText();
        this.label = data.getText();
        // Both sides use a primitive boolean, so a value that was never set arrives as false.
        this.checked = data.getChecked();
        this.parentKey = data.getParentid();
        this.attribute = data.getAttributes();
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public List<DictTree> getChildren() {
        return children;
    }

    public void setChildren(List<DictTree> children) {
        this.children = children;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getParentKey() {
        return parentKey;
    }

    public void setParentKey(String parentKey) {
        this.parentKey = parentKey;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

}
