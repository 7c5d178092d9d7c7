/*
 * Holds one dictionary entry as a flat node: an id and display text, a parentid link from which
 * DictItem.dictFilter rebuilds the hierarchy, a nounlevel depth, and display flags. DictItem keeps
 * these in its list and its lookup map, and DictTree copies the id, text, parentid, checked and
 * attributes values from it. clone makes an independent copy field by field, and toString renders
 * a single-quoted, JSON-like string.
 */
package com.almevel.admin.nounmanage.model;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

/**
 * @description 字典内容
 */
@Schema(title = "字典内容")
public class DictContent implements Cloneable, Serializable {

    /**
     * Fixed so that serialized instances stay readable across builds; changing it makes existing
     * serialized data fail to deserialize.
     */
    private static final long serialVersionUID = 6213498378825631828L;

    /**
     * Also the key of DictItem's lookup map, and dictFilter trims it before matching; if two
     * entries share an id, the map keeps only the later one.
     */
    @Schema(title = "对应nounvalue，隐藏代码，结果集内唯一")
    private String            id;

    @Schema(title = "对应nounname，显示内容")
    private String            text;

    /**
     * dictFilter calls trim on this for every entry it scans, so it has to be set whenever the
     * entry goes through that method.
     */
    @Schema(title = "上级代码")
    private String            parentid;

    /**
     * DictItem.dictFilter reads it, so it is kept in JSON (the Redis dict cache stores entries as
     * JSON). It is unboxed when a level limit is given, so it must be set then.
     */
    @Schema(title = " 对应nounlevel，级别，需要限制展示层数时使用")
    private Integer           nounlevel;

    @Schema(title = "是否只读")
    private String            readonly;

    @Schema(title = "节点状态")
    private String            state;

    @Schema(title = "是否被选中")
    private boolean           checked;

    @Schema(title = " 节点图标CSS类ID")
    private String            iconCls;

    @Schema(title = "节点的自定义属性")
    private String            attributes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public String getReadonly() {
        return readonly;
    }

    public void setReadonly(String readonly) {
        this.readonly = readonly;
    }

    public Integer getNounlevel() {
        return nounlevel;
    }

    public void setNounlevel(Integer nounlevel) {
        this.nounlevel = nounlevel;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getIconCls() {
        return iconCls;
    }

    public void setIconCls(String iconCls) {
        this.iconCls = iconCls;
    }

    public String getAttributes() {
        return attributes;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    @Override
    public String toString() {
        // Leaves out nounlevel, and a null field appears as the text null.
        return "{'id':'" + id + "', 'text':'" + text + "', 'state':'" + state + "', 'checked':'" + checked
               + "', 'attributes':'" + attributes + "', 'parentid':'" + parentid + "', 'readonly':'" + readonly
               + "','iconCls':'" + iconCls + "'}";
    }

    @Override
    public DictContent clone() {
        // Builds the copy through the setters instead of super.clone, so no
        // CloneNotSupportedException can arise; every field is a primitive or an immutable type,
        // so the copy shares nothing mutable with the source.
        DictContent dict = new DictContent();
        dict.setAttributes(attributes);
        dict.setChecked(checked);
        dict.setIconCls(iconCls);
        dict.setId(id);
        dict.setNounlevel(nounlevel);
        dict.setParentid(parentid);
        dict.setReadonly(readonly);
        dict.setState(state);
        dict.setText(text);
        return dict;
    }

}
