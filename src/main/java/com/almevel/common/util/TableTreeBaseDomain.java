/*
 * A mutable bean with no logic beyond its getters and setters. The one exception is getEmpty,
 * which returns an instance marked as a leaf with a leaf count of one; every other field keeps its
 * default, so the strings are null and the level is 0.
 */
package com.almevel.common.util;

/**
 * TableTree 的节点：编号、名称、上级编号、是否叶子、所含叶子数及层级
 */
public class TableTreeBaseDomain {

    private String normId;
    private String normName;
    private String parentId;
    /**
     * The leaf flag is kept as a string. getEmpty sets it to "1" for its filler cell.
     */
    private String isLeaf;
    /**
     * The number of leaves under this node. The filler cell from getEmpty counts as exactly one
     * leaf.
     */
    private int leaves;
    private int level;

    /**
     * 补位用的空单元格
     */
    public static TableTreeBaseDomain getEmpty() {
        TableTreeBaseDomain empty = new TableTreeBaseDomain();
        empty.setIsLeaf("1");
        empty.setLeaves(1);
        return empty;
    }

    public String getNormId() {
        return normId;
    }

    public void setNormId(String normId) {
        this.normId = normId;
    }

    public String getNormName() {
        return normName;
    }

    public void setNormName(String normName) {
        this.normName = normName;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getIsLeaf() {
        return isLeaf;
    }

    public void setIsLeaf(String isLeaf) {
        this.isLeaf = isLeaf;
    }

    public int getLeaves() {
        return leaves;
    }

    public void setLeaves(int leaves) {
        this.leaves = leaves;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
